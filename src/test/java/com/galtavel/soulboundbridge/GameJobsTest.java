/*
 * Runs whole game sessions against one data pack and checks the printed output. writePack fills
 * the shared temporary pack once, before any test runs. Each test then replays commands through
 * session, which always starts with a reload and alice joining, so the rules are loaded and synced
 * before the test's own commands. The jobs cover loading the rule folders, syncing to clients,
 * tiers, stat rolls, the armor factor, bash effects, inspect texts, tooltips, party cards,
 * backgrounds and themes.
 */
package com.galtavel.soulboundbridge;

import static com.galtavel.soulboundbridge.GameSession.rule;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a job, each a session of the stand-in game with the mod's mixins woven in as the loader weaves them. */
class GameJobsTest {
    @TempDir
    static Path pack;

    @BeforeAll
    static void writePack() throws Exception {
        // Storm weapons roll exactly 7 damage, a bonus of 3 and the fire element, and carry a
        // 3-turn burn with a custom log plus a 1.5 attack boost on the user; storm armor gives a
        // bonus of 2 and a 25% reduction.
        rule(pack, "tiers", "storm", "{'id':'storm','color':'#3366FF','weapon':{'attack_damage':{'min':7,'max':7},'bonus':{'min':3,'max':3},'element':'fire',"
                + "'effects_enabled':true,'effects':[{'effect':'burn','turns':3,'log':'{user} scorches {target}'},{'effect':'attack_boost','target':'self','amount':1.5}]},"
                + "'armor':{'bonus':{'min':2,'max':2},'damage_reduction':25}}");
        // The trident matches by id, and golden_sword matches through the test:blades tag written
        // below.
        rule(pack, "weapon_tiers", "storm", "{'tier':'storm','items':['minecraft:trident','#test:blades']}");
        rule(pack, "weapon_tiers", "stick", "{'tier':'diamond','item':'stick'}");
        GameSession.write(pack, "data/test/tags/item/blades.json", "{'values':['minecraft:golden_sword']}");
        GameSession.write(pack, "data/turnbattle/tags/item/weapons.json", "{'values':['minecraft:iron_sword']}");
        rule(pack, "armor_dr", "turtle", "{'tier':'storm','item':'minecraft:turtle_helmet'}");
        rule(pack, "armor_dr", "golden", "{'tier':'diamond','item':'minecraft:golden_helmet','damage_reduction':50}");
        rule(pack, "armor_dr", "boots", "{'item':'minecraft:leather_boots','damage_reduction':150}");
        rule(pack, "inspect_blocks", "chest", "{'speaker':'Sage','block':'minecraft:chest','lines':['Old wood.']}");
        rule(pack, "inspect_entities", "creeper", "{'speaker':'Scout','entity':'creeper','lines':['Run.']}");
        rule(pack, "themes", "blaze", "{'entity':'minecraft:blaze','sound':'test:music.blaze'}");
        rule(pack, "themes", "wither", "{'entity':'minecraft:wither_skeleton','sound':'test:music.wither'}");
        rule(pack, "backgrounds", "blaze", "{'entity':'minecraft:blaze','texture':'test:bg/blaze.png','fit':'stretch','tint':'#FF0000','alpha':0.5}");
        rule(pack, "backgrounds", "wither", "{'entity':'minecraft:wither_skeleton','texture':'test:bg/wither.png'}");
    }

    /** Reloads the pack, lets alice join, then plays the commands. */
    private static List<String> session(String... commands) {
        return GameSession.play(pack, Stream.concat(Stream.of("reload", "join alice"), Stream.of(commands)).toArray(String[]::new));
    }

    private static void assertPrinted(List<String> lines, String... expected) {
        for (String line : expected) {
            assertTrue(lines.contains(line), () -> "missing \"" + line + "\" in\n" + String.join("\n", lines));
        }
    }

    @Test
    void j1LoadsEveryRuleFolderOfTheDataPack() {
        List<String> lines = session("item minecraft:golden_sword", "inspect entity minecraft:creeper");
        // golden_sword reaches the storm rule through the tag and reports IRON, since storm sets
        // no fallback tier.
        assertPrinted(lines, "resources files_soulbound_bridge/tiers: 1", "resources files_soulbound_bridge/backgrounds: 2",
                "weapon tier: IRON, armor tier: null, in weapons tag: true, has attack damage: true (tooltip check: true)", "Scout: Run.");
    }

