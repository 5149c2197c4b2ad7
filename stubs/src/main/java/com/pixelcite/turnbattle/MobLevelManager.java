package com.pixelcite.turnbattle;

import net.minecraft.class_1799;
import net.minecraft.class_3222;

/** Stand-in for the battle mod's damage scaling: only the armor factor, the product of the tiers' factors. */
public final class MobLevelManager {
    private MobLevelManager() {
    }

    public static float getArmorFactor(class_3222 player) {
        float factor = 1.0F;
        for (class_1799 piece : BattleData.get(player.method_5682()).getOrCreate(player.method_5667()).equippedArmor) {
            ArmorStats.Tier tier = ArmorStats.tierOf(piece);
            if (tier != null) {
                factor *= tier.factor();
            }
        }
        return factor;
    }
}
