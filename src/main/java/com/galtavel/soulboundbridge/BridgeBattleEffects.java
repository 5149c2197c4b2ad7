/*
 * Rolls weapon-defined status effects after a bash attack and adds their messages to the battle
 * log. afterBash finds the attacking actor's weapon through actorWeapon, gets that weapon's effect
 * rules from BridgeData, and turns the target index into an enemy id. For each rule whose chance
 * roll succeeds, it calls applyEnemyEffect or applyUserEffect. Those methods write durations and
 * modifiers straight into the shared BattleState and return a bracketed message, or an empty
 * string when nothing applied. PvP battles are left untouched, and so is a log that reports the
 * target as gone.
 */
package com.galtavel.soulboundbridge;

import com.pixelcite.turnbattle.BattleData;
import com.pixelcite.turnbattle.BattleState;

import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_3222;

/**
 * Holds only static helpers. The private constructor keeps it from being instantiated.
 */
public final class BridgeBattleEffects {
    /**
     * Shared by every call for the chance rolls, so results are not reproducible between runs.
     */
    private static final Random RANDOM = new Random();

    private BridgeBattleEffects() {
    }

    /**
     * Returns originalLog unchanged when an argument is null, the battle is PvP, the weapon has no
     * effects, the target index maps to no enemy, or no effect lands. Otherwise each landed
     * effect's message goes on its own line after the log. For example, "Hit for 5" with two
     * landed effects A and B becomes "Hit for 5\nA\nB".
     */
    public static String afterBash(class_3222 player, UUID actor, BattleState state, int targetIndex, String originalLog) {
        if (player == null || actor == null || state == null || state.isPvp || originalLog == null || originalLog.equals("Target is gone!")) {
            return originalLog;
        }

        class_1799 weapon = actorWeapon(player, actor, state);
        List<BridgeData.WeaponEffectRule> effects = BridgeData.weaponEffects(weapon);
        if (effects.isEmpty()) {
            return originalLog;
        }

        int enemyId = enemyIdForIndex(state, targetIndex);
        if (enemyId == Integer.MIN_VALUE) {
            return originalLog;
        }

        // Falls back to the player's method_5477() text when the actor has no registered
        // participant name.
        String userName = state.participantNames.getOrDefault(actor, player.method_5477().getString());
        String enemyName = state.enemyNames.getOrDefault(enemyId, state.entityName);
        StringBuilder extraLog = new StringBuilder();
        for (BridgeData.WeaponEffectRule effect : effects) {
            // nextFloat is in [0, 1) and an effect lands when the roll is at most its chance. A
            // chance of 0.3 lands on about 30% of rolls, and a chance of 1 or more always lands. A
            // chance of 0 or less is skipped before any roll is drawn.
            if (effect.chance() <= 0 || RANDOM.nextFloat() > effect.chance()) {
                continue;
            }
            // Only the exact string "user" targets the attacker. Any other target value, whatever
            // its spelling, goes to the enemy branch.
            String applied = effect.target().equals("user")
                    ? applyUserEffect(state, actor, effect, userName)
                    : applyEnemyEffect(state, enemyId, effect, enemyName);
            if (!applied.isEmpty()) {
                // A custom log replaces the default message only after the effect has actually
                // applied. {target} resolves to the user or the enemy name, using the same "user"
                // test as the dispatch above.
                if (!effect.log().isEmpty()) {
                    applied = effect.log()
                            .replace("{user}", userName)
                            .replace("{enemy}", enemyName)
                            .replace("{target}", effect.target().equals("user") ? userName : enemyName);
                }
                if (!extraLog.isEmpty()) {
                    extraLog.append('\n');
                }
                extraLog.append(applied);
            }
        }
        return extraLog.isEmpty() ? originalLog : originalLog + "\n" + extraLog;
    }

    /**
     * Progress is looked up under state.playerUuid, the battle owner, not under the actor. The
     * owner uses equippedWeapon. Both fixed party-member UUIDs share the owner's
     * partyEquippedWeapon. Any other actor is looked up under its own UUID.
     */
    private static class_1799 actorWeapon(class_3222 player, UUID actor, BattleState state) {
        BattleData data = BattleData.get(player.method_5682());
        BattleData.PlayerProgress owner = data.getOrCreate(state.playerUuid);
        if (actor.equals(player.method_5667())) {
            return owner.equippedWeapon;
        }
        if (actor.equals(BattleState.PARTY_MEMBER_UUID) || actor.equals(BattleState.PARTY_MEMBER_UUID_2)) {
            return owner.partyEquippedWeapon;
        }
        return data.getOrCreate(actor).equippedWeapon;
    }

    // Index 0 or below is the primary enemy; higher indices map into extraEnemyIds. MIN_VALUE means no such enemy.
    private static int enemyIdForIndex(BattleState state, int targetIndex) {
        if (targetIndex <= 0) {
            return state.primaryEnemyId;
        }
        // targetIndex 1 selects extraEnemyIds[0]. With two extra enemies, index 3 gives extraIndex
        // 2 and returns MIN_VALUE.
        int extraIndex = targetIndex - 1;
        if (extraIndex < 0 || extraIndex >= state.extraEnemyIds.size()) {
            return Integer.MIN_VALUE;
        }
        return state.extraEnemyIds.get(extraIndex);
    }

