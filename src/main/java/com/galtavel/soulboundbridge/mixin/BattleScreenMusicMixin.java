/*
 * Starts the custom battle theme at the end of method_25426 and stops it at the start of
 * method_25432, using the same shadowed enemy fields as the background hook. Unlike the named
 * hooks, these two use remap = true because their targets carry game method names.
 */
package com.galtavel.soulboundbridge.mixin;

import com.galtavel.soulboundbridge.client.CustomBattleMusic;
import com.pixelcite.turnbattle.BattleScreen;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BattleScreen.class, remap = false)
public abstract class BattleScreenMusicMixin {
    @Shadow private String entityTypeKey;
    @Shadow private float entityMaxHp;
    @Shadow private List<BattleScreen.EnemyInfo> extraEnemies;

    @Inject(method = "method_25426", at = @At("TAIL"), remap = true)
    private void filesSoulboundBridge$playCustomBattleTheme(CallbackInfo ci) {
        // Injected at TAIL, so the original method body has finished before the enemy fields are
        // read.
        CustomBattleMusic.playStrongest(entityTypeKey, entityMaxHp, extraEnemies);
    }

    @Inject(method = "method_25432", at = @At("HEAD"), remap = true)
    private void filesSoulboundBridge$stopCustomBattleTheme(CallbackInfo ci) {
        CustomBattleMusic.stop();
    }
}
