package com.galtavel.soulboundbridge.mixin;

import com.galtavel.soulboundbridge.BridgeData;
import com.pixelcite.turnbattle.WeaponStats;

import java.util.Random;

import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Routes Bridge overrides onto Battle's static weapon-stat functions (generate/revealStats/tierOf).
 * Battle's own behavior runs unchanged unless BridgeData supplies an override.
 */
@Mixin(value = WeaponStats.class, remap = false)
public abstract class WeaponStatsMixin {

    @Inject(method = "tierOf", at = @At("HEAD"), cancellable = true, remap = false)
    private static void filesSoulboundBridge$tierOf(class_1799 stack, CallbackInfoReturnable<WeaponStats.Tier> cir) {
        WeaponStats.Tier tier = BridgeData.weaponTier(stack);
        // A null tier from BridgeData lets Battle's own tierOf run.
        if (tier != null) {
            cir.setReturnValue(tier);
        }
    }

    @Inject(method = "generate(Ljava/util/Random;Lcom/pixelcite/turnbattle/WeaponStats$Tier;)Lcom/pixelcite/turnbattle/WeaponStats;", at = @At("HEAD"), cancellable = true, remap = false)
    private static void filesSoulboundBridge$generate(Random random, WeaponStats.Tier tier, CallbackInfoReturnable<WeaponStats> cir) {
        WeaponStats stats = BridgeData.consumePendingCustomWeaponStats(random);
        // If BridgeData yields stats for this call, they replace Battle's roll and the requested
        // tier is ignored. Otherwise Battle generates as usual.
        if (stats != null) {
            cir.setReturnValue(stats);
        }
    }

    /**
     * For a stack without rolled stats, applies Bridge's custom weapon stats if it has any and
     * cancels Battle's reveal; otherwise Battle's reveal runs as usual.
     */
    @Inject(method = "revealStats", at = @At("HEAD"), cancellable = true, remap = false)
    private static void filesSoulboundBridge$revealStats(class_1799 stack, Random random, CallbackInfoReturnable<Boolean> cir) {
        // Stacks that already have stats are skipped, so existing rolls are never replaced here.
        if (stack == null || stack.method_7960() || WeaponStats.fromStack(stack) != null) {
            return; // already rolled (or not a stack worth handling) - defer to Battle's own flow
        }
        WeaponStats stats = BridgeData.generateCustomWeaponStats(stack, random);
        if (stats != null) {
            // Stats are written to the stack before true is returned. When BridgeData gives null,
            // nothing is cancelled and Battle reveals normally.
            stats.applyToStack(stack);
            cir.setReturnValue(true);
        }
    }
}
