/*
 * Runs at the start of BattleScreen.renderBattleBg. It reads the screen's shadowed primary type,
 * max HP and extra enemies and asks CustomBattleBackground to draw a rule-based background. If
 * that succeeds, the original background is cancelled; otherwise the original runs as usual.
 */
package com.galtavel.soulboundbridge.mixin;

import com.galtavel.soulboundbridge.client.CustomBattleBackground;
import com.pixelcite.turnbattle.BattleScreen;

import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BattleScreen.class, remap = false)
public abstract class BattleScreenBackgroundMixin {
    @Shadow private String entityTypeKey;
    @Shadow private float entityMaxHp;
    @Shadow private List<BattleScreen.EnemyInfo> extraEnemies;

    @Inject(method = "renderBattleBg", at = @At("HEAD"), cancellable = true, remap = false)
    private void filesSoulboundBridge$renderCustomBackground(class_332 g, CallbackInfo ci) {
        class_310 mc = class_310.method_1551();
        int w = mc.method_22683().method_4486();
        int h = mc.method_22683().method_4502();
        // Cancelling only on true means a missing rule, a bad texture id or a zero size falls back
        // to the built-in background.
        if (CustomBattleBackground.renderStrongest(g, w, h, entityTypeKey, entityMaxHp, extraEnemies)) {
            ci.cancel();
        }
    }
}
