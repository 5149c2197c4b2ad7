/*
 * Checks how BridgeData turns data-pack JSON into weapon, armor, theme, background and inspect
 * rules, how it matches items to those rules, and the stats and reductions it derives from them.
 * The first four tests write files with GameSession.rule into a temporary pack and load them
 * through BridgeData.reload. The last two tests skip files and install rules directly with
 * replaceSyncedData. Either call replaces the rules BridgeData holds statically, so each test sets
 * its own rules before it queries.
 */
package com.galtavel.soulboundbridge;

import static com.galtavel.soulboundbridge.GameSession.rule;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pixelcite.turnbattle.Affinity;
import com.pixelcite.turnbattle.ArmorStats;
import com.pixelcite.turnbattle.WeaponStats;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3300;
import net.minecraft.class_7923;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules BridgeData reads from a data pack, and the stats and reductions it derives from them. */
class BridgeDataRulesTest {
    private static final BridgeData.TierDisplay STORM = new BridgeData.TierDisplay("Storm", 0x3366FF);

    /**
     * Each test gets a fresh directory, so files written by one test never reach another test's
     * reload.
     */
    @TempDir
    Path pack;

    private static class_1799 stack(String id) {
        return new class_1799(class_7923.field_41178.method_10223(class_2960.method_12829(id)));
    }

    @Test
    void customTiersTakeDefaultsAliasesAndChildBeforeRoot() throws Exception {
        // Ember's id is trimmed and capitalised for its name, its range comes out as 4 to 9 from a
        // minimum of 9 and a maximum of 4, and its missing fields take defaults: no bonus, no
        // oddity, a 0.2 element chance, an IRON fallback and no effects.
        rule(pack, "tiers", "many", "{'tiers':[{'id':' Ember ','weapon_base_damage_min':9,'base_damage_max':4,'color':'#66E6F0'},"
                + "{'id':'frost','name':' ','color':'nothex','types':'weapons','fallback_tier':'wood','oddity_chance':20,'element_chance':0.5,'elements':['unknown','ice'],"
                + "'weapon':{'attack_damage':{'max':6},'base_damage_min':2,'fallback_tier':'diamond','effects_enabled':true,"
                + "'effects':[{'status':'Attack-Up','affects':'player','chance':25,'duration':0},{'type':'down','target':'ally'},{'effect':'sleep','enabled':false}]},"
                + "'effects':[{'effect':'burn'}]}]}");
        // The armor section's 30% wins over the top-level 5%, the bonus range 4..1 is put in order
        // as 1 to 4, and the integer colour 255 is used as is.
        rule(pack, "tiers", "bulwark", "{'id':'bulwark','reduction_percent':5,'color':255,'armor':{'bonus_stats':{'min':4,'max':1},'reduction_percent':30}}");
        // Tier names match regardless of case, and item ids are trimmed and lower-cased.
        rule(pack, "weapon_tiers", "ember", "{'tier':'EMBER','items':[' Minecraft:Stick ']}");
        rule(pack, "weapon_tiers", "frost", "{'tier':'frost','item':'snowball'}");
        rule(pack, "weapon_tiers", "bulwark", "{'tier':'bulwark','item':'shield'}");
        rule(pack, "weapon_tiers", "unknown", "{'tier':'mystery','item':'apple'}");
        rule(pack, "armor_dr", "bulwark", "{'tier':'bulwark','item':'shield'}");
        rule(pack, "armor_dr", "reduction_only", "{'reduction_percent':7,'item':'cactus'}");
        BridgeData.reload(new class_3300(pack));

        Map<String, BridgeData.WeaponRule> weapons = BridgeData.weaponRules();
        assertEquals(new BridgeData.CustomWeaponTier(new BridgeData.TierDisplay("Ember", 0x66E6F0), 4, 9, 0, 0, 0.0F, 0.2F, WeaponStats.Tier.IRON, null, List.of()),
                weapons.get("minecraft:stick").customTier());
        // Frost takes its name from its id because the name is blank, falls back to white for the
        // bad colour, takes the weapon section's DIAMOND over the top-level wood, turns an
        // oddity_chance of 20 into 1.0, skips the unknown element to get ICE, and ends with a
        // range of 1 to 6. Only its first effect survives: it becomes attack-up on the user, with
        // chance 25 read as 0.25 and duration 0 raised to 1.
        assertEquals(new BridgeData.CustomWeaponTier(new BridgeData.TierDisplay("Frost", 0xFFFFFF), 1, 6, 0, 0, 1.0F, 0.5F, WeaponStats.Tier.DIAMOND, Affinity.ICE,
                List.of(new BridgeData.WeaponEffectRule("attack-up", "user", 0.25F, 1, 0.0F, ""))), weapons.get("snowball").customTier());
        // Shield and apple are absent, so neither bulwark, which has only an armor section, nor
        // the unknown tier produced a weapon rule.
        assertEquals(Set.of("minecraft:stick", "snowball"), weapons.keySet());
        assertEquals(Map.of("shield", new BridgeData.ArmorRule(null, new BridgeData.CustomArmorTier(new BridgeData.TierDisplay("Bulwark", 0xFF), 1, 4, 30.0F), null),
                "cactus", new BridgeData.ArmorRule(null, null, 7.0F)), BridgeData.armorRules());
    }

