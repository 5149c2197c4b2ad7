/*
 * Appends a WEAPON section to the tooltip lines returned by method_7950 when BridgeData has a
 * weapon override for the stack. The section lists the stack's WeaponStats, or a prompt to roll
 * them when none exist. It is skipped when a line reading exactly WEAPON is already present, so it
 * appears at most once.
 */
package com.galtavel.soulboundbridge.mixin;

import com.galtavel.soulboundbridge.BridgeData;
import com.pixelcite.turnbattle.Affinity;
import com.pixelcite.turnbattle.WeaponStats;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_2583;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1799.class)
public abstract class BridgeWeaponTooltipMixin {
    @Inject(method = "method_7950", at = @At("RETURN"))
    private void filesSoulboundBridge$addWeaponTooltip(class_1792.class_9635 context,
                                                       @Nullable class_1657 player,
                                                       class_1836 flag,
                                                       CallbackInfoReturnable<List<class_2561>> cir) {
        // The cast goes through Object because the mixin class is not a class_1799 at compile
        // time; at runtime, this is the stack.
        class_1799 stack = (class_1799) (Object) this;
        if (!BridgeData.hasWeaponOverride(stack)) return;

        // Lines are added straight into the returned list, so that list must be mutable.
        List<class_2561> lines = cir.getReturnValue();
        // Any line whose text is exactly WEAPON counts as an existing section, whatever its style.
        if (hasBridgeWeaponSection(lines)) return;

        addWeaponSection(stack, lines);
    }

    private static boolean hasBridgeWeaponSection(List<class_2561> lines) {
        for (class_2561 line : lines) {
            if (line.getString().equals("WEAPON")) return true;
        }
        return false;
    }

    private static void addWeaponSection(class_1799 stack, List<class_2561> lines) {
        // A blank line separates the section from the lines above it.
        lines.add(class_2561.method_43470(""));
        lines.add(class_2561.method_43470("WEAPON").method_27695(class_124.field_1080, class_124.field_1067));

        WeaponStats stats = WeaponStats.fromStack(stack);
        // Without rolled stats, only the heading and a prompt are shown, and the method returns
        // before any stat field is read.
        if (stats == null) {
            lines.add(class_2561.method_43470("\u2694 Battle Stats").method_27692(class_124.field_1054));
            lines.add(class_2561.method_43470(" Roll stats via the Equip menu").method_27695(class_124.field_1063, class_124.field_1056));
            return;
        }

        lines.add(class_2561.method_43470("\u2694 Battle Stats").method_27692(class_124.field_1054));
        lines.add(class_2561.method_43470("+" + stats.baseDamage + " Bonus DMG in Battle").method_27692(class_124.field_1068));
        // bonusStat must be a valid index into STAT_NAMES, and the same holds for quirkStat and
        // quirkMinus below.
        lines.add(class_2561.method_43470("+" + stats.bonusAmt + " " + WeaponStats.STAT_NAMES[stats.bonusStat]).method_27692(class_124.field_1075));

        // Quirk weapons show a fixed +10 and -10; the numbers are literals here, not read from
        // stats.
        if (stats.isQuirk) {
            lines.add(class_2561.method_43470("+10 " + WeaponStats.STAT_NAMES[stats.quirkStat] + " (Oddity)").method_27692(class_124.field_1076));
            lines.add(class_2561.method_43470("-10 " + WeaponStats.STAT_NAMES[stats.quirkMinus] + " (Oddity)").method_27692(class_124.field_1061));
        }

        // Each element gets one line, coloured through a style built from its own color.
        for (Affinity element : stats.getElements()) {
            lines.add(class_2561.method_43470(element.displayName + " Element").method_10862(class_2583.field_24360.method_36139(element.color)));
        }
        lines.add(class_2561.method_43470("Equip via Party Menu").method_27695(class_124.field_1080, class_124.field_1056));
    }
}
