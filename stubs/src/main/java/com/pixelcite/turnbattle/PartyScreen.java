package com.pixelcite.turnbattle;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/** Stand-in for the battle mod's party screen: its own plain armor and weapon cards. */
public final class PartyScreen {
    public void renderArmorCard(class_332 g, int x, int y, int cw, class_1799 piece, ArmorStats stats, int mx, int my) {
        renderCard(g, x, y, piece, String.valueOf(ArmorStats.tierOf(piece)), stats);
    }

    public void renderWeaponCard(class_332 g, int x, int y, int cw, class_1799 weapon, WeaponStats stats, int mx, int my) {
        renderCard(g, x, y, weapon, String.valueOf(WeaponStats.tierOf(weapon)), stats);
    }

    private static void renderCard(class_332 g, int x, int y, class_1799 item, String tier, Object stats) {
        class_327 tr = class_310.method_1551().field_1772;
        g.method_51439(tr, item.method_7964(), x, y, 0xFFFFFF, false);
        g.method_51439(tr, class_2561.method_43470("Tier: " + tier), x, y + 10, 0xAAAAAA, false);
        g.method_51439(tr, class_2561.method_43470(stats == null ? "Not rolled" : stats.toString()), x, y + 20, 0xAAAAAA, false);
    }
}