    @Test
    void itemRulesMatchTheIdThenThePathThenATag() throws Exception {
        rule(pack, "weapon_tiers", "id", "{'tier':'netherite','item':'minecraft:iron_sword'}");
        rule(pack, "weapon_tiers", "path", "{'tier':'wood','items':['iron_sword','golden_sword']}");
        rule(pack, "weapon_tiers", "tag", "{'tier':'diamond','items':['#test:blades','#Not A Tag']}");
        BridgeData.reload(new class_3300(pack));
        // The tags are set after the reload and stone_sword still matches, so tag membership is
        // checked when weaponTier is called.
        class_7923.field_41178.setTags(Map.of(class_2960.method_60655("test", "blades"),
                Set.of(stack("iron_sword").method_7909(), stack("golden_sword").method_7909(), stack("stone_sword").method_7909())));

        // For iron_sword the full-id rule beats the path rule, for golden_sword the path rule
        // beats the tag, and stone_sword matches only the tag; the invalid "#Not A Tag" entry does
        // not spoil its file.
        assertEquals(WeaponStats.Tier.NETHERITE, BridgeData.weaponTier(stack("minecraft:iron_sword")));
        assertEquals(WeaponStats.Tier.WOOD, BridgeData.weaponTier(stack("golden_sword")));
        assertEquals(WeaponStats.Tier.DIAMOND, BridgeData.weaponTier(stack("stone_sword")));
        assertNull(BridgeData.weaponTier(stack("apple")));
        assertFalse(BridgeData.hasWeaponOverride(stack("air")));
    }

    @Test
    void aBadFileIsDroppedWithoutLosingTheOthers() throws Exception {
        // A truncated object, a non-numeric reduction and a top-level array are each dropped on
        // their own, and so is the inspect rule whose speaker is an object.
        rule(pack, "armor_dr", "broken", "{'item':'minecraft:iron_boots',");
        rule(pack, "armor_dr", "not_a_number", "{'item':'minecraft:iron_helmet','damage_reduction':'lots'}");
        rule(pack, "armor_dr", "array", "[{'item':'minecraft:iron_leggings','damage_reduction':5}]");
        rule(pack, "armor_dr", "good", "{'tier':'chainmail','items':['minecraft:chainmail_boots']}");
        rule(pack, "inspect_blocks", "bad_speaker", "{'speaker':{},'block':'stone','lines':['x']}");
        BridgeData.reload(new class_3300(pack));

        assertEquals(Set.of("minecraft:chainmail_boots"), BridgeData.armorRules().keySet());
        assertTrue(BridgeData.blockInspectRules().isEmpty());
    }

    @Test
    void themesBackgroundsAndInspectTextsTakeTheirDefaults() throws Exception {
        // An empty name falls back to the file name "boss", a volume of -1 becomes 0.0, a pitch of
        // 0 becomes 0.01, and the mob id is lower-cased.
        rule(pack, "themes", "boss", "{'mobs':['Minecraft:Blaze'],'music':'test:boss','name':'','volume':-1,'pitch':0}");
        // A theme with no entity and a theme with an invalid sound id are both dropped.
        rule(pack, "themes", "no_entities", "{'sound':'test:quiet'}");
        rule(pack, "themes", "bad_sound", "{'entity':'pig','sound':'Not Valid'}");
        rule(pack, "backgrounds", "husk", "{'entity':'minecraft:husk','background':'test:bg.png','fit':'Zoom','alpha':3,'tint':16711680,'scrollX':5,'width':0}");
        rule(pack, "inspect_blocks", "chest", "{'blocks':['Minecraft:Chest'],'lines':['Old wood.']}");
        rule(pack, "inspect_entities", "no_lines", "{'entity':'pig','speaker':'Pig'}");
        BridgeData.reload(new class_3300(pack));

        BridgeData.ThemeRule boss = new BridgeData.ThemeRule("boss", "test:boss", 0.0F, 0.01F);
        // A namespaced mob is stored under both its full id and its path.
        assertEquals(Map.of("minecraft:blaze", boss, "blaze", boss), BridgeData.themeRules());
        // The texture can come from "background", the name is the texture's file name, Zoom
        // becomes cover, an alpha of 3 becomes 1.0, a width of 0 becomes 1, a missing height
        // becomes 256, and "husk" finds the minecraft:husk rule.
        assertEquals(new BridgeData.BackgroundRule("bg.png", "test:bg.png", "cover", 1.0F, 0xFF0000, 5.0F, 0.0F, 1, 256), BridgeData.backgroundFor("husk"));
        // A missing speaker becomes an empty string, and the lookup trims and lower-cases the id.
        assertEquals("", BridgeData.inspectBlock("chest").speaker());
        assertEquals("Old wood.", BridgeData.inspectBlock(" minecraft:CHEST").lines()[0]);
        assertTrue(BridgeData.entityInspectRules().isEmpty());
    }