    @Test
    void j2SyncsOnJoinAndAfterEachSuccessfulReloadOnly() {
        // alice gets a sync on join and on the second reload but none on the first reload, which
        // runs before she joins; bob gets one on join and one on the reload, so each gets two.
        List<String> lines = GameSession.play(pack, "reload", "join alice", "join bob", "reload");
        assertEquals(2, lines.stream().filter(line -> line.matches("packet files_soulbound_bridge:inspect_sync -> alice: \\d+ bytes, 0 left unread")).count());
        assertEquals(2, lines.stream().filter(line -> line.matches("packet files_soulbound_bridge:inspect_sync -> bob: \\d+ bytes, 0 left unread")).count());
        // With a pack folder that does not exist, the reload fails, sends nothing and prints its
        // failure last, so only carol's join sends a packet.
        List<String> failed = GameSession.play(pack.resolve("missing"), "join carol", "reload");
        assertEquals(1, failed.stream().filter(line -> line.startsWith("packet")).count());
        assertTrue(failed.get(failed.size() - 1).startsWith("reload: failed"));
    }

    @Test
    void j3WeaponTierComesFromTheRule() {
        assertPrinted(session("item stick", "item minecraft:trident", "item minecraft:iron_sword"),
                "weapon tier: DIAMOND, armor tier: null, in weapons tag: true, has attack damage: true (tooltip check: true)",
                "weapon tier: IRON, armor tier: null, in weapons tag: true, has attack damage: true (tooltip check: true)");
    }

    @Test
    void j4CustomWeaponStatsOnRevealAndOnTheEquipMenuRoll() {
        List<String> lines = session("equip weapon minecraft:trident", "reveal", "reveal", "equip weapon minecraft:golden_sword", "roll", "equip weapon minecraft:iron_sword", "roll");
        // Both reveals print the storm stats, and the fixed 7 and 3 make the line exact apart from
        // the bonus stat's name.
        assertEquals(2, lines.stream().filter(line -> line.matches("reveal: (rolled|not rolled) \\+7 damage, \\+3 \\w+, Fire element")).count());
        assertTrue(lines.stream().anyMatch(line -> line.matches("weapon stats: \\+7 damage, \\+3 \\w+, Fire element")));
        // iron_sword has no rule, so its roll only has to fall within these ranges, with no
        // element.
        assertTrue(lines.stream().anyMatch(line -> line.matches("weapon stats: \\+[567] damage, \\+[234] \\w+")));
    }

    @Test
    void j5ArmorTierAndCustomBonusRoll() {
        List<String> lines = session("item minecraft:golden_helmet", "equip armor minecraft:turtle_helmet minecraft:iron_boots", "roll");
        assertPrinted(lines, "weapon tier: null, armor tier: DIAMOND, in weapons tag: false, has attack damage: false (tooltip check: false)");
        assertTrue(lines.stream().anyMatch(line -> line.matches("Turtle Helmet stats: \\+2 \\w+")));
        assertTrue(lines.stream().anyMatch(line -> line.matches("Iron Boots stats: \\+[34] \\w+")));
    }

    @Test
    void j6ArmorFactorFromPerPiecePercentages() {
        // The factor multiplies what each piece leaves: turtle at 25% and golden at 50% give 0.75
        // x 0.5 = 0.375, turtle with iron boots gives 0.75 x 0.85 = 0.6375 (printed with float
        // error), leather boots at 150% give 0.0, and iron boots alone give 0.85.
        assertPrinted(session("equip armor minecraft:turtle_helmet minecraft:golden_helmet", "armor",
                        "equip armor minecraft:turtle_helmet minecraft:iron_boots", "armor",
                        "equip armor minecraft:leather_boots", "armor", "equip armor minecraft:iron_boots", "armor"),
                "armor factor: 0.375", "armor factor: 0.63750005", "armor factor: 0.0", "armor factor: 0.85");
    }

