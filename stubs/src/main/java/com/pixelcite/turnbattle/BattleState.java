package com.pixelcite.turnbattle;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;

/** Stand-in for the battle mod's state of one fight: who fights, and the status effects on each side. */
public final class BattleState {
    public static final UUID PARTY_MEMBER_UUID = UUID.fromString("00000000-0000-0000-0000-00000000a001");
    public static final UUID PARTY_MEMBER_UUID_2 = UUID.fromString("00000000-0000-0000-0000-00000000a002");
    private static final Set<String> NOT_EFFECTS = Set.of("isPvp", "playerUuid", "participantNames", "entityName", "enemyNames", "primaryEnemyId", "extraEnemyIds");

    public boolean isPvp;
    public UUID playerUuid;
    public final Map<UUID, String> participantNames = new HashMap<>();
    public String entityName;
    public final Map<Integer, String> enemyNames = new HashMap<>();
    public int primaryEnemyId;
    public final List<Integer> extraEnemyIds = new ArrayList<>();

    public boolean burnImmune;
    public boolean freezeImmune;
    public boolean sleepImmune;
    public boolean confuseImmune;
    public boolean weakenImmune;
    public int enemyBurnTurns;
    public final Map<Integer, Integer> enemyBurnTurnsMap = new HashMap<>();
    public int enemyFreezeTurns;
    public final Map<Integer, Integer> enemyFreezeTurnsMap = new HashMap<>();
    public final Map<Integer, Integer> enemyDownTurns = new HashMap<>();
    public int enemySleepTurns;
    public boolean enemyConfused;
    public int enemyConfusedLeft;
    public float enemyAttackReduce;
    public int enemyWeakenTurns;
    public final Map<UUID, Integer> playerFreezeMap = new HashMap<>();
    public final Map<UUID, Integer> playerSleepMap = new HashMap<>();
    public final Map<UUID, Integer> playerConfusionMap = new HashMap<>();
    public final Map<UUID, Float> shieldReduction = new HashMap<>();
    public final Map<UUID, Integer> shieldTurnsLeft = new HashMap<>();
    public final Map<UUID, Float> attackBoostMult = new HashMap<>();
    public final Map<UUID, Integer> attackBoostTurns = new HashMap<>();

    /** The effect fields that are set, as name=value; "none" when none is. */
    @Override
    public String toString() {
        StringJoiner effects = new StringJoiner(", ");
        for (Field field : BattleState.class.getFields()) {
            try {
                Object value = field.get(this);
                boolean unset = value == null || value.equals(false) || value.equals(0) || value.equals(0.0F) || value instanceof Map<?, ?> map && map.isEmpty();
                if (!Modifier.isStatic(field.getModifiers()) && !NOT_EFFECTS.contains(field.getName()) && !unset) {
                    effects.add(field.getName() + "=" + value);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return effects.length() == 0 ? "none" : effects.toString();
    }
}
