package com.galtavel.soulboundbridge.mixin;

import com.galtavel.soulboundbridge.BridgeData;
import com.pixelcite.turnbattle.TurnBattleMod;

import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Treats items with a Bridge weapon override as having attack damage, bypassing Battle's
 * attack-damage check for them.
 */
@Mixin(value = TurnBattleMod.class, remap = false)
public abstract class TurnBattleModMixin {

    @Inject(method = "hasAttackDamage", at = @At("HEAD"), cancellable = true, remap = false)
    private static void filesSoulboundBridge$hasAttackDamage(class_1799 stack, CallbackInfoReturnable<Boolean> cir) {
        // Only forces true. For stacks without a weapon override no value is set, so Battle's
        // check still decides.
        if (BridgeData.hasWeaponOverride(stack)) {
            cir.setReturnValue(true);
        }
    }
}
