/*
 * Forces the battle mod's ItemTooltipMixin hasAttackDamage check to true for stacks with a
 * BridgeData weapon override, leaving other stacks to the original check.
 */
package com.galtavel.soulboundbridge.mixin;

import com.galtavel.soulboundbridge.BridgeData;

import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The target is named by string because it is another mixin class, which cannot be referenced as a
 * type.
 */
@Mixin(targets = "com/pixelcite/turnbattle/mixin/ItemTooltipMixin", remap = false)
public abstract class ItemTooltipMixin {
    @Inject(method = "hasAttackDamage", at = @At("HEAD"), cancellable = true, remap = false)
    private static void filesSoulboundBridge$hasAttackDamage(class_1799 stack, CallbackInfoReturnable<Boolean> cir) {
        if (BridgeData.hasWeaponOverride(stack)) {
            cir.setReturnValue(true);
        }
    }
}