    @Test
    void customRollsStayInTheTiersRangesAndChances() {
        BridgeData.replaceSyncedData(Map.of(
                "odd", new BridgeData.WeaponRule(null, new BridgeData.CustomWeaponTier(STORM, 3, 5, 1, 2, 1.0F, 1.0F, WeaponStats.Tier.IRON, Affinity.FIRE, List.of())),
                "plain", new BridgeData.WeaponRule(null, new BridgeData.CustomWeaponTier(STORM, 4, 4, 0, 0, 0.0F, 0.0F, WeaponStats.Tier.WOOD, null, List.of())),
                "any_element", new BridgeData.WeaponRule(null, new BridgeData.CustomWeaponTier(STORM, 4, 4, 0, 0, 0.0F, 1.0F, WeaponStats.Tier.WOOD, null, List.of())),
                "stick", new BridgeData.WeaponRule(WeaponStats.Tier.IRON, null)),
                Map.of("shield", new BridgeData.ArmorRule(null, new BridgeData.CustomArmorTier(STORM, 2, 3, 0.0F), null),
                        "iron_boots", new BridgeData.ArmorRule(ArmorStats.Tier.IRON, null, null)), Map.of(), Map.of(), Map.of(), Map.of());
        // A fixed seed makes the 60 rolls repeatable, so the check that every damage from 3 to 5
        // occurs cannot flake.
        Random random = new Random(7);
        Set<Integer> damages = new HashSet<>();
        for (int i = 0; i < 60; i++) {
            WeaponStats odd = BridgeData.generateCustomWeaponStats(stack("odd"), random);
            damages.add(odd.baseDamage);
            // Chance 1.0 makes every odd roll a quirk whose minus stat differs from its plus stat,
            // with the tier's FIRE element and a bonus of 1 or 2.
            assertTrue(odd.bonusAmt >= 1 && odd.bonusAmt <= 2 && odd.isQuirk && odd.quirkMinus != odd.quirkStat && odd.element1 == Affinity.FIRE);
            WeaponStats plain = BridgeData.generateCustomWeaponStats(stack("plain"), random);
            assertTrue(!plain.isQuirk && plain.element1 == null && plain.baseDamage == 4);
            // An element chance of 1.0 with no fixed affinity still picks some element.
            assertNotNull(BridgeData.generateCustomWeaponStats(stack("any_element"), random).element1);
            int bonus = BridgeData.generateCustomArmorStats(stack("shield"), random).bonusAmt;
            assertTrue(bonus == 2 || bonus == 3);
        }
        assertEquals(Set.of(3, 4, 5), damages);
        assertNull(BridgeData.generateCustomWeaponStats(stack("stick"), random));
        assertNull(BridgeData.generateCustomArmorStats(stack("iron_boots"), random));

        // Calling weaponTier on a custom item returns its fallback tier and leaves its custom
        // stats pending; the first consume takes them and the second finds none.
        assertEquals(WeaponStats.Tier.IRON, BridgeData.weaponTier(stack("odd")));
        assertNotNull(BridgeData.consumePendingCustomWeaponStats(random));
        assertNull(BridgeData.consumePendingCustomWeaponStats(random));
        BridgeData.weaponTier(stack("odd"));
        // A lookup of a rule with a built-in tier, made after a custom one, leaves nothing
        // pending.
        BridgeData.weaponTier(stack("stick"));
        assertNull(BridgeData.consumePendingCustomWeaponStats(random));
    }

    @Test
    void armorReductionAndTierDisplayPrecedence() {
        BridgeData.CustomArmorTier storm = new BridgeData.CustomArmorTier(STORM, 0, 0, 20.0F);
        BridgeData.replaceSyncedData(Map.of("stick", new BridgeData.WeaponRule(WeaponStats.Tier.DIAMOND, null)), Map.of(
                "own", new BridgeData.ArmorRule(ArmorStats.Tier.IRON, storm, 12.5F),
                "tiers", new BridgeData.ArmorRule(null, storm, null),
                "vanilla", new BridgeData.ArmorRule(ArmorStats.Tier.IRON, null, null)), Map.of(), Map.of(), Map.of(), Map.of());

        // The rule's own 12.5 beats the tier's 20, and a built-in tier on its own gives no
        // percent.
        assertEquals(12.5F, BridgeData.armorReductionPercent(stack("own")));
        assertEquals(20.0F, BridgeData.armorReductionPercent(stack("tiers")));
        assertNull(BridgeData.armorReductionPercent(stack("vanilla")));
        assertNull(BridgeData.armorReductionPercent(stack("apple")));
        assertNull(BridgeData.armorTier(stack("tiers")));
        // A custom tier's display wins over the built-in one; otherwise the built-in tier's name
        // and colour are used, for armor and weapons alike.
        assertEquals(STORM, BridgeData.armorTierDisplay(stack("own")));
        assertEquals(new BridgeData.TierDisplay("Iron", 0xC5CBD0), BridgeData.armorTierDisplay(stack("vanilla")));
        assertEquals(new BridgeData.TierDisplay("Diamond", 0x66E6F0), BridgeData.weaponTierDisplay(stack("stick")));
    }
}
