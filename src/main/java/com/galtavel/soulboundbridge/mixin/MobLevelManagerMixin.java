package com.galtavel.soulboundbridge.mixin;

import com.galtavel.soulboundbridge.BridgeData;
import com.pixelcite.turnbattle.ArmorStats;
import com.pixelcite.turnbattle.BattleData;
import com.pixelcite.turnbattle.MobLevelManager;

import net.minecraft.class_1799;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * When any equipped armor item carries a Bridge armor override, use each piece's configured
 * damage-reduction percentage instead of Battle's tier factor. Pieces without a configured
 * percentage still use their tier factor, and without any override Battle's own logic runs.
 */
@Mixin(value = MobLevelManager.class, remap = false)
public abstract class MobLevelManagerMixin {

    @Inject(method = "getArmorFactor", at = @At("HEAD"), cancellable = true, remap = false)
    private static void filesSoulboundBridge$getArmorFactor(class_3222 player, CallbackInfoReturnable<Float> cir) {
        // Without a server there is no BattleData to read, so Battle's own logic runs.
        if (player.method_5682() == null) return;

        BattleData.PlayerProgress progress = BattleData.get(player.method_5682()).getOrCreate(player.method_5667());
        boolean hasOverride = false;
        // Bridge takes over only if at least one equipped piece has an override.
        for (class_1799 stack : progress.equippedArmor) {
            if (BridgeData.hasArmorOverride(stack)) { hasOverride = true; break; }
        }
        if (!hasOverride) return;

        // The factor starts at 1.0 and each piece multiplies into it, so the pieces stack
        // multiplicatively.
        float factor = 1.0F;
        for (class_1799 stack : progress.equippedArmor) {
            if (stack == null || stack.method_7960()) continue;
            Float reduction = BridgeData.armorReductionPercent(stack);
            if (reduction != null) {
                // The percentage is clamped to 0..100 so every step stays within [0,1]. For
                // example, 25% and 50% give 0.75 * 0.5 = 0.375.
                factor *= 1.0F - Math.max(0.0F, Math.min(100.0F, reduction)) / 100.0F;
                continue;
            }

            ArmorStats.Tier tier = ArmorStats.tierOf(stack);
            // A piece with neither a percentage nor a tier leaves the factor unchanged.
            if (tier != null) {
                factor *= tier.factor();
            }
        }
        cir.setReturnValue(factor);
    }
}
