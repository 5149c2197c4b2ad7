/*
 * Initialises the mod and keeps clients in step with the rules in BridgeData. It registers a
 * client channel and a resource reload listener that rebuilds BridgeData. It then pushes six rule
 * maps to each player on join and to every listed player after a successful data pack reload. Each
 * map goes on the wire as an entry count followed by its entries. Each read method consumes fields
 * in exactly the order its matching write method produced them, so changing one side alone
 * misreads everything after that point. Optional values are written as a presence flag, followed
 * by the value only when the flag is true.
 */
package com.galtavel.soulboundbridge;

import com.pixelcite.turnbattle.Affinity;
import com.pixelcite.turnbattle.ArmorStats;
import com.pixelcite.turnbattle.Net121;
import com.pixelcite.turnbattle.WeaponStats;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3264;
import net.minecraft.class_3300;

/**
 * Initialisation runs once. All sync helpers are static, so the client can call the read methods
 * directly.
 */
public final class FilesSoulboundBridge implements ModInitializer {
    public static final String MOD_ID = "files_soulbound_bridge";
    /**
     * This one identifier both registers the channel and addresses every sync packet.
     */
    public static final class_2960 INSPECT_SYNC = class_2960.method_60655(MOD_ID, "inspect_sync");

    @Override
    public void onInitialize() {
        Net121.registerS2CChannel(INSPECT_SYNC);
        // On every reload, BridgeData.reload receives the resource manager. getFabricId gives the
        // listener a unique identifier.
        ResourceManagerHelper.get(class_3264.field_14190).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
            @Override
            public class_2960 getFabricId() {
                return class_2960.method_60655(MOD_ID, "server_data");
            }

            @Override
            public void method_14491(class_3300 manager) {
                BridgeData.reload(manager);
            }
        });

        // Joining players get the current rules right away.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> sendSyncData(handler.field_14140));
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.register((server, resourceManager, success) -> {
            // A failed reload sends nothing, so clients keep the data they last received.
            if (!success) {
                return;
            }
            for (class_3222 player : server.method_3760().method_14571()) {
                sendSyncData(player);
            }
        });
    }

    /**
     * Sends all six rule maps. Each call builds a fresh buffer for one player.
     */
    public static void sendSyncData(class_3222 player) {
        class_2540 buf = PacketByteBufs.create();
        // The argument order must match the parameter order of readSyncData on the receiving side.
        writeSyncData(
                buf,
                BridgeData.weaponRules(),
                BridgeData.armorRules(),
                BridgeData.blockInspectRules(),
                BridgeData.entityInspectRules(),
                BridgeData.themeRules(),
                BridgeData.backgroundRules()
        );
        Net121.sendToClient(player, INSPECT_SYNC, buf);
    }

    /**
     * Maps go out in the order weapons, armor, blocks, entities, themes, backgrounds. Blocks and
     * entities use the same inspect format, so only their position tells them apart.
     */
    public static void writeSyncData(class_2540 buf,
                                     Map<String, BridgeData.WeaponRule> weapons,
                                     Map<String, BridgeData.ArmorRule> armor,
                                     Map<String, BridgeData.InspectData> blocks,
                                     Map<String, BridgeData.InspectData> entities,
                                     Map<String, BridgeData.ThemeRule> themes,
                                     Map<String, BridgeData.BackgroundRule> backgrounds) {
        writeWeaponMap(buf, weapons);
        writeArmorMap(buf, armor);
        writeInspectMap(buf, blocks);
        writeInspectMap(buf, entities);
        writeThemeMap(buf, themes);
        writeBackgroundMap(buf, backgrounds);
    }

    /**
     * Entries are added with put, and the target maps are not cleared. Keys in the packet
     * overwrite existing ones, and keys absent from the packet stay in place.
     */
    public static void readSyncData(class_2540 buf,
                                    Map<String, BridgeData.WeaponRule> weapons,
                                    Map<String, BridgeData.ArmorRule> armor,
                                    Map<String, BridgeData.InspectData> blocks,
                                    Map<String, BridgeData.InspectData> entities,
                                    Map<String, BridgeData.ThemeRule> themes,
                                    Map<String, BridgeData.BackgroundRule> backgrounds) {
        readWeaponMap(buf, weapons);
        readArmorMap(buf, armor);
        readInspectMap(buf, blocks);
        readInspectMap(buf, entities);
        readThemeMap(buf, themes);
        readBackgroundMap(buf, backgrounds);
    }

    /**
     * Writes only the two inspect maps, so a buffer built here must be read with readInspectData,
     * not readSyncData.
     */
    public static void writeInspectData(class_2540 buf, Map<String, BridgeData.InspectData> blocks, Map<String, BridgeData.InspectData> entities) {
        writeInspectMap(buf, blocks);
        writeInspectMap(buf, entities);
    }

    public static void readInspectData(class_2540 buf, Map<String, BridgeData.InspectData> blocks, Map<String, BridgeData.InspectData> entities) {
        readInspectMap(buf, blocks);
        readInspectMap(buf, entities);
    }

    /**
     * Each entry is written as the key, the vanilla tier's enum name or an absence flag, and then
     * the custom tier block.
     */
    private static void writeWeaponMap(class_2540 buf, Map<String, BridgeData.WeaponRule> entries) {
        buf.method_10804(entries.size());
        for (Map.Entry<String, BridgeData.WeaponRule> entry : entries.entrySet()) {
            buf.method_10788(entry.getKey(), 256);
            BridgeData.WeaponRule rule = entry.getValue();
            writeNullableString(buf, rule.vanillaTier() == null ? null : rule.vanillaTier().name());
            writeCustomWeaponTier(buf, rule.customTier());
        }
    }

    private static void readWeaponMap(class_2540 buf, Map<String, BridgeData.WeaponRule> target) {
        int count = buf.method_10816();
        for (int i = 0; i < count; i++) {
            String key = buf.method_10800(256);
            String vanilla = readNullableString(buf);
            // Enum.valueOf throws IllegalArgumentException for a name the reader's
            // WeaponStats.Tier lacks, so both sides need the same constants.
            WeaponStats.Tier vanillaTier = vanilla == null ? null : WeaponStats.Tier.valueOf(vanilla);
            BridgeData.CustomWeaponTier customTier = readCustomWeaponTier(buf);
            target.put(key, new BridgeData.WeaponRule(vanillaTier, customTier));
        }
    }

    private static void writeArmorMap(class_2540 buf, Map<String, BridgeData.ArmorRule> entries) {
        buf.method_10804(entries.size());
        for (Map.Entry<String, BridgeData.ArmorRule> entry : entries.entrySet()) {
            buf.method_10788(entry.getKey(), 256);
            BridgeData.ArmorRule rule = entry.getValue();
            writeNullableString(buf, rule.vanillaTier() == null ? null : rule.vanillaTier().name());
            writeCustomArmorTier(buf, rule.customTier());
            // The flag records whether reductionPercent is non-null, and the float follows only
            // when it is. The reader mirrors this at the Float read below.
            buf.method_52964(rule.reductionPercent() != null);
            if (rule.reductionPercent() != null) {
                buf.method_52941(rule.reductionPercent());
            }
        }
    }

    private static void readArmorMap(class_2540 buf, Map<String, BridgeData.ArmorRule> target) {
        int count = buf.method_10816();
        for (int i = 0; i < count; i++) {
            String key = buf.method_10800(256);
            String vanilla = readNullableString(buf);
            ArmorStats.Tier vanillaTier = vanilla == null ? null : ArmorStats.Tier.valueOf(vanilla);
            BridgeData.CustomArmorTier customTier = readCustomArmorTier(buf);
            // Boxed so that a missing reduction stays null rather than 0.
            Float reduction = buf.readBoolean() ? buf.readFloat() : null;
            target.put(key, new BridgeData.ArmorRule(vanillaTier, customTier, reduction));
        }
    }

    /**
     * The layout is a presence flag, the display, four damage and bonus ints, two chance floats,
     * the fallback tier name, a nullable element, and then a count followed by six fields per
     * effect. The reader expects the same limit arguments: 64, 16 and 512 for the effect strings.
     */
    private static void writeCustomWeaponTier(class_2540 buf, BridgeData.CustomWeaponTier tier) {
        buf.method_52964(tier != null);
        if (tier == null) {
            return;
        }
        writeDisplay(buf, tier.display());
        buf.method_10804(tier.baseDamageMin());
        buf.method_10804(tier.baseDamageMax());
        buf.method_10804(tier.bonusMin());
        buf.method_10804(tier.bonusMax());
        buf.method_52941(tier.oddityChance());
        buf.method_52941(tier.elementChance());
        // Unlike element, fallbackTier has no presence flag, so it must be non-null here or name()
        // throws a NullPointerException.
        buf.method_10788(tier.fallbackTier().name(), 64);
        writeNullableString(buf, tier.element() == null ? null : tier.element().name());
        buf.method_10804(tier.effects().size());
        for (BridgeData.WeaponEffectRule effect : tier.effects()) {
            buf.method_10788(effect.effect(), 64);
            buf.method_10788(effect.target(), 16);
            buf.method_52941(effect.chance());
            buf.method_10804(effect.turns());
            buf.method_52941(effect.amount());
            buf.method_10788(effect.log(), 512);
        }
    }

    private static BridgeData.CustomWeaponTier readCustomWeaponTier(class_2540 buf) {
        if (!buf.readBoolean()) {
            return null;
        }
        BridgeData.TierDisplay display = readDisplay(buf);
        int baseMin = buf.method_10816();
        int baseMax = buf.method_10816();
        int bonusMin = buf.method_10816();
        int bonusMax = buf.method_10816();
        float oddityChance = buf.readFloat();
        float elementChance = buf.readFloat();
        WeaponStats.Tier fallback = WeaponStats.Tier.valueOf(buf.method_10800(64));
        String elementName = readNullableString(buf);
        Affinity element = elementName == null ? null : Affinity.valueOf(elementName);
        List<BridgeData.WeaponEffectRule> effects = new ArrayList<>();
        int effectCount = buf.method_10816();
        for (int i = 0; i < effectCount; i++) {
            String effect = buf.method_10800(64);
            String target = buf.method_10800(16);
            float chance = buf.readFloat();
            int turns = buf.method_10816();
            float amount = buf.readFloat();
            String log = buf.method_10800(512);
            effects.add(new BridgeData.WeaponEffectRule(effect, target, chance, turns, amount, log));
        }
        // List.copyOf makes the effect list unmodifiable before it is stored in the tier.
        return new BridgeData.CustomWeaponTier(display, baseMin, baseMax, bonusMin, bonusMax, oddityChance, elementChance, fallback, element, List.copyOf(effects));
    }

    private static void writeCustomArmorTier(class_2540 buf, BridgeData.CustomArmorTier tier) {
        buf.method_52964(tier != null);
        if (tier == null) {
            return;
        }
        writeDisplay(buf, tier.display());
        buf.method_10804(tier.bonusMin());
        buf.method_10804(tier.bonusMax());
        buf.method_52941(tier.reductionPercent());
    }

    /**
     * Mirrors writeCustomArmorTier: a flag, the display, two ints and the reduction float.
     */
    private static BridgeData.CustomArmorTier readCustomArmorTier(class_2540 buf) {
        if (!buf.readBoolean()) {
            return null;
        }
        BridgeData.TierDisplay display = readDisplay(buf);
        int bonusMin = buf.method_10816();
        int bonusMax = buf.method_10816();
        float reduction = buf.readFloat();
        return new BridgeData.CustomArmorTier(display, bonusMin, bonusMax, reduction);
    }

    /**
     * The name is written with limit 128 and then the colour int. readDisplay reads them back in
     * the same order.
     */
    private static void writeDisplay(class_2540 buf, BridgeData.TierDisplay display) {
        buf.method_10788(display.name(), 128);
        buf.method_10804(display.color());
    }

    private static BridgeData.TierDisplay readDisplay(class_2540 buf) {
        return new BridgeData.TierDisplay(buf.method_10800(128), buf.method_10816());
    }

    /**
     * The string's limit of 128 must match the one in readNullableString.
     */
    private static void writeNullableString(class_2540 buf, String value) {
        buf.method_52964(value != null);
        if (value != null) {
            buf.method_10788(value, 128);
        }
    }

    private static String readNullableString(class_2540 buf) {
        return buf.readBoolean() ? buf.method_10800(128) : null;
    }

    /**
     * Each entry is written as the key, name, sound, volume and pitch, the same sequence
     * readThemeMap consumes.
     */
    private static void writeThemeMap(class_2540 buf, Map<String, BridgeData.ThemeRule> entries) {
        buf.method_10804(entries.size());
        for (Map.Entry<String, BridgeData.ThemeRule> entry : entries.entrySet()) {
            buf.method_10788(entry.getKey(), 256);
            BridgeData.ThemeRule rule = entry.getValue();
            buf.method_10788(rule.name(), 128);
            buf.method_10788(rule.sound(), 256);
            buf.method_52941(rule.volume());
            buf.method_52941(rule.pitch());
        }
    }

    private static void readThemeMap(class_2540 buf, Map<String, BridgeData.ThemeRule> target) {
        int count = buf.method_10816();
        for (int i = 0; i < count; i++) {
            String key = buf.method_10800(256);
            String name = buf.method_10800(128);
            String sound = buf.method_10800(256);
            float volume = buf.readFloat();
            float pitch = buf.readFloat();
            target.put(key, new BridgeData.ThemeRule(name, sound, volume, pitch));
        }
    }

    /**
     * Nine fields follow each key in this fixed order. The string limits are 128, 256 and 32, and
     * readBackgroundMap uses the same limits and order.
     */
    private static void writeBackgroundMap(class_2540 buf, Map<String, BridgeData.BackgroundRule> entries) {
        buf.method_10804(entries.size());
        for (Map.Entry<String, BridgeData.BackgroundRule> entry : entries.entrySet()) {
            buf.method_10788(entry.getKey(), 256);
            BridgeData.BackgroundRule rule = entry.getValue();
            buf.method_10788(rule.name(), 128);
            buf.method_10788(rule.texture(), 256);
            buf.method_10788(rule.fit(), 32);
            buf.method_52941(rule.alpha());
            buf.method_10804(rule.tint());
            buf.method_52941(rule.scrollX());
            buf.method_52941(rule.scrollY());
            buf.method_10804(rule.textureWidth());
            buf.method_10804(rule.textureHeight());
        }
    }

    private static void readBackgroundMap(class_2540 buf, Map<String, BridgeData.BackgroundRule> target) {
        int count = buf.method_10816();
        for (int i = 0; i < count; i++) {
            String key = buf.method_10800(256);
            String name = buf.method_10800(128);
            String texture = buf.method_10800(256);
            String fit = buf.method_10800(32);
            float alpha = buf.readFloat();
            int tint = buf.method_10816();
            float scrollX = buf.readFloat();
            float scrollY = buf.readFloat();
            int textureWidth = buf.method_10816();
            int textureHeight = buf.method_10816();
            target.put(key, new BridgeData.BackgroundRule(name, texture, fit, alpha, tint, scrollX, scrollY, textureWidth, textureHeight));
        }
    }

    /**
     * Each entry is written as the key, the speaker, a line count and then each line with limit
     * 1024. An empty list writes a count of 0 and no lines.
     */
    private static void writeInspectMap(class_2540 buf, Map<String, BridgeData.InspectData> entries) {
        buf.method_10804(entries.size());
        for (Map.Entry<String, BridgeData.InspectData> entry : entries.entrySet()) {
            buf.method_10788(entry.getKey(), 256);
            BridgeData.InspectData data = entry.getValue();
            buf.method_10788(data.speaker(), 128);
            List<String> lines = data.lines();
            buf.method_10804(lines.size());
            for (String line : lines) {
                buf.method_10788(line, 1024);
            }
        }
    }

    private static void readInspectMap(class_2540 buf, Map<String, BridgeData.InspectData> target) {
        int count = buf.method_10816();
        for (int i = 0; i < count; i++) {
            String key = buf.method_10800(256);
            String speaker = buf.method_10800(128);
            int lineCount = buf.method_10816();
            ArrayList<String> lines = new ArrayList<>();
            for (int line = 0; line < lineCount; line++) {
                lines.add(buf.method_10800(1024));
            }
            // Copies the lines into an unmodifiable list, so later changes to the local ArrayList
            // cannot affect the stored data.
            target.put(key, new BridgeData.InspectData(speaker, List.copyOf(lines)));
        }
    }
}
