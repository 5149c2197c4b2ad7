package com.pixelcite.turnbattle;

import java.util.Random;

import net.minecraft.class_1799;
import net.minecraft.class_7923;

/**
 * Stand-in for the battle mod's weapon stats: rolled once per stack and kept on it. Its own tier
 * comes from a weapon's material (wooden_, stone_, golden_, iron_, diamond_, netherite_).
 */
public final class WeaponStats {
    public static final String[] STAT_NAMES = {"Strength", "Defense", "Speed", "Magic", "Spirit", "Luck"};
    private static final String KEY = "turnbattle:weapon_stats";

    public int baseDamage;
    public int bonusStat;
    public int bonusAmt;
    public boolean isQuirk;
    public int quirkStat;
    public int quirkMinus;
    public Affinity element1;

    public enum Tier { WOOD, IRON, DIAMOND, NETHERITE }

    public Affinity[] getElements() {
        return element1 == null ? new Affinity[0] : new Affinity[] {element1};
    }

    public void applyToStack(class_1799 stack) {
        stack.components.put(KEY, this);
    }

    public static WeaponStats fromStack(class_1799 stack) {
        return (WeaponStats) stack.components.get(KEY);
    }

    public static Tier tierOf(class_1799 stack) {
        if (!TurnBattleMod.hasAttackDamage(stack)) {
            return null;
        }
        String material = class_7923.field_41178.method_10221(stack.method_7909()).method_12832().split("_")[0];
        return switch (material) {
            case "wooden", "stone", "golden" -> Tier.WOOD;
            case "iron" -> Tier.IRON;
            case "diamond" -> Tier.DIAMOND;
            case "netherite" -> Tier.NETHERITE;
            default -> null;
        };
    }

    /** Rolls stats for a stack that has none and a tier; true when it rolled. */
    public static boolean revealStats(class_1799 stack, Random random) {
        Tier tier = fromStack(stack) == null ? tierOf(stack) : null;
        if (tier == null) {
            return false;
        }
        generate(random, tier).applyToStack(stack);
        return true;
    }

    public static WeaponStats generate(Random random, Tier tier) {
        WeaponStats stats = new WeaponStats();
        stats.baseDamage = 2 + 3 * tier.ordinal() + random.nextInt(3);
        stats.bonusStat = random.nextInt(STAT_NAMES.length);
        stats.bonusAmt = 1 + tier.ordinal() + random.nextInt(3);
        return stats;
    }

    @Override
    public String toString() {
        return "+" + baseDamage + " damage, +" + bonusAmt + " " + STAT_NAMES[bonusStat]
                + (isQuirk ? ", oddity +" + STAT_NAMES[quirkStat] + " -" + STAT_NAMES[quirkMinus] : "")
                + (element1 == null ? "" : ", " + element1.displayName + " element");
    }
}
