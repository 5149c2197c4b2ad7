/*
 * Hooks the head of the party screen's armor-card and weapon-card drawing methods; each hook asks
 * BridgeData for a tier display for the item and returns early when there is none, so the screen's
 * own drawing runs. When a display exists, the hook draws the whole card itself (name line,
 * bracketed tier label, optional damage-reduction text and rolled stats), then cancels so the
 * original drawing is skipped. formatPercent turns the reduction value into the short percentage
 * text.
 */
package com.galtavel.soulboundbridge.mixin;

import com.galtavel.soulboundbridge.BridgeData;
import com.pixelcite.turnbattle.PartyScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces the armor/weapon card drawing of Battle's party screen so Bridge-tagged items can show
 * an overridden tier name+color and a damage-reduction readout. Untagged items delegate back to
 * Battle's original rendering untouched.
 */
@Mixin(value = PartyScreen.class, remap = false)
public abstract class PartyScreenMixin {

    @Inject(method = "renderArmorCard", at = @At("HEAD"), cancellable = true, remap = false)
    private void filesSoulboundBridge$renderArmorCard(net.minecraft.class_332 g, int x, int y, int cw,
                                                      net.minecraft.class_1799 piece, com.pixelcite.turnbattle.ArmorStats stats,
                                                      int mx, int my, CallbackInfo ci) {
        BridgeData.TierDisplay td = BridgeData.armorTierDisplay(piece);
        // A null display means the piece has no Bridge tier; returning without cancelling lets the
        // original method draw the card.
        if (td == null) return;
        net.minecraft.class_327 tr = net.minecraft.class_310.method_1551().field_1772;
        int color = td.color();

        // line 1: item name (unchanged)
        g.method_51439(tr, net.minecraft.class_2561.method_43470(piece.method_7964().getString()).method_27692(net.minecraft.class_124.field_1068), x, y, 0xFFFFFF, false);

        // tier label, right-aligned "[Tier Name]" on the name line in this item's tier color
        String label = "[" + td.name() + "]";
        // Subtracting the label's measured width plus 4 from the card width makes the label end 4
        // pixels inside the card's right edge.
        g.method_51439(tr, net.minecraft.class_2561.method_43470(label), x + cw - tr.method_1727(label) - 4, y, color, false);

        // damage reduction, right-aligned, in this item's tier color
        Float reduction = BridgeData.armorReductionPercent(piece);
        // A tier display can exist without a reduction value; then nothing is drawn on the right
        // of the second line.
        if (reduction != null) {
            String txt = formatPercent(reduction) + "% DR";
            int tw = tr.method_1727(txt);
            g.method_51439(tr, net.minecraft.class_2561.method_43470(txt), x + cw - tw - 4, y + 10, color, false);
        }

        // stat bonus
        y += 20;
        // Null stats mean the piece has not been rolled, so a placeholder takes the bonus line, 20
        // pixels below the name.
        if (stats == null) {
            g.method_51439(tr, net.minecraft.class_2561.method_43470("Stats not rolled yet").method_27692(net.minecraft.class_124.field_1063), x, y, 0x44A4A8, false);
        } else {
            // bonusStat is used as an index into STAT_NAMES, so it has to lie within that array.
            g.method_51439(tr, net.minecraft.class_2561.method_43470("+" + stats.bonusAmt + " " + com.pixelcite.turnbattle.ArmorStats.STAT_NAMES[stats.bonusStat]).method_27692(net.minecraft.class_124.field_1075), x, y, 0x88EFFF, false);
        }
        // Cancelling only after everything is drawn stops the original method from drawing a
        // second card over this one.
        ci.cancel();
    }

