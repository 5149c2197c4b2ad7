/*
 * Hooks the return of BattleManager.doBash so BridgeBattleEffects.afterBash runs after every bash
 * and supplies the final String result. Only the player, actor, state and target index are
 * forwarded. The remaining parameters exist so the descriptor matches the target signature.
 */
package com.galtavel.soulboundbridge.mixin;

import com.galtavel.soulboundbridge.BridgeBattleEffects;
import com.pixelcite.turnbattle.BattleManager;
import com.pixelcite.turnbattle.BattleState;

import java.util.UUID;

import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = BattleManager.class, remap = false)
public abstract class BattleManagerMixin {
    @Inject(method = "doBash(Lnet/minecraft/class_3222;Ljava/util/UUID;Lcom/pixelcite/turnbattle/BattleState;IILnet/minecraft/class_3218;Ljava/lang/Boolean;FI)Ljava/lang/String;",
            at = @At("RETURN"), cancellable = true, remap = false)
    private static void filesSoulboundBridge$afterBash(class_3222 player, UUID actor, BattleState state,
                                                       int action, int targetIndex, class_3218 world,
                                                       Boolean forcedCrit, float damageMultiplier, int hitCount,
                                                       CallbackInfoReturnable<String> cir) {
        // Whatever afterBash returns, including null, becomes doBash's result. The original return
        // value is passed in so afterBash can build on it or keep it.
        cir.setReturnValue(BridgeBattleEffects.afterBash(player, actor, state, targetIndex, cir.getReturnValue()));
    }
}
