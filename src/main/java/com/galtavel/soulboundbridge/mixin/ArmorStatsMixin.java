/*
 * Lets BridgeData take over two armour methods at their entry. tierOf returns BridgeData's tier
 * when it has one. rollStats generates custom stats for stacks that carry none and writes them
 * onto the stack. When BridgeData returns null, the original method runs unchanged.
 */
package com.galtavel.soulboundbridge.mixin;

import com.galtavel.soulboundbridge.BridgeData;
import com.pixelcite.turnbattle.ArmorStats;

import java.util.Random;

import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ArmorStats.class, remap = false)
public abstract class ArmorStatsMixin {
    @Inject(method = "tierOf", at = @At("HEAD"), cancellable = true, remap = false)
    private static void filesSoulboundBridge$tierOf(class_1799 stack, CallbackInfoReturnable<ArmorStats.Tier> cir) {
        ArmorStats.Tier tier = BridgeData.armorTier(stack);
        if (tier != null) cir.setReturnValue(tier);
    }

    @Inject(method = "rollStats", at = @At("HEAD"), cancellable = true, remap = false)
    private static void filesSoulboundBridge$rollStats(class_1799 stack, Random rng, CallbackInfoReturnable<Boolean> cir) {
        // Null or empty stacks, and stacks that already carry ArmorStats, go to the original
        // method, so existing rolls are never replaced here.
        if (stack == null || stack.method_7960() || ArmorStats.fromStack(stack) != null) return;
        ArmorStats rolled = BridgeData.generateCustomArmorStats(stack, rng);
        if (rolled != null) {
            // Stats are written onto the stack first, and then true is returned in place of
            // running the original method.
            rolled.applyToStack(stack);
            cir.setReturnValue(true);
        }
    }
}