    @Inject(method = "renderWeaponCard", at = @At("HEAD"), cancellable = true, remap = false)
    private void filesSoulboundBridge$renderWeaponCard(net.minecraft.class_332 g, int x, int y, int cw,
                                                       net.minecraft.class_1799 weapon, com.pixelcite.turnbattle.WeaponStats stats,
                                                       int mx, int my, CallbackInfo ci) {
        BridgeData.TierDisplay td = BridgeData.weaponTierDisplay(weapon);
        if (td == null) return;
        net.minecraft.class_327 tr = net.minecraft.class_310.method_1551().field_1772;

        // line 1: item name (keeps quirk color when applicable)
        net.minecraft.class_5250 name = net.minecraft.class_2561.method_43470(weapon.method_7964().getString())
                .method_27692(stats != null && stats.isQuirk ? net.minecraft.class_124.field_1076 : net.minecraft.class_124.field_1068);
        // With two elements the name gets a suffix like " (A,B)": gray brackets and commas, each
        // element name in its own color.
        if (stats != null) {
            com.pixelcite.turnbattle.Affinity[] els = stats.getElements();
            if (els.length > 0) {
                name.method_10852(net.minecraft.class_2561.method_43470(" (").method_27692(net.minecraft.class_124.field_1080));
                for (int i = 0; i < els.length; i++) {
                    // The comma goes before every element except the first, so there is no
                    // trailing separator.
                    if (i > 0) name.method_10852(net.minecraft.class_2561.method_43470(",").method_27692(net.minecraft.class_124.field_1080));
                    com.pixelcite.turnbattle.Affinity a = els[i];
                    // The element color is applied through the style as an RGB value rather than a
                    // formatting code.
                    name.method_10852(net.minecraft.class_2561.method_43470(a.displayName)
                            .method_27694(style -> style.method_27703(net.minecraft.class_5251.method_27717(a.color))));
                }
                name.method_10852(net.minecraft.class_2561.method_43470(")").method_27692(net.minecraft.class_124.field_1080));
            }
        }
        g.method_51439(tr, name, x, y, 0xFFFFFF, false);

        // tier label, right-aligned "[Tier Name]" in this item's tier color
        String label = "[" + td.name() + "]";
        int lw = tr.method_1727(label);
        // Unlike the armor card, the weapon's tier label sits 10 pixels above the name line and
        // ends 50 pixels inside the right edge.
        g.method_51439(tr, net.minecraft.class_2561.method_43470(label), x + cw - lw - 50, y - 10, td.color(), false);

        // line 2 + line 3: rolled stats
        y += 10;
        // Cancelling and returning here is needed because the lines below read fields of stats and
        // would fail on null.
        if (stats == null) {
            g.method_51439(tr, net.minecraft.class_2561.method_43470("Stats not rolled yet").method_27692(net.minecraft.class_124.field_1063), x, y, 0x44A4A8, false);
            ci.cancel();
            return;
        }
        g.method_51439(tr, net.minecraft.class_2561.method_43470("+" + stats.baseDamage + " Bonus DMG  +" + stats.bonusAmt + " " + com.pixelcite.turnbattle.WeaponStats.STAT_NAMES[stats.bonusStat]).method_27692(net.minecraft.class_124.field_1075), x, y, 0x88EFFF, false);
        y += 9;
        // Only quirk weapons get a third line, 9 pixels below, naming the stat raised and the stat
        // lowered.
        if (stats.isQuirk) {
            g.method_51439(tr, net.minecraft.class_2561.method_43470("+" + com.pixelcite.turnbattle.WeaponStats.STAT_NAMES[stats.quirkStat] + "  -" + com.pixelcite.turnbattle.WeaponStats.STAT_NAMES[stats.quirkMinus]).method_27692(net.minecraft.class_124.field_1076), x, y, 0xDD89FF, false);
        }
        ci.cancel();
    }

    /**
     * Whole values print bare: 25.0 gives "25". Others keep two decimals, then trailing zeros and
     * a bare dot are cut: 12.5 gives "12.50" then "12.5", and 12.999 gives "13.00" then "13".
     * Locale.ROOT keeps a dot as the decimal separator.
     */
    private static String formatPercent(float value) {
        if (value == Math.round(value)) return Integer.toString(Math.round(value));
        return String.format(java.util.Locale.ROOT, "%.2f", value).replaceAll("0+$", "").replaceAll("\\.$", "");
    }
}