    @Test
    void j7BashEffectsLandWithCustomLogs() {
        // bash 1 hits Husk, bash 2 targets an enemy that is not there, and the final bash, made
        // with a weapon that has no effects, falls on Zombie.
        List<String> lines = session("equip weapon minecraft:trident", "battle minecraft:zombie minecraft:husk", "bash 1", "bash 2",
                "equip weapon minecraft:iron_sword", "bash");
        assertPrinted(lines, "alice bashes Husk!", "alice scorches Husk", "[alice powers up for 2 turns!]", "Target is gone!", "alice bashes Zombie!");
        // The line after the effect logs dumps the effect state, where the burn map holds 3 turns
        // under key 1 and a map ends with the 1.5 boost.
        String effects = lines.get(lines.indexOf("[alice powers up for 2 turns!]") + 1);
        assertTrue(effects.contains("enemyBurnTurnsMap={1=3}") && effects.contains("=1.5}"), effects);
        assertTrue(lines.get(lines.lastIndexOf("alice bashes Zombie!") + 1).startsWith("effects: "));
    }

    @Test
    void j8InspectTextsOverrideTheBattleModsOwn() {
        assertPrinted(session("inspect block minecraft:chest", "inspect entity minecraft:zombie", "inspect block minecraft:stone"),
                "Sage: Old wood.", "Narrator: It groans.", "nothing to inspect");
    }

    @Test
    void j9ItemsWithAWeaponRuleAreWeapons() {
        assertPrinted(session("item stick", "item minecraft:apple"),
                "weapon tier: DIAMOND, armor tier: null, in weapons tag: true, has attack damage: true (tooltip check: true)",
                "weapon tier: null, armor tier: null, in weapons tag: false, has attack damage: false (tooltip check: false)");
    }

    @Test
    void j10WeaponSectionInTheTooltip() {
        List<String> lines = session("tooltip minecraft:trident", "equip weapon minecraft:trident", "reveal", "tooltip minecraft:trident", "tooltip minecraft:apple");
        // The WEAPON section appears both before and after the reveal, first with the roll prompt
        // and then with the rolled bonus and element.
        assertEquals(2, lines.stream().filter("  WEAPON"::equals).count());
        assertPrinted(lines, "   Roll stats via the Equip menu", "  +7 Bonus DMG in Battle", "  Fire Element", "  Apple");
        // The apple gets no weapon section: its tooltip is only its name, the last line after the
        // echoed command.
        assertEquals("> tooltip minecraft:apple", lines.get(lines.size() - 2));
    }

    @Test
    void j11PartyCardsShowTheRulesTierAndReduction() {
        List<String> lines = session("equip armor minecraft:turtle_helmet minecraft:iron_boots", "equip weapon minecraft:trident", "party");
        // The storm colour 3366FF marks both the reduction and the tier tag, and the weapon's tier
        // line shows the IRON fallback.
        assertPrinted(lines, "draw text \"25% DR\" at 180,30 color 3366FF", "draw text \"[Storm]\" at 128,100 color 3366FF",
                "draw text \"Stats not rolled yet\" at 20,120 color 44A4A8", "draw text \"Tier: IRON\" at 20,70 color AAAAAA");
    }

    @Test
    void j12BackgroundOfTheStrongestEnemyWithARule() {
        List<String> lines = session("battle minecraft:zombie:50 minecraft:blaze:20 minecraft:wither_skeleton:30", "battle minecraft:blaze:20 minecraft:wither_skeleton:20", "battle minecraft:zombie");
        // Wither at 30 beats blaze at 20 and zombie has no rule; under the default fit, wither's
        // 256x256 texture scales by 800/256 = 3.125 to 800x800 and is centred at y -100. Blaze and
        // wither then tie at 20, so blaze, listed first, wins and is stretched and tinted red at
        // half alpha, while a zombie-only battle gets a plain fill.
        assertPrinted(lines, "draw texture test:bg/wither.png at 0,-100 size 800x800 uv 0.0,0.0 region 256x256 of 256x256",
                "draw shader color 1.00 0.00 0.00 alpha 0.50", "draw texture test:bg/blaze.png at 0,0 size 800x600 uv 0.0,0.0 region 256x256 of 256x256",
                "draw fill 0,0 to 800,600 color FF1E2A3A");
    }

    @Test
    void j13ThemeOfTheStrongestEnemyStopsOnClose() {
        // Wither at 40 outranks blaze at 20, so blaze's theme never plays, and closing the battle
        // stops wither's theme.
        List<String> lines = session("battle minecraft:blaze:20 minecraft:wither_skeleton:40", "close", "battle minecraft:zombie");
        assertPrinted(lines, "sound play test:music.wither volume 1.00 pitch 1.00 looping", "sound stop test:music.wither volume 1.00 pitch 1.00 looping");
        assertFalse(lines.stream().anyMatch(line -> line.contains("music.blaze")));
    }
}