    /**
     * turns is clamped to at least 1, and durations only grow: the stored value is max(existing,
     * turns). For example, burn already at 3 with a rule of 2 turns stays at 3 and reports "burns
     * for 3 turns". Burn and freeze are kept per enemy and mirrored into the scalar fields for the
     * primary enemy. Down is per enemy and has no immunity check. Sleep, confuse and weaken exist
     * only as scalar fields, so they apply only to the primary enemy.
     */
    private static String applyEnemyEffect(BattleState state, int enemyId, BridgeData.WeaponEffectRule rule, String enemyName) {
        String effect = normalizeEffect(rule.effect());
        int turns = Math.max(1, rule.turns());
        boolean primary = enemyId == state.primaryEnemyId;
        switch (effect) {
            case "burn" -> {
                if (state.burnImmune) return "";
                int value = Math.max(state.enemyBurnTurnsMap.getOrDefault(enemyId, 0), turns);
                state.enemyBurnTurnsMap.put(enemyId, value);
                if (primary) state.enemyBurnTurns = value;
                return String.format(Locale.ROOT, "[%s burns for %d turns!]", enemyName, value);
            }
            case "freeze" -> {
                if (state.freezeImmune) return "";
                int value = Math.max(state.enemyFreezeTurnsMap.getOrDefault(enemyId, 0), turns);
                state.enemyFreezeTurnsMap.put(enemyId, value);
                if (primary) state.enemyFreezeTurns = value;
                return String.format(Locale.ROOT, "[%s is frozen for %d turns!]", enemyName, value);
            }
            case "down" -> {
                int value = Math.max(state.enemyDownTurns.getOrDefault(enemyId, 0), turns);
                state.enemyDownTurns.put(enemyId, value);
                return String.format(Locale.ROOT, "[%s is down for %d turns!]", enemyName, value);
            }
            case "sleep" -> {
                if (!primary || state.sleepImmune) return "";
                state.enemySleepTurns = Math.max(state.enemySleepTurns, turns);
                return String.format(Locale.ROOT, "[%s falls asleep for %d turns!]", enemyName, state.enemySleepTurns);
            }
            case "confuse", "confusion" -> {
                if (!primary || state.confuseImmune) return "";
                state.enemyConfused = true;
                state.enemyConfusedLeft = Math.max(state.enemyConfusedLeft, turns);
                return String.format(Locale.ROOT, "[%s is confused for %d turns!]", enemyName, state.enemyConfusedLeft);
            }
            case "weaken", "weakness" -> {
                if (!primary || state.weakenImmune) return "";
                // An amount of 0 or less defaults to a 0.25 reduction, and the stronger of the
                // existing and new reduction is kept.
                state.enemyAttackReduce = Math.max(state.enemyAttackReduce, rule.amount() <= 0 ? 0.25f : rule.amount());
                state.enemyWeakenTurns = Math.max(state.enemyWeakenTurns, turns);
                return String.format(Locale.ROOT, "[%s is weakened for %d turns!]", enemyName, state.enemyWeakenTurns);
            }
            // Unrecognised effect names return "", so nothing is logged even when the rule has a
            // custom log.
            default -> {
                return "";
            }
        }
    }

    /**
     * State is keyed by the actor's UUID, and the same rule of keeping the larger duration
     * applies. The shield amount defaults to 0.25 and is shown as a percentage: 0.25 becomes
     * Math.round(25.0), which is "25%".
     */
    private static String applyUserEffect(BattleState state, UUID actor, BridgeData.WeaponEffectRule rule, String userName) {
        String effect = normalizeEffect(rule.effect());
        int turns = Math.max(1, rule.turns());
        switch (effect) {
            case "freeze" -> {
                int value = Math.max(state.playerFreezeMap.getOrDefault(actor, 0), turns);
                state.playerFreezeMap.put(actor, value);
                return String.format(Locale.ROOT, "[%s is frozen for %d turns!]", userName, value);
            }
            case "sleep" -> {
                int value = Math.max(state.playerSleepMap.getOrDefault(actor, 0), turns);
                state.playerSleepMap.put(actor, value);
                return String.format(Locale.ROOT, "[%s falls asleep for %d turns!]", userName, value);
            }
            case "confuse", "confusion" -> {
                int value = Math.max(state.playerConfusionMap.getOrDefault(actor, 0), turns);
                state.playerConfusionMap.put(actor, value);
                return String.format(Locale.ROOT, "[%s is confused for %d turns!]", userName, value);
            }
            case "shield" -> {
                float amount = rule.amount() <= 0 ? 0.25f : rule.amount();
                state.shieldReduction.put(actor, Math.max(state.shieldReduction.getOrDefault(actor, 0f), amount));
                int value = Math.max(state.shieldTurnsLeft.getOrDefault(actor, 0), turns);
                state.shieldTurnsLeft.put(actor, value);
                return String.format(Locale.ROOT, "[%s gains a %d%% shield for %d turns!]", userName, Math.round(amount * 100), value);
            }
            case "attack_boost", "attack_up", "power" -> {
                // The multiplier defaults to 1.25 when the amount is 0 or less. A missing entry is
                // treated as a neutral 1.0, so any boost above 1.0 replaces it.
                float amount = rule.amount() <= 0 ? 1.25f : rule.amount();
                state.attackBoostMult.put(actor, Math.max(state.attackBoostMult.getOrDefault(actor, 1.0f), amount));
                int value = Math.max(state.attackBoostTurns.getOrDefault(actor, 0), turns);
                state.attackBoostTurns.put(actor, value);
                return String.format(Locale.ROOT, "[%s powers up for %d turns!]", userName, value);
            }
            default -> {
                return "";
            }
        }
    }

    /**
     * " Attack-Up " becomes "attack_up", so names from data files match the switch cases whatever
     * their case, hyphens or spaces.
     */
    private static String normalizeEffect(String effect) {
        return effect.trim().toLowerCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
    }
}
