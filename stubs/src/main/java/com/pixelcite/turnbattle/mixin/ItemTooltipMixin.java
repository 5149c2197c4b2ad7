package com.pixelcite.turnbattle.mixin;

import net.minecraft.class_1799;
import net.minecraft.class_7923;

/**
 * Stand-in for the battle mod's own tooltip mixin, a plain class here: only its attack-damage
 * check, true for swords and axes.
 */
public final class ItemTooltipMixin {
    private ItemTooltipMixin() {
    }

    public static boolean hasAttackDamage(class_1799 stack) {
        String path = class_7923.field_41178.method_10221(stack.method_7909()).method_12832();
        return path.endsWith("_sword") || path.endsWith("_axe");
    }
}
