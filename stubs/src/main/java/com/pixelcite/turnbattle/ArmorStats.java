package com.pixelcite.turnbattle;

import java.util.Locale;
import java.util.Random;

import net.minecraft.class_1799;
import net.minecraft.class_7923;

/**
 * Stand-in for the battle mod's armor stats: a bonus rolled once per stack and kept on it. Its own
 * tier comes from an armor piece's material (leather_, chainmail_, iron_, diamond_, netherite_).
 */
public final class ArmorStats {
    public static final String[] STAT_NAMES = WeaponStats.STAT_NAMES;
    private static final String KEY = "turnbattle:armor_stats";

    public int bonusStat;
    public int bonusAmt;

    public enum Tier {
        LEATHER(0.95F), CHAINMAIL(0.9F), IRON(0.85F), DIAMOND(0.8F), NETHERITE(0.75F);

        private final float factor;

        Tier(float factor) {
            this.factor = factor;
        }

        /** The share of damage that gets through this piece. */
        public float factor() {
            return factor;
        }
    }

    public void applyToStack(class_1799 stack) {
        stack.components.put(KEY, this);
    }

    public static ArmorStats fromStack(class_1799 stack) {
        return (ArmorStats) stack.components.get(KEY);
    }

    public static Tier tierOf(class_1799 stack) {
        String path = class_7923.field_41178.method_10221(stack.method_7909()).method_12832();
        if (!path.matches(".+_(helmet|chestplate|leggings|boots)")) {
            return null;
        }
        try {
            return Tier.valueOf(path.split("_")[0].toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException notArmor) {
            return null;
        }
    }

    /** Rolls a bonus for a stack that has none and a tier; true when it rolled. */
    public static boolean rollStats(class_1799 stack, Random random) {
        Tier tier = fromStack(stack) == null ? tierOf(stack) : null;
        if (tier == null) {
            return false;
        }
        ArmorStats stats = new ArmorStats();
        stats.bonusStat = random.nextInt(STAT_NAMES.length);
        stats.bonusAmt = 1 + tier.ordinal() + random.nextInt(2);
        stats.applyToStack(stack);
        return true;
    }

    @Override
    public String toString() {
        return "+" + bonusAmt + " " + STAT_NAMES[bonusStat];
    }
}
