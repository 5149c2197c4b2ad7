/*
 * Draws a battle background chosen from BridgeData background rules. Among the primary enemy and
 * any extra enemies that have a rule, renderStrongest picks the one with the highest max HP.
 * render then fills the screen with opaque black, sets a shader tint and draws the texture in
 * contain, stretch, tile or (the default) cover mode. Cover and tile scrolling come from
 * wall-clock time in scrollOffset, so each frame recomputes the offset and no state is kept
 * between frames.
 */
package com.galtavel.soulboundbridge.client;

import com.galtavel.soulboundbridge.BridgeData;
import com.mojang.blaze3d.systems.RenderSystem;
import com.pixelcite.turnbattle.BattleScreen;

import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_332;

public final class CustomBattleBackground {
    private CustomBattleBackground() {}

    /**
     * Returns false when no enemy has a rule or render skips drawing, so the caller can keep its
     * own background. True means the whole w×h area was painted.
     */
    public static boolean renderStrongest(class_332 g,
                                          int w,
                                          int h,
                                          String primaryType,
                                          float primaryMaxHp,
                                          List<BattleScreen.EnemyInfo> extraEnemies) {
        Candidate best = bestCandidate(primaryType, primaryMaxHp, extraEnemies);
        if (best == null) return false;
        return render(g, w, h, best.background);
    }

    private static Candidate bestCandidate(String primaryType,
                                           float primaryMaxHp,
                                           List<BattleScreen.EnemyInfo> extraEnemies) {
        Candidate best = candidate(primaryType, primaryMaxHp);
        if (extraEnemies != null) {
            for (BattleScreen.EnemyInfo enemy : extraEnemies) {
                Candidate next = candidate(enemy.typeKey(), enemy.maxHp());
                // Strict > keeps the earlier candidate on ties, so the primary wins an equal-HP
                // tie. For example, primary 40 against extra 40 keeps the primary's rule, while an
                // extra at 60 replaces it.
                if (next != null && (best == null || next.maxHp > best.maxHp)) best = next;
            }
        }
        return best;
    }

    private static Candidate candidate(String entityType, float maxHp) {
        BridgeData.BackgroundRule rule = BridgeData.backgroundFor(entityType);
        // A type with no rule yields no candidate, so its HP never competes.
        return rule == null ? null : new Candidate(rule, maxHp);
    }

    private static boolean render(class_332 g, int w, int h, BridgeData.BackgroundRule rule) {
        class_2960 texture = class_2960.method_12829(rule.texture());
        // An unparsable texture id or an empty area returns before any fill or shader colour
        // change.
        if (texture == null || w <= 0 || h <= 0) return false;
        // Clamping to at least 1 keeps the scale divisions and the tile loop steps positive when a
        // rule gives zero or negative sizes.
        int tw = Math.max(1, rule.textureWidth());
        int th = Math.max(1, rule.textureHeight());
        int rgb = rule.tint();
        // Tint is read as 0xRRGGBB, so 0xFF8040 gives red 1.0, green about 0.5 and blue about
        // 0.25. The high byte is ignored, and alpha comes from its own field, clamped to 0..1.
        float red = ((rgb >> 16) & 0xFF) / 255f;
        float green = ((rgb >> 8) & 0xFF) / 255f;
        float blue = (rgb & 0xFF) / 255f;
        float alpha = Math.max(0f, Math.min(1f, rule.alpha()));
        // The black fill is drawn before the tint is set, so it stays black and shows through
        // contain's bars or a translucent alpha.
        g.method_25294(0, 0, w, h, 0xFF000000);
        RenderSystem.setShaderColor(red, green, blue, alpha);
        try {
            switch (rule.fit()) {
                case "contain" -> drawContain(g, texture, w, h, tw, th);
                case "stretch" -> g.method_25293(texture, 0, 0, w, h, 0f, 0f, tw, th, tw, th);
                case "tile" -> drawTiled(g, texture, w, h, tw, th, rule.scrollX(), rule.scrollY());
                default -> drawCover(g, texture, w, h, tw, th, rule.scrollX(), rule.scrollY());
            }
        } finally {
            // Resetting to white in finally keeps the tint from leaking into later drawing, even
            // if a draw call throws.
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        }
        return true;
    }

