/*
 * Loads bridge rules from JSON data files under the files_soulbound_bridge folders. It answers
 * lookups for weapon and armor tiers, inspect dialogue, battle themes and backgrounds. reload
 * rebuilds the custom tier tables first, then reads the weapon and armor rules that name those
 * tiers, then the inspect, theme and background rules, and finally swaps each finished table into
 * its static map. Item lookups go through findRule, which tries the full item id, then its
 * method_12832 form, then any '#' tag keys. weaponTier parks the custom tier it found in a
 * per-thread slot, so that consumePendingCustomWeaponStats, called afterwards on the same thread,
 * can roll stats for it.
 */
package com.galtavel.soulboundbridge;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pixelcite.turnbattle.Affinity;
import com.pixelcite.turnbattle.ArmorStats;
import com.pixelcite.turnbattle.InspectRegistry;
import com.pixelcite.turnbattle.WeaponStats;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BridgeData {
    private static final Gson GSON = new Gson();
    private static final Logger LOGGER = LoggerFactory.getLogger(FilesSoulboundBridge.MOD_ID);
    /**
     * Keyed by the item key as written in the data file, trimmed and lowercased, so a key may be a
     * full id, a method_12832 form or a '#'-prefixed tag. Each value carries its own custom tier
     * record, so a lookup never needs a second table.
     */
    private static final Map<String, WeaponRule> WEAPON_RULES = new HashMap<>();
    private static final Map<String, ArmorRule> ARMOR_RULES = new HashMap<>();
    /**
     * The loader stores block and entity inspect keys only in normalizeInspectKey form. Maps
     * passed to replaceInspectRules or replaceSyncedData are stored exactly as given.
     */
    private static final Map<String, InspectData> BLOCK_INSPECT_RULES = new HashMap<>();
    private static final Map<String, InspectData> ENTITY_INSPECT_RULES = new HashMap<>();
    /**
     * The loader stores each theme and background rule twice: once under the lowercased entity key
     * and once under its normalizeEntityKey form. A lookup by either spelling therefore reaches
     * the same record.
     */
    private static final Map<String, ThemeRule> THEME_RULES = new HashMap<>();
    private static final Map<String, BackgroundRule> BACKGROUND_RULES = new HashMap<>();
    /**
     * Filled only during reload, before the weapon and armor rules are read, because those loaders
     * resolve tier names against these maps. replaceSyncedData leaves them untouched.
     */
    private static final Map<String, CustomWeaponTier> CUSTOM_WEAPON_TIERS = new HashMap<>();
    private static final Map<String, CustomArmorTier> CUSTOM_ARMOR_TIERS = new HashMap<>();
    // Custom tier found by the last weaponTier call, picked up by consumePendingCustomWeaponStats.
    private static final ThreadLocal<CustomWeaponTier> PENDING_CUSTOM_WEAPON_TIER = new ThreadLocal<>();

    static {
        resetCustomTiers();
    }

    private BridgeData() {
    }

    /**
     * Every rule table is first built into a local map, and the static maps are cleared only after
     * all loaders have run. Custom tiers are the exception: they are cleared and refilled in
     * place, and they must be loaded before the weapon and armor rules that look them up by name.
     */
    public static void reload(class_3300 manager) {
        Map<String, WeaponRule> weapons = new HashMap<>();
        Map<String, ArmorRule> armor = new HashMap<>();
        Map<String, InspectData> blocks = new HashMap<>();
        Map<String, InspectData> entities = new HashMap<>();
        Map<String, ThemeRule> themes = new HashMap<>();
        Map<String, BackgroundRule> backgrounds = new HashMap<>();

        resetCustomTiers();
        loadCustomTierDefinitions(manager);
        loadWeaponRules(manager, weapons);
        loadArmorRules(manager, armor);
        loadBlockInspectRules(manager, blocks);
        loadEntityInspectRules(manager, entities);
        loadThemeRules(manager, themes);
        loadBackgroundRules(manager, backgrounds);

        WEAPON_RULES.clear();
        WEAPON_RULES.putAll(weapons);
        ARMOR_RULES.clear();
        ARMOR_RULES.putAll(armor);
        BLOCK_INSPECT_RULES.clear();
        BLOCK_INSPECT_RULES.putAll(blocks);
        ENTITY_INSPECT_RULES.clear();
        ENTITY_INSPECT_RULES.putAll(entities);
        THEME_RULES.clear();
        THEME_RULES.putAll(themes);
        BACKGROUND_RULES.clear();
        BACKGROUND_RULES.putAll(backgrounds);
    }

    /**
     * Returns null and clears the pending slot when no rule matches. For a custom tier, the tier's
     * fallback enum is returned and the custom tier itself is parked in the slot. A non-null
     * customTier wins even when the tier name also matched a vanilla tier.
     */
    public static WeaponStats.Tier weaponTier(class_1799 stack) {
        WeaponRule rule = weaponRule(stack);
        if (rule == null) {
            PENDING_CUSTOM_WEAPON_TIER.remove();
            return null;
        }
        if (rule.customTier() != null) {
            PENDING_CUSTOM_WEAPON_TIER.set(rule.customTier());
            return rule.customTier().fallbackTier();
        }
        // Clearing here stops a custom tier left by an earlier stack on this thread from being
        // consumed for a vanilla-tier stack.
        PENDING_CUSTOM_WEAPON_TIER.remove();
        return rule.vanillaTier();
    }

    public static ArmorStats.Tier armorTier(class_1799 stack) {
        ArmorRule rule = armorRule(stack);
        return rule == null ? null : rule.vanillaTier();
    }

    /**
     * The custom tier's display wins over the vanilla one. A rule whose vanillaTier is also null
     * yields null from the enum overload.
     */
    public static TierDisplay weaponTierDisplay(class_1799 stack) {
        WeaponRule rule = weaponRule(stack);
        if (rule == null) {
            return null;
        }
        if (rule.customTier() != null) {
            return rule.customTier().display();
        }
        return weaponTierDisplay(rule.vanillaTier());
    }

    /**
     * An armor rule that only sets a reduction percent has both tiers null, so the result is null.
     */
    public static TierDisplay armorTierDisplay(class_1799 stack) {
        ArmorRule rule = armorRule(stack);
        if (rule == null) {
            return null;
        }
        if (rule.customTier() != null) {
            return rule.customTier().display();
        }
        return armorTierDisplay(rule.vanillaTier());
    }

    /**
     * Looks the stack up again instead of reading the pending slot, so it needs no prior
     * weaponTier call and leaves that slot alone.
     */
    public static WeaponStats generateCustomWeaponStats(class_1799 stack, Random random) {
        WeaponRule rule = weaponRule(stack);
        if (rule == null || rule.customTier() == null) {
            return null;
        }
        return generateCustomWeaponStats(rule.customTier(), random);
    }

    /**
     * Reads and clears the slot in one step, so a second call with no weaponTier call in between
     * returns null. It must run on the same thread that called weaponTier, because the slot is per
     * thread.
     */
    public static WeaponStats consumePendingCustomWeaponStats(Random random) {
        CustomWeaponTier tier = PENDING_CUSTOM_WEAPON_TIER.get();
        PENDING_CUSTOM_WEAPON_TIER.remove();
        return tier == null ? null : generateCustomWeaponStats(tier, random);
    }

    /**
     * Rolls each field from the tier's ranges; the bonus and quirk stat indexes are drawn from 0
     * to 5.
     */
    private static WeaponStats generateCustomWeaponStats(CustomWeaponTier tier, Random random) {
        WeaponStats stats = new WeaponStats();
        stats.baseDamage = randomBetween(random, tier.baseDamageMin(), tier.baseDamageMax());
        stats.bonusStat = random.nextInt(6);
        stats.bonusAmt = randomBetween(random, tier.bonusMin(), tier.bonusMax());
        // With oddityChance 0 the random draw is skipped, so a tier without oddity takes one fewer
        // value from random than a tier with it.
        stats.isQuirk = tier.oddityChance() > 0.0F && random.nextFloat() < tier.oddityChance();
        if (stats.isQuirk) {
            stats.quirkStat = random.nextInt(6);
            // Rerolls until the lowered stat differs from the raised one; each try has a five in
            // six chance to end the loop. For example, quirkStat 2 rejects only another 2.
            do {
                stats.quirkMinus = random.nextInt(6);
            } while (stats.quirkMinus == stats.quirkStat);
        }
        // A tier with a fixed element can only ever get that element; without one, a random
        // Affinity is chosen. Unless element_chance is given, the loader sets elementChance to 1.0
        // for a fixed element and 0.20 otherwise.
        if (tier.element() != null) {
            if (tier.elementChance() > 0.0F && random.nextFloat() < tier.elementChance()) {
                stats.element1 = tier.element();
            }
        } else {
            Affinity[] affinities = Affinity.values();
            if (tier.elementChance() > 0.0F && random.nextFloat() < tier.elementChance()) {
                stats.element1 = affinities[random.nextInt(affinities.length)];
            }
        }
        return stats;
    }

    /**
     * Effects exist only on custom tiers, and only when effects_enabled was true at load time.
     * Vanilla rules and unmatched stacks give an empty list.
     */
    public static List<WeaponEffectRule> weaponEffects(class_1799 stack) {
        WeaponRule rule = weaponRule(stack);
        if (rule == null || rule.customTier() == null || rule.customTier().effects().isEmpty()) {
            return List.of();
        }
        return rule.customTier().effects();
    }

    /**
     * Only the bonus stat and bonus amount are rolled; every other ArmorStats field keeps the
     * value the ArmorStats constructor gives it.
     */
    public static ArmorStats generateCustomArmorStats(class_1799 stack, Random random) {
        ArmorRule rule = armorRule(stack);
        if (rule == null || rule.customTier() == null) {
            return null;
        }
        CustomArmorTier tier = rule.customTier();
        ArmorStats stats = new ArmorStats();
        stats.bonusStat = random.nextInt(6);
        stats.bonusAmt = randomBetween(random, tier.bonusMin(), tier.bonusMax());
        return stats;
    }

    /**
     * A reduction set on the armor rule itself takes precedence over the custom tier's. A custom
     * armor tier always carries a value (0.0 when none was given), so null comes only from an
     * unmatched stack or a rule with no reduction and no custom tier.
     */
    public static Float armorReductionPercent(class_1799 stack) {
        ArmorRule rule = armorRule(stack);
        if (rule == null) {
            return null;
        }
        if (rule.reductionPercent() != null) {
            return rule.reductionPercent();
        }
        if (rule.customTier() != null) {
            return rule.customTier().reductionPercent();
        }
        return null;
    }

    public static boolean hasWeaponOverride(class_1799 stack) {
        return weaponRule(stack) != null;
    }

    /**
     * True for any matched rule, including an armor rule that sets only a reduction and has no
     * tier.
     */
    public static boolean hasArmorOverride(class_1799 stack) {
        return armorRule(stack) != null;
    }

    /**
     * Tries the normalized key first, which is how the loader stores keys, then the raw id for
     * maps given through replaceInspectRules or replaceSyncedData. A null id throws from trim
     * inside normalizeInspectKey.
     */
    public static InspectRegistry.Entry inspectBlock(String id) {
        InspectData data = BLOCK_INSPECT_RULES.get(normalizeInspectKey(id));
        if (data == null) {
            data = BLOCK_INSPECT_RULES.get(id);
        }
        return toEntry(data);
    }

    public static InspectRegistry.Entry inspectEntity(String id) {
        InspectData data = ENTITY_INSPECT_RULES.get(normalizeInspectKey(id));
        if (data == null) {
            data = ENTITY_INSPECT_RULES.get(id);
        }
        return toEntry(data);
    }

    /**
     * Each accessor returns an unmodifiable snapshot. A later reload does not change a map already
     * handed out, and callers cannot write into the live table.
     */
    public static Map<String, WeaponRule> weaponRules() {
        return Map.copyOf(WEAPON_RULES);
    }

    public static Map<String, ArmorRule> armorRules() {
        return Map.copyOf(ARMOR_RULES);
    }

    public static Map<String, InspectData> blockInspectRules() {
        return Map.copyOf(BLOCK_INSPECT_RULES);
    }

    public static Map<String, InspectData> entityInspectRules() {
        return Map.copyOf(ENTITY_INSPECT_RULES);
    }

    public static Map<String, ThemeRule> themeRules() {
        return Map.copyOf(THEME_RULES);
    }

    public static Map<String, BackgroundRule> backgroundRules() {
        return Map.copyOf(BACKGROUND_RULES);
    }

    /**
     * A null or empty type gives null. The trimmed, lowercased type is tried first, then its
     * normalizeEntityKey form, matching the two keys the loader stores per entity.
     */
    public static ThemeRule themeFor(String entityType) {
        if (entityType == null || entityType.isEmpty()) {
            return null;
        }
        String raw = entityType.trim().toLowerCase(Locale.ROOT);
        ThemeRule direct = THEME_RULES.get(raw);
        if (direct != null) {
            return direct;
        }
        return THEME_RULES.get(normalizeEntityKey(entityType));
    }

    /**
     * Same two-step lookup as themeFor, run against the background table.
     */
    public static BackgroundRule backgroundFor(String entityType) {
        if (entityType == null || entityType.isEmpty()) {
            return null;
        }
        String raw = entityType.trim().toLowerCase(Locale.ROOT);
        BackgroundRule direct = BACKGROUND_RULES.get(raw);
        if (direct != null) {
            return direct;
        }
        return BACKGROUND_RULES.get(normalizeEntityKey(entityType));
    }

    /**
     * Replaces all six rule tables with the given maps and leaves the custom tier tables alone,
     * since each weapon and armor rule already carries its tier record. Entries are copied in, so
     * later changes to the argument maps have no effect here.
     */
    public static void replaceSyncedData(Map<String, WeaponRule> weapons, Map<String, ArmorRule> armor, Map<String, InspectData> blocks, Map<String, InspectData> entities, Map<String, ThemeRule> themes, Map<String, BackgroundRule> backgrounds) {
        WEAPON_RULES.clear();
        WEAPON_RULES.putAll(weapons);
        ARMOR_RULES.clear();
        ARMOR_RULES.putAll(armor);
        BLOCK_INSPECT_RULES.clear();
        BLOCK_INSPECT_RULES.putAll(blocks);
        ENTITY_INSPECT_RULES.clear();
        ENTITY_INSPECT_RULES.putAll(entities);
        THEME_RULES.clear();
        THEME_RULES.putAll(themes);
        BACKGROUND_RULES.clear();
        BACKGROUND_RULES.putAll(backgrounds);
    }

    /**
     * Swaps only the two inspect tables; weapon, armor, theme and background rules stay as they
     * were.
     */
    public static void replaceInspectRules(Map<String, InspectData> blocks, Map<String, InspectData> entities) {
        BLOCK_INSPECT_RULES.clear();
        BLOCK_INSPECT_RULES.putAll(blocks);
        ENTITY_INSPECT_RULES.clear();
        ENTITY_INSPECT_RULES.putAll(entities);
    }

    /**
     * Builds a fresh array from the line list on every lookup, so the returned Entry never shares
     * storage with the stored list.
     */
    private static InspectRegistry.Entry toEntry(InspectData data) {
        return data == null ? null : new InspectRegistry.Entry(data.speaker(), data.lines().toArray(String[]::new));
    }

    /**
     * A null stack, or one for which method_7960 is true, matches nothing, and no id lookup is
     * attempted.
     */
    private static WeaponRule weaponRule(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return null;
        }
        return findRule(stack, WEAPON_RULES);
    }

    private static ArmorRule armorRule(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return null;
        }
        return findRule(stack, ARMOR_RULES);
    }

    /**
     * Tag keys start with '#', and the rest of the key must parse through method_12829 or the key
     * is skipped. Tag keys are visited in HashMap order, so when a stack carries several matching
     * tags, which rule wins is not fixed.
     */
    private static <T> T findRule(class_1799 stack, Map<String, T> rules) {
        class_2960 itemId = class_7923.field_41178.method_10221(stack.method_7909());
        T direct = rules.get(itemId.toString());
        if (direct != null) {
            return direct;
        }
        T path = rules.get(itemId.method_12832());
        if (path != null) {
            return path;
        }
        // This loop runs for every stack that missed both direct lookups, and it walks past every
        // non-tag key on the way.
        for (Map.Entry<String, T> entry : rules.entrySet()) {
            String key = entry.getKey();
            if (!key.startsWith("#")) {
                continue;
            }
            class_2960 tagId = class_2960.method_12829(key.substring(1));
            if (tagId == null) {
                continue;
            }
            if (stack.method_31573(class_6862.method_40092(class_7924.field_41197, tagId))) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static void loadCustomTierDefinitions(class_3300 manager) {
        // A file may hold a 'tiers' array of definitions or be a single definition itself. Entries
        // in the array that are not objects are skipped.
        forEachJson(manager, "files_soulbound_bridge/tiers", json -> {
            if (json.has("tiers") && json.get("tiers").isJsonArray()) {
                for (JsonElement element : json.getAsJsonArray("tiers")) {
                    if (element.isJsonObject()) {
                        loadCustomTierDefinition(element.getAsJsonObject());
                    }
                }
                return;
            }
            loadCustomTierDefinition(json);
        });
    }

    /**
     * A later definition with the same id overwrites an earlier one. One definition can produce a
     * weapon tier, an armor tier or both under the same id, sharing a single TierDisplay.
     */
    private static void loadCustomTierDefinition(JsonObject json) {
        // The id comes from 'id', else from 'tier'. A blank id drops the whole definition.
        String id = readString(json, "id", readString(json, "tier", "")).trim().toLowerCase(Locale.ROOT);
        if (id.isEmpty()) {
            return;
        }
        // The name falls back through 'name', then 'display_name', then the title-cased id. A name
        // that trims to empty also gets the title-cased id, so id "storm_blade" shows as "Storm
        // Blade".
        String displayName = readString(json, "name", readString(json, "display_name", titleCase(id))).trim();
        int color = readColor(json, "color", 0xFFFFFF);
        TierDisplay display = new TierDisplay(displayName.isEmpty() ? titleCase(id) : displayName, color);
        Set<String> applies = readApplies(json);

        JsonObject weapon = child(json, "weapon");
        JsonObject armor = child(json, "armor");

        if (applies.contains("weapon")) {
            // The damage range comes from a min/max object under attack_damage or base_damage,
            // else from flat keys. Defaults are min 1 and max equal to min; for example,
            // {"base_damage":{"min":4}} alone gives a range of 4 to 4.
            int minDamage = readRangeMin(json, weapon, "attack_damage", "base_damage", "weapon_base_damage_min", "base_damage_min", 1);
            int maxDamage = readRangeMax(json, weapon, "attack_damage", "base_damage", "weapon_base_damage_max", "base_damage_max", minDamage);
            int minBonus = readRangeMin(json, weapon, "bonus", "bonus_stats", "weapon_bonus_min", "bonus_min", 0);
            int maxBonus = readRangeMax(json, weapon, "bonus", "bonus_stats", "weapon_bonus_max", "bonus_max", minBonus);
            // Oddity defaults to a 0.10 chance only when can_have_oddity is true, and to 0
            // otherwise. An explicit oddity_chance overrides both.
            float oddityChance = readChance(json, weapon, "oddity_chance", readBoolean(json, weapon, "can_have_oddity", false) ? 0.10F : 0.0F);
            Affinity element = readAffinity(json, weapon);
            float elementChance = readChance(json, weapon, "element_chance", element == null ? 0.20F : 1.0F);
            // A fallback_tier in the weapon child beats one at the root. A missing or unknown name
            // derives the tier from the average damage instead.
            WeaponStats.Tier fallback = weaponTierFrom(readString(weapon, "fallback_tier", readString(json, "fallback_tier", "")));
            if (fallback == null) {
                fallback = closestFallbackTier(minDamage, maxDamage);
            }
            List<WeaponEffectRule> effects = readWeaponEffects(json, weapon);

            // Min and max are reordered if given inverted, so min 9 and max 3 are stored as 3 to
            // 9. Both chances are clamped into 0..1, so randomBetween always sees ordered ranges
            // and every chance draw sees a valid probability.
            CUSTOM_WEAPON_TIERS.put(id, new CustomWeaponTier(display, Math.min(minDamage, maxDamage), Math.max(minDamage, maxDamage), Math.min(minBonus, maxBonus), Math.max(minBonus, maxBonus), clamp01(oddityChance), clamp01(elementChance), fallback, element, effects));
        }

        if (applies.contains("armor")) {
            int minBonus = readRangeMin(json, armor, "bonus", "bonus_stats", "armor_bonus_min", "bonus_min", 0);
            int maxBonus = readRangeMax(json, armor, "bonus", "bonus_stats", "armor_bonus_max", "bonus_max", minBonus);
            // The reduction is searched in the armor child under damage_reduction, then
            // reduction_percent, then the same two keys at the root, defaulting to 0.0. It is not
            // clamped.
            float reduction = readFloat(armor, "damage_reduction", readFloat(armor, "reduction_percent", readFloat(json, "damage_reduction", readFloat(json, "reduction_percent", 0.0F))));
            CUSTOM_ARMOR_TIERS.put(id, new CustomArmorTier(display, Math.min(minBonus, maxBonus), Math.max(minBonus, maxBonus), reduction));
        }
    }

    /**
     * Each file names one tier and lists the items it covers. The name is checked against both the
     * vanilla enum and the custom tier map: a name matching neither makes the file add nothing,
     * and a name matching both stores both. Later files overwrite earlier entries for the same
     * item key.
     */
    private static void loadWeaponRules(class_3300 manager, Map<String, WeaponRule> target) {
        forEachJson(manager, "files_soulbound_bridge/weapon_tiers", json -> {
            String tierName = tierName(json);
            WeaponStats.Tier vanillaTier = weaponTierFrom(tierName);
            CustomWeaponTier customTier = CUSTOM_WEAPON_TIERS.get(tierName);
            if (vanillaTier == null && customTier == null) {
                return;
            }
            for (String item : readStringList(json, "items", "item")) {
                target.put(normalizeItemKey(item), new WeaponRule(vanillaTier, customTier));
            }
        });
    }

    /**
     * Unlike weapon files, an armor file with no recognised tier still produces rules if it sets a
     * reduction.
     */
    private static void loadArmorRules(class_3300 manager, Map<String, ArmorRule> target) {
        forEachJson(manager, "files_soulbound_bridge/armor_dr", json -> {
            String tierName = tierName(json);
            ArmorStats.Tier vanillaTier = armorTierFrom(tierName);
            CustomArmorTier customTier = CUSTOM_ARMOR_TIERS.get(tierName);
            Float reduction = readOptionalFloat(json, "damage_reduction");
            if (reduction == null) {
                reduction = readOptionalFloat(json, "reduction_percent");
            }
            if (vanillaTier == null && customTier == null && reduction == null) {
                return;
            }
            for (String item : readStringList(json, "items", "item")) {
                target.put(normalizeItemKey(item), new ArmorRule(vanillaTier, customTier, reduction));
            }
        });
    }

    private static void loadBlockInspectRules(class_3300 manager, Map<String, InspectData> target) {
        forEachJson(manager, "files_soulbound_bridge/inspect_blocks", json -> {
            List<String> blocks = readStringList(json, "blocks", "block");
            loadInspectData(json, blocks, target);
        });
    }

    private static void loadEntityInspectRules(class_3300 manager, Map<String, InspectData> target) {
        forEachJson(manager, "files_soulbound_bridge/inspect_entities", json -> {
            List<String> entities = readStringList(json, "entities", "entity");
            loadInspectData(json, entities, target);
        });
    }

    /**
     * Entities come from 'entities' or 'entity', and from 'mobs' or 'mob' only when the first pair
     * gave none. A missing sound id, or one that method_12829 rejects, drops the file.
     */
    private static void loadThemeRules(class_3300 manager, Map<String, ThemeRule> target) {
        forEachJson(manager, "files_soulbound_bridge/themes", json -> {
            List<String> entities = readStringList(json, "entities", "entity");
            if (entities.isEmpty()) {
                entities = readStringList(json, "mobs", "mob");
            }
            String sound = readString(json, "sound", readString(json, "music", "")).trim();
            class_2960 soundId = class_2960.method_12829(sound);
            if (entities.isEmpty() || soundId == null) {
                return;
            }
            String name = readString(json, "name", readString(json, "id", soundId.method_12832())).trim();
            // Volume is floored at 0 and pitch at 0.01; neither has an upper bound.
            float volume = Math.max(0.0F, readFloat(json, "volume", 1.0F));
            float pitch = Math.max(0.01F, readFloat(json, "pitch", 1.0F));
            // A single ThemeRule object is shared by every key the file lists.
            ThemeRule rule = new ThemeRule(name.isEmpty() ? soundId.method_12832() : name, soundId.toString(), volume, pitch);
            for (String entity : entities) {
                target.put(entity.trim().toLowerCase(Locale.ROOT), rule);
                target.put(normalizeEntityKey(entity.trim().toLowerCase(Locale.ROOT)), rule);
            }
        });
    }

    private static void loadBackgroundRules(class_3300 manager, Map<String, BackgroundRule> target) {
        forEachJson(manager, "files_soulbound_bridge/backgrounds", json -> {
            List<String> entities = readStringList(json, "entities", "entity");
            if (entities.isEmpty()) {
                entities = readStringList(json, "mobs", "mob");
            }
            String texture = readString(json, "texture", readString(json, "background", "")).trim();
            class_2960 textureId = class_2960.method_12829(texture);
            if (entities.isEmpty() || textureId == null) {
                return;
            }
            String name = readString(json, "name", readString(json, "id", textureId.method_12832())).trim();
            // Unrecognised fit values fall back to cover, so a stored rule always holds one of the
            // four listed modes.
            String fit = readString(json, "fit", "cover").trim().toLowerCase(Locale.ROOT);
            if (!fit.equals("cover") && !fit.equals("contain") && !fit.equals("stretch") && !fit.equals("tile")) {
                fit = "cover";
            }
            float alpha = clamp01(readFloat(json, "alpha", 1.0F));
            int tint = readColor(json, "tint", 0xFFFFFF);
            // The snake_case keys take precedence over the camelCase spellings.
            float scrollX = readFloat(json, "scroll_x", readFloat(json, "scrollX", 0.0F));
            float scrollY = readFloat(json, "scroll_y", readFloat(json, "scrollY", 0.0F));
            // Texture width and height are each at least 1 and default to 256.
            int textureWidth = Math.max(1, readInt(json, "texture_width", readInt(json, "width", 256)));
            int textureHeight = Math.max(1, readInt(json, "texture_height", readInt(json, "height", 256)));
            BackgroundRule rule = new BackgroundRule(name.isEmpty() ? textureId.method_12832() : name, textureId.toString(), fit, alpha, tint, scrollX, scrollY, textureWidth, textureHeight);
            for (String entity : entities) {
                target.put(entity.trim().toLowerCase(Locale.ROOT), rule);
                target.put(normalizeEntityKey(entity.trim().toLowerCase(Locale.ROOT)), rule);
            }
        });
    }

    /**
     * Needs at least one id and one line, or nothing is stored. The speaker defaults to an empty
     * string, and the lines are copied once into one InspectData shared by every id.
     */
    private static void loadInspectData(JsonObject json, List<String> ids, Map<String, InspectData> target) {
        List<String> lines = readStringList(json, "lines", "line");
        if (ids.isEmpty() || lines.isEmpty()) {
            return;
        }
        // A non-primitive speaker value can make getAsString throw; forEachJson catches that and
        // skips the rest of the file.
        String speaker = json.has("speaker") ? json.get("speaker").getAsString() : "";
        InspectData data = new InspectData(speaker, List.copyOf(lines));
        for (String id : ids) {
            target.put(normalizeInspectKey(id), data);
        }
    }

    /**
     * Only resources ending in ".json" are read. Any exception, including one thrown by the
     * consumer, drops the rest of that file with a logged warning, but entries the consumer
     * already put stay.
     * Roots that are not JSON objects are ignored.
     */
    private static void forEachJson(class_3300 manager, String path, JsonConsumer consumer) {
        Map<class_2960, class_3298> resources = manager.method_14488(path, id -> id.method_12832().endsWith(".json"));
        for (Map.Entry<class_2960, class_3298> resource : resources.entrySet()) {
            try (InputStreamReader reader = new InputStreamReader(resource.getValue().method_14482(), StandardCharsets.UTF_8)) {
                JsonElement element = GSON.fromJson(reader, JsonElement.class);
                if (element != null && element.isJsonObject()) {
                    consumer.accept(element.getAsJsonObject());
                }
            } catch (Exception e) {
                LOGGER.warn("Skipped the rest of data file {}", resource.getKey(), e);
            }
        }
    }

    /**
     * Collects the single-value key first, then each primitive element of the array key; objects,
     * arrays and nulls are skipped. Numbers and booleans are turned into their text form.
     */
    private static List<String> readStringList(JsonObject json, String arrayName, String singleName) {
        List<String> values = new ArrayList<>();
        if (json.has(singleName) && json.get(singleName).isJsonPrimitive()) {
            values.add(json.get(singleName).getAsString());
        }
        if (json.has(arrayName) && json.get(arrayName).isJsonArray()) {
            JsonArray array = json.getAsJsonArray(arrayName);
            for (JsonElement element : array) {
                if (element.isJsonPrimitive()) {
                    values.add(element.getAsString());
                }
            }
        }
        return values;
    }

    /**
     * Explicit 'applies_to', 'types' and 'type' values are used when any of them is recognised.
     * Otherwise the kind is inferred from the keys present, and a definition with neither weapon
     * nor armor keys applies to both, so a bare {"id":"x"} yields a weapon tier and an armor tier.
     */
    private static Set<String> readApplies(JsonObject json) {
        Set<String> applies = new HashSet<>();
        // Passing the same name for both parameters lets applies_to be either a single string or
        // an array.
        for (String value : readStringList(json, "applies_to", "applies_to")) {
            addApplyValue(applies, value);
        }
        for (String value : readStringList(json, "types", "type")) {
            addApplyValue(applies, value);
        }
        if (applies.isEmpty()) {
            boolean hasWeapon = json.has("weapon") || json.has("attack_damage") || json.has("base_damage") || json.has("weapon_base_damage_min") || json.has("weapon_base_damage_max");
            boolean hasArmor = json.has("armor") || json.has("damage_reduction") || json.has("reduction_percent") || json.has("armor_bonus_min") || json.has("armor_bonus_max");
            if (hasWeapon) {
                applies.add("weapon");
            }
            if (hasArmor) {
                applies.add("armor");
            }
            if (applies.isEmpty()) {
                applies.add("weapon");
                applies.add("armor");
            }
        }
        return applies;
    }

    /**
     * Also accepts the plural forms, the British spellings, and 'both' or 'all'. Any other value
     * is ignored without a warning.
     */
    private static void addApplyValue(Set<String> applies, String raw) {
        String value = raw.trim().toLowerCase(Locale.ROOT);
        if (value.equals("both") || value.equals("all")) {
            applies.add("weapon");
            applies.add("armor");
        } else if (value.equals("weapons")) {
            applies.add("weapon");
        } else if (value.equals("armors") || value.equals("armour") || value.equals("armours")) {
            applies.add("armor");
        } else if (value.equals("weapon") || value.equals("armor")) {
            applies.add(value);
        }
    }

    /**
     * The weapon child's elements are searched before the root's, and the first name that parses
     * wins. Names that do not parse are skipped rather than failing the tier.
     */
    private static Affinity readAffinity(JsonObject root, JsonObject weapon) {
        for (String value : readStringList(weapon, "elements", "element")) {
            Affinity affinity = affinityFrom(value);
            if (affinity != null) {
                return affinity;
            }
        }
        for (String value : readStringList(root, "elements", "element")) {
            Affinity affinity = affinityFrom(value);
            if (affinity != null) {
                return affinity;
            }
        }
        return null;
    }

    /**
     * Spaces and hyphens become underscores before the name is uppercased, so "Ice-storm" is
     * looked up as the constant name ICE_STORM. The result is null when no such constant exists.
     */
    private static Affinity affinityFrom(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }
        try {
            return Affinity.valueOf(value.trim().replace('-', '_').replace(' ', '_').toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * effects_enabled must be true, in the weapon child or at the root, before any effect is read.
     * The effects array is taken from the weapon child when present there, else from the root; the
     * two arrays are never merged.
     */
    private static List<WeaponEffectRule> readWeaponEffects(JsonObject root, JsonObject weapon) {
        boolean enabled = readBoolean(root, weapon, "effects_enabled", false);
        if (!enabled) {
            return List.of();
        }
        JsonArray array = null;
        if (weapon.has("effects") && weapon.get("effects").isJsonArray()) {
            array = weapon.getAsJsonArray("effects");
        } else if (root.has("effects") && root.get("effects").isJsonArray()) {
            array = root.getAsJsonArray("effects");
        }
        if (array == null) {
            return List.of();
        }
        List<WeaponEffectRule> effects = new ArrayList<>();
        for (JsonElement element : array) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject json = element.getAsJsonObject();
            // Passing a new empty JsonObject as the child means only this effect's own 'enabled'
            // key is read, and it defaults to true.
            if (!readBoolean(json, new JsonObject(), "enabled", true)) {
                continue;
            }
            String effect = readString(json, "effect", readString(json, "status", readString(json, "type", ""))).trim().toLowerCase(Locale.ROOT);
            if (effect.isEmpty()) {
                continue;
            }
            // The target defaults to enemy. "self", "player" and "attacker" are folded into user,
            // and any other value drops the effect.
            String target = readString(json, "target", readString(json, "affects", "enemy")).trim().toLowerCase(Locale.ROOT);
            if (target.equals("self") || target.equals("player") || target.equals("attacker")) {
                target = "user";
            }
            if (!target.equals("enemy") && !target.equals("user")) {
                continue;
            }
            // Chances above 1 are read as percentages, so 25 becomes 0.25 while 0.25 stays as it
            // is.
            float chance = normalizeChance(readFloat(json, "chance", 1.0F));
            // Turns fall back through turns, duration_turns and duration to 2, and are floored at
            // 1.
            int turns = Math.max(1, readInt(json, "turns", readInt(json, "duration_turns", readInt(json, "duration", 2))));
            float amount = readFloat(json, "amount", readFloat(json, "value", readFloat(json, "multiplier", 0.0F)));
            String log = readString(json, "log", readString(json, "log_text", "")).trim();
            effects.add(new WeaponEffectRule(effect, target, chance, turns, amount, log));
        }
        // The returned list is unmodifiable.
        return List.copyOf(effects);
    }

    /**
     * Returns an empty object when the key is missing or is not an object, so callers can read
     * from the child without null checks.
     */
    private static JsonObject child(JsonObject json, String key) {
        return json.has(key) && json.get(key).isJsonObject() ? json.getAsJsonObject(key) : new JsonObject();
    }

    /**
     * A range object is preferred. Only when none exists in either place are the flat keys read,
     * in the order child flat, child alternate, root flat, root alternate. A range object without
     * 'min' yields the fallback even if flat keys are present.
     */
    private static int readRangeMin(JsonObject root, JsonObject child, String objectKey, String alternateObjectKey, String flatKey, String alternateFlatKey, int fallback) {
        JsonObject range = rangeObject(root, child, objectKey, alternateObjectKey);
        if (range != null) {
            return readInt(range, "min", fallback);
        }
        return readInt(child, flatKey, readInt(child, alternateFlatKey, readInt(root, flatKey, readInt(root, alternateFlatKey, fallback))));
    }

    private static int readRangeMax(JsonObject root, JsonObject child, String objectKey, String alternateObjectKey, String flatKey, String alternateFlatKey, int fallback) {
        JsonObject range = rangeObject(root, child, objectKey, alternateObjectKey);
        if (range != null) {
            return readInt(range, "max", fallback);
        }
        return readInt(child, flatKey, readInt(child, alternateFlatKey, readInt(root, flatKey, readInt(root, alternateFlatKey, fallback))));
    }

    /**
     * Keys in the weapon or armor child beat the root's, and within each object the primary key
     * beats the alternate.
     */
    private static JsonObject rangeObject(JsonObject root, JsonObject child, String objectKey, String alternateObjectKey) {
        if (child.has(objectKey) && child.get(objectKey).isJsonObject()) {
            return child.getAsJsonObject(objectKey);
        }
        if (child.has(alternateObjectKey) && child.get(alternateObjectKey).isJsonObject()) {
            return child.getAsJsonObject(alternateObjectKey);
        }
        if (root.has(objectKey) && root.get(objectKey).isJsonObject()) {
            return root.getAsJsonObject(objectKey);
        }
        if (root.has(alternateObjectKey) && root.get(alternateObjectKey).isJsonObject()) {
            return root.getAsJsonObject(alternateObjectKey);
        }
        return null;
    }

    /**
     * Null means the key is absent or not a primitive. A non-numeric string makes getAsFloat throw
     * NumberFormatException, which ends that file in forEachJson.
     */
    private static Float readOptionalFloat(JsonObject json, String key) {
        if (json.has(key) && json.get(key).isJsonPrimitive()) {
            return json.get(key).getAsFloat();
        }
        return null;
    }

    private static float readFloat(JsonObject json, String key, float fallback) {
        if (json.has(key) && json.get(key).isJsonPrimitive()) {
            return json.get(key).getAsFloat();
        }
        return fallback;
    }

    private static float readChance(JsonObject root, JsonObject child, String key, float fallback) {
        return readFloat(child, key, readFloat(root, key, fallback));
    }

    /**
     * The child is checked first. Gson's getAsBoolean parses a string primitive, so any text other
     * than "true" in some letter case reads as false.
     */
    private static boolean readBoolean(JsonObject root, JsonObject child, String key, boolean fallback) {
        if (child.has(key) && child.get(key).isJsonPrimitive()) {
            return child.get(key).getAsBoolean();
        }
        if (root.has(key) && root.get(key).isJsonPrimitive()) {
            return root.get(key).getAsBoolean();
        }
        return fallback;
    }

    private static int readInt(JsonObject json, String key, int fallback) {
        if (json.has(key) && json.get(key).isJsonPrimitive()) {
            return json.get(key).getAsInt();
        }
        return fallback;
    }

    private static String readString(JsonObject json, String key, String fallback) {
        if (json.has(key) && json.get(key).isJsonPrimitive()) {
            return json.get(key).getAsString();
        }
        return fallback;
    }

    /**
     * Numbers are used as given. Strings are read as hex after dropping a leading '#', "0x" or
     * "0X", so "#FF8800" gives 0xFF8800. Unparsable text returns the fallback instead of throwing.
     */
    private static int readColor(JsonObject json, String key, int fallback) {
        if (json.has(key) && json.get(key).isJsonPrimitive()) {
            JsonElement element = json.get(key);
            if (element.getAsJsonPrimitive().isNumber()) {
                return element.getAsInt();
            }
            String value = element.getAsString().trim();
            if (value.startsWith("#")) {
                value = value.substring(1);
            } else if (value.startsWith("0x") || value.startsWith("0X")) {
                value = value.substring(2);
            }
            try {
                return Integer.parseInt(value, 16);
            } catch (NumberFormatException ignored) {
                return fallback;
            }
        }
        return fallback;
    }

    /**
     * A missing or non-primitive tier gives an empty string. That matches no vanilla tier and no
     * custom tier, since blank custom ids are never stored.
     */
    private static String tierName(JsonObject json) {
        if (!json.has("tier") || !json.get("tier").isJsonPrimitive()) {
            return "";
        }
        return json.get("tier").getAsString().trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Matches enum constant names in any letter case; unknown names give null instead of throwing.
     */
    private static WeaponStats.Tier weaponTierFrom(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        try {
            return WeaponStats.Tier.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    private static ArmorStats.Tier armorTierFrom(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        try {
            return ArmorStats.Tier.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Picks the tier from the midpoint of the damage range: 13 or more is NETHERITE, 8 or more is
     * DIAMOND, 5 or more is IRON, and anything lower is WOOD. For example, 4 to 7 averages 5.5 and
     * maps to IRON.
     */
    private static WeaponStats.Tier closestFallbackTier(int minDamage, int maxDamage) {
        float average = (minDamage + maxDamage) / 2.0F;
        if (average >= 13.0F) {
            return WeaponStats.Tier.NETHERITE;
        }
        if (average >= 8.0F) {
            return WeaponStats.Tier.DIAMOND;
        }
        if (average >= 5.0F) {
            return WeaponStats.Tier.IRON;
        }
        return WeaponStats.Tier.WOOD;
    }

    /**
     * The switch has no default, so it must name every constant of the enum to compile.
     */
    private static TierDisplay weaponTierDisplay(WeaponStats.Tier tier) {
        if (tier == null) {
            return null;
        }
        return switch (tier) {
            case WOOD -> new TierDisplay("Wood", 0x9A6A3A);
            case IRON -> new TierDisplay("Iron", 0xC5CBD0);
            case DIAMOND -> new TierDisplay("Diamond", 0x66E6F0);
            case NETHERITE -> new TierDisplay("Netherite", 0x625761);
        };
    }

    private static TierDisplay armorTierDisplay(ArmorStats.Tier tier) {
        if (tier == null) {
            return null;
        }
        return switch (tier) {
            case LEATHER -> new TierDisplay("Leather", 0xA56A43);
            case CHAINMAIL -> new TierDisplay("Chainmail", 0xB4B9BE);
            case IRON -> new TierDisplay("Iron", 0xC5CBD0);
            case DIAMOND -> new TierDisplay("Diamond", 0x66E6F0);
            case NETHERITE -> new TierDisplay("Netherite", 0x625761);
        };
    }

    /**
     * Inclusive on both ends: min 3 and max 5 give 3 + nextInt(3), which is one of 3, 4 or 5. When
     * max is not above min, min is returned without a draw, which also keeps nextInt from getting
     * a zero or negative bound.
     */
    private static int randomBetween(Random random, int min, int max) {
        if (max <= min) {
            return min;
        }
        return min + random.nextInt(max - min + 1);
    }

    /**
     * Exactly 1.0 is kept as certainty rather than being read as 1 percent.
     */
    private static float normalizeChance(float value) {
        return clamp01(value > 1.0F ? value / 100.0F : value);
    }

    private static float clamp01(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    /**
     * Keeps the namespace and any leading '#', so tag keys still reach the '#' branch of findRule.
     */
    private static String normalizeItemKey(String key) {
        return key.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Ids that method_12829 accepts are reduced to their method_12832 form; text it rejects is
     * kept as is, lowercased.
     */
    private static String normalizeInspectKey(String key) {
        String value = key.trim().toLowerCase(Locale.ROOT);
        class_2960 id = class_2960.method_12829(value);
        return id == null ? value : id.method_12832();
    }

    /**
     * Applies the same reduction as normalizeInspectKey, here for theme and background keys.
     */
    private static String normalizeEntityKey(String key) {
        String value = key.trim().toLowerCase(Locale.ROOT);
        class_2960 id = class_2960.method_12829(value);
        return id == null ? value : id.method_12832();
    }

    /**
     * Colons also count as separators, so "mod:fire_sword" becomes "Mod Fire Sword"; only the
     * first letter of each part changes. Input with no non-empty parts, such as "__", is returned
     * unchanged.
     */
    private static String titleCase(String id) {
        String[] parts = id.replace(':', '_').split("_");
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part.isEmpty()) {
                continue;
            }
            if (!builder.isEmpty()) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return builder.isEmpty() ? id : builder.toString();
    }

    /**
     * Called from the static initializer and at the start of each reload.
     */
    private static void resetCustomTiers() {
        CUSTOM_WEAPON_TIERS.clear();
        CUSTOM_ARMOR_TIERS.clear();
    }

    public record InspectData(String speaker, List<String> lines) {
    }

    public record ThemeRule(String name, String sound, float volume, float pitch) {
    }

    public record BackgroundRule(String name, String texture, String fit, float alpha, int tint, float scrollX, float scrollY, int textureWidth, int textureHeight) {
    }

    public record TierDisplay(String name, int color) {
    }

    /**
     * Either tier may be null, but the loader never stores a rule with both null. A non-null
     * customTier takes precedence in every lookup.
     */
    public record WeaponRule(WeaponStats.Tier vanillaTier, CustomWeaponTier customTier) {
    }

    /**
     * The loader stores a rule only when at least one of the three fields is non-null. A
     * reductionPercent set here overrides the custom tier's.
     */
    public record ArmorRule(ArmorStats.Tier vanillaTier, CustomArmorTier customTier, Float reductionPercent) {
    }

    /**
     * As the loader builds it, each min is at most its max, both chances lie in 0..1, fallbackTier
     * is non-null and effects is unmodifiable.
     */
    public record CustomWeaponTier(TierDisplay display, int baseDamageMin, int baseDamageMax, int bonusMin, int bonusMax, float oddityChance, float elementChance, WeaponStats.Tier fallbackTier, Affinity element, List<WeaponEffectRule> effects) {
    }

    /**
     * As readWeaponEffects builds it, target is "enemy" or "user", chance lies in 0..1, and turns
     * is at least 1.
     */
    public record WeaponEffectRule(String effect, String target, float chance, int turns, float amount, String log) {
    }

    /**
     * reductionPercent is taken as written and defaults to 0.0.
     */
    public record CustomArmorTier(TierDisplay display, int bonusMin, int bonusMax, float reductionPercent) {
    }

    /**
     * Lets each loader pass a lambda that handles one parsed root object.
     */
    @FunctionalInterface
    private interface JsonConsumer {
        void accept(JsonObject json);
    }
}
