/*
 * Plays a looping battle theme from BridgeData theme rules for the enemy with the highest max HP,
 * using the same selection as the background. currentInstance and currentSound track the one theme
 * this class started. play keeps it when the same sound is requested and the sound manager check
 * on it passes; otherwise it replaces the theme. stop releases the theme and clears both fields.
 */
package com.galtavel.soulboundbridge.client;

import com.galtavel.soulboundbridge.BridgeData;
import com.pixelcite.turnbattle.BattleScreen;

import java.util.List;

import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3419;

public final class CustomBattleMusic {
    private static class_1113 currentInstance;
    private static class_2960 currentSound;

    private CustomBattleMusic() {
    }

    public static void playStrongest(String primaryType,
                                     float primaryMaxHp,
                                     List<BattleScreen.EnemyInfo> extraEnemies) {
        Candidate best = bestCandidate(primaryType, primaryMaxHp, extraEnemies);
        // When no enemy has a theme, any theme from an earlier call is stopped rather than left
        // playing.
        if (best == null) {
            stop();
            return;
        }

        play(best.theme);
    }

    public static void stop() {
        class_310 mc = class_310.method_1551();
        // Both fields are cleared even when no instance exists, so the next play starts from a
        // clean state.
        if (currentInstance != null) mc.method_1483().method_4870(currentInstance);
        currentInstance = null;
        currentSound = null;
    }

    private static Candidate bestCandidate(String primaryType,
                                           float primaryMaxHp,
                                           List<BattleScreen.EnemyInfo> extraEnemies) {
        Candidate best = candidate(primaryType, primaryMaxHp);
        if (extraEnemies != null) {
            for (BattleScreen.EnemyInfo enemy : extraEnemies) {
                Candidate next = candidate(enemy.typeKey(), enemy.maxHp());
                if (next != null && (best == null || next.maxHp > best.maxHp)) best = next;
            }
        }
        return best;
    }

    private static Candidate candidate(String entityType, float maxHp) {
        BridgeData.ThemeRule theme = BridgeData.themeFor(entityType);
        return theme == null ? null : new Candidate(theme, maxHp);
    }

    private static void play(BridgeData.ThemeRule rule) {
        class_2960 sound = class_2960.method_12829(rule.sound());
        // An unparsable sound id stops the current theme instead of keeping the old one.
        if (sound == null) {
            stop();
            return;
        }
        // Requesting the same sound while it is still active returns early, so the theme does not
        // restart from the beginning.
        if (sound.equals(currentSound) && currentInstance != null
                && class_310.method_1551().method_1483().method_4877(currentInstance)) {
            return;
        }

        stop();
        class_310 mc = class_310.method_1551();
        // This call comes after stop and before the new instance is built, so it cannot touch the
        // theme started below.
        mc.method_1483().method_4875(null, class_3419.field_15253);
        currentSound = sound;
        currentInstance = new class_1109(
                sound,
                class_3419.field_15253,
                Math.max(0f, rule.volume()),
                Math.max(0.01f, rule.pitch()),
                class_1113.method_43221(),
                true,
                0,
                class_1113.class_1114.field_5478,
                0.0,
                0.0,
                0.0,
                true
        );
        mc.method_1483().method_4873(currentInstance);
    }

    private record Candidate(BridgeData.ThemeRule theme, float maxHp) {}
}
