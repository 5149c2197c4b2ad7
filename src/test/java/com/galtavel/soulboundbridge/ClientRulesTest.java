/*
 * Checks the client side: CustomBattleBackground.renderStrongest and
 * CustomBattleMusic.playStrongest read rules installed with replaceSyncedData and print draw and
 * sound lines, which GameSession.capture collects for the assertions. The last test reaches
 * PartyScreenMixin's private formatPercent by reflection.
 */
package com.galtavel.soulboundbridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtavel.soulboundbridge.client.CustomBattleBackground;
import com.galtavel.soulboundbridge.client.CustomBattleMusic;
import com.galtavel.soulboundbridge.mixin.PartyScreenMixin;
import com.pixelcite.turnbattle.BattleScreen;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import net.minecraft.class_332;

import org.junit.jupiter.api.Test;

/** What the client draws and plays for a battle, and how the party screen prints a reduction. */
class ClientRulesTest {
    private static BridgeData.BackgroundRule background(String texture, String fit) {
        // The rule describes a 200x100 source texture with full alpha, a white tint and no scroll.
        return new BridgeData.BackgroundRule("bg", texture, fit, 1.0F, 0xFFFFFF, 0.0F, 0.0F, 200, 100);
    }

    private static List<String> textures(String fit) {
        BridgeData.replaceSyncedData(Map.of(), Map.of(), Map.of(), Map.of(), Map.of(), Map.of("husk", background("test:bg.png", fit)));
        // Offset 25 is the length of "draw texture test:bg.png ", so each kept string reads "at
        // X,Y size WxH"; "minecraft:husk" finds the rule stored as "husk".
        return GameSession.capture(() -> CustomBattleBackground.renderStrongest(new class_332(), 800, 600, "minecraft:husk", 20.0F, List.of()))
                .stream().filter(line -> line.startsWith("draw texture")).map(line -> line.substring(25, line.indexOf(" uv"))).toList();
    }

    @Test
    void eachFitPlacesTheTexture() {
        // For an 800x600 screen and a 200x100 image, cover scales by the larger factor, 6, to
        // 1200x600 and centres it at x -200, while contain scales by 4 to 800x400 at y 100.
        assertEquals(List.of("at -200,0 size 1200x600"), textures("cover"));
        assertEquals(List.of("at 0,100 size 800x400"), textures("contain"));
        assertEquals(List.of("at 0,0 size 800x600"), textures("stretch"));
        // Zoom places the texture the same way cover does.
        assertEquals(List.of("at -200,0 size 1200x600"), textures("zoom"));
        List<String> tiles = textures("tile");
        // Tiles of 200x100 starting at -200,-100 span x from -200 to 799 in 5 columns and y from
        // -100 to 599 in 7 rows, 35 in all.
        assertEquals(35, tiles.size());
        assertEquals("at -200,-100 size 200x100", tiles.get(0));
    }

    @Test
    void coverScrolledOnBothAxesLeavesNoCornerBare() {
        BridgeData.replaceSyncedData(Map.of(), Map.of(), Map.of(), Map.of(), Map.of(), Map.of("husk",
                new BridgeData.BackgroundRule("bg", "test:bg.png", "cover", 1.0F, 0xFFFFFF, 37.0F, 23.0F, 800, 600)));
        List<int[]> drawn;
        // The test re-renders until the first copy is offset on both axes, the case in which a
        // single copy would leave a corner bare.
        do {
            drawn = GameSession.capture(() -> CustomBattleBackground.renderStrongest(new class_332(), 800, 600, "husk", 20.0F, List.of()))
                    .stream().filter(line -> line.startsWith("draw texture")).map(line -> line.substring(line.indexOf(" at ") + 4).split(",| size |x| uv"))
                    .map(p -> new int[] {Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3])}).toList();
        } while (drawn.get(0)[0] == 0 || drawn.get(0)[1] == 0); // a moment when both offsets leave a gap
        for (int[] corner : new int[][] {{0, 0}, {799, 0}, {0, 599}, {799, 599}}) {
            assertTrue(drawn.stream().anyMatch(r -> corner[0] >= r[0] && corner[0] < r[0] + r[2] && corner[1] >= r[1] && corner[1] < r[1] + r[3]));
        }
    }

    @Test
    void theStrongestEnemyWithARuleWinsAndTheFirstKeepsATie() {
        BridgeData.replaceSyncedData(Map.of(), Map.of(), Map.of(), Map.of(), Map.of(), Map.of("husk", background("test:husk.png", "stretch"),
                "stray", background("test:stray.png", "stretch"), "drowned", background("test:drowned.png", "stretch"), "bad", background("Not Valid", "stretch")));
        List<BattleScreen.EnemyInfo> extras = List.of(new BattleScreen.EnemyInfo("husk", 20), new BattleScreen.EnemyInfo("stray", 30), new BattleScreen.EnemyInfo("drowned", 30));
        // Zombie at 50 has no rule, and stray and drowned tie at 30, so stray, listed first, wins;
        // the third printed line is the texture draw.
        assertTrue(GameSession.capture(() -> CustomBattleBackground.renderStrongest(new class_332(), 800, 600, "zombie", 50, extras)).get(2).startsWith("draw texture test:stray.png "));
        // The primary husk at 30 ties with stray and wins because it comes first.
        assertTrue(GameSession.capture(() -> CustomBattleBackground.renderStrongest(new class_332(), 800, 600, "husk", 30, extras)).get(2).startsWith("draw texture test:husk.png "));
        // An invalid texture id, a zero width, or no rule together with null extras each make it
        // return false.
        assertFalse(CustomBattleBackground.renderStrongest(new class_332(), 800, 600, "bad", 99, List.of()));
        assertFalse(CustomBattleBackground.renderStrongest(new class_332(), 0, 600, "husk", 20, List.of()));
        assertFalse(CustomBattleBackground.renderStrongest(new class_332(), 800, 600, "zombie", 20, null));
    }

    @Test
    void theThemeKeepsRunningOnReInitAndStopsWithoutOne() {
        BridgeData.replaceSyncedData(Map.of(), Map.of(), Map.of(), Map.of(), Map.of("blaze", new BridgeData.ThemeRule("Boss", "test:boss", 1.0F, 1.0F)), Map.of());
        assertEquals(List.of("sound stop category music", "sound play test:boss volume 1.00 pitch 1.00 looping"),
                GameSession.capture(() -> CustomBattleMusic.playStrongest("minecraft:blaze", 20, List.of())));
        // The same theme, found this time through an extra enemy, keeps playing, so nothing is
        // printed.
        assertEquals(List.of(), GameSession.capture(() -> CustomBattleMusic.playStrongest("zombie", 50, List.of(new BattleScreen.EnemyInfo("blaze", 10)))));
        assertEquals(List.of("sound stop test:boss volume 1.00 pitch 1.00 looping"), GameSession.capture(() -> CustomBattleMusic.playStrongest("zombie", 50, List.of())));
    }

    @Test
    void reductionPercentPrintsWithoutTrailingZeros() throws Exception {
        Method format = PartyScreenMixin.class.getDeclaredMethod("formatPercent", float.class);
        format.setAccessible(true);
        // The value is rounded to two decimals and trailing zeros are dropped: 7.999 gives 8 and
        // 0.125 gives 0.13.
        assertEquals(List.of("12", "12.5", "8", "0.13"), List.of(format.invoke(null, 12.0F), format.invoke(null, 12.5F), format.invoke(null, 7.999F), format.invoke(null, 0.125F)));
    }
}
