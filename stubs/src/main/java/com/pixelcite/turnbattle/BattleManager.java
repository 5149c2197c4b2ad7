package com.pixelcite.turnbattle;

import java.util.UUID;

import net.minecraft.class_3218;
import net.minecraft.class_3222;

/** Stand-in for the battle mod's battle logic: only a bash, which logs the hit and deals no damage here. */
public final class BattleManager {
    private BattleManager() {
    }

    /** Target 0 is the primary enemy, 1 and up the extra enemies in order. */
    public static String doBash(class_3222 player, UUID actor, BattleState state, int action, int targetIndex, class_3218 world, Boolean forcedCrit, float damageMultiplier, int hitCount) {
        if (targetIndex > state.extraEnemyIds.size()) {
            return "Target is gone!";
        }
        int enemyId = targetIndex <= 0 ? state.primaryEnemyId : state.extraEnemyIds.get(targetIndex - 1);
        return state.participantNames.get(actor) + " bashes " + state.enemyNames.getOrDefault(enemyId, state.entityName) + "!";
    }
}