    /**
     * Scales the texture uniformly so it covers the whole area, centred, with the overflow falling
     * off-screen. For example, 256×128 on 320×240 takes scale max(1.25, 1.875) = 1.875 and draws
     * 480×240 at x = -80.
     */
    private static void drawCover(class_332 g, class_2960 texture, int w, int h, int tw, int th, float scrollX, float scrollY) {
        float scale = Math.max((float) w / tw, (float) h / th);
        int dw = Math.max(1, Math.round(tw * scale));
        int dh = Math.max(1, Math.round(th * scale));
        int x = (w - dw) / 2 + scrollOffset(scrollX, dw);
        int y = (h - dh) / 2 + scrollOffset(scrollY, dh);
        g.method_25293(texture, x, y, dw, dh, 0f, 0f, tw, th, tw, th);
        if (scrollX != 0f || scrollY != 0f) {
            // Extra copies fill the gaps left by the scrolled image, the diagonal one the corner
            // where both gaps meet
            g.method_25293(texture, x + Integer.signum(-x) * dw, y, dw, dh, 0f, 0f, tw, th, tw, th);
            g.method_25293(texture, x, y + Integer.signum(-y) * dh, dw, dh, 0f, 0f, tw, th, tw, th);
            g.method_25293(texture, x + Integer.signum(-x) * dw, y + Integer.signum(-y) * dh, dw, dh, 0f, 0f, tw, th, tw, th);
        }
    }

    /**
     * Fits the texture inside the area and centres it, leaving the black fill as bars; scroll is
     * not applied. For example, 256×128 on 320×240 takes scale 1.25 and draws 320×160 at y = 40.
     */
    private static void drawContain(class_332 g, class_2960 texture, int w, int h, int tw, int th) {
        float scale = Math.min((float) w / tw, (float) h / th);
        int dw = Math.max(1, Math.round(tw * scale));
        int dh = Math.max(1, Math.round(th * scale));
        int x = (w - dw) / 2;
        int y = (h - dh) / 2;
        g.method_25293(texture, x, y, dw, dh, 0f, 0f, tw, th, tw, th);
    }

    private static void drawTiled(class_332 g, class_2960 texture, int w, int h, int tw, int th, float scrollX, float scrollY) {
        // Starting one tile before the offset keeps the left and top edges covered while the
        // offset moves through 0..tw-1 and 0..th-1.
        int startX = scrollOffset(scrollX, tw) - tw;
        int startY = scrollOffset(scrollY, th) - th;
        // Tiles keep the texture's native size, and each loop stops once the next tile would start
        // past the right or bottom edge.
        for (int x = startX; x < w; x += tw) {
            for (int y = startY; y < h; y += th) {
                g.method_25293(texture, x, y, tw, th, 0f, 0f, tw, th, tw, th);
            }
        }
    }

    /**
     * Converts speed in pixels per second into an offset wrapped to 0..length-1. For example,
     * speed 30 at a clock reading of 10.5 s gives 315 pixels, which is offset 15 for length 100.
     */
    private static int scrollOffset(float speed, int length) {
        // Zero speed or a length of 1 or less means no movement, and this also keeps the modulo
        // away from zero.
        if (speed == 0f || length <= 1) return 0;
        long now = System.currentTimeMillis();
        long pixels = Math.round((now / 1000.0) * speed);
        int o = (int) (pixels % length);
        // Java's % keeps the dividend's sign, so a negative speed yields a negative remainder;
        // adding length brings it back into range, turning -15 into 85.
        return o < 0 ? o + length : o;
    }

    /**
     * Pairs a rule with the max HP used to rank it.
     */
    private record Candidate(BridgeData.BackgroundRule background, float maxHp) {}
}
