package com.galtavel.soulboundbridge;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pixelcite.turnbattle.Affinity;
import com.pixelcite.turnbattle.ArmorStats;
import com.pixelcite.turnbattle.WeaponStats;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2540;

import org.junit.jupiter.api.Test;

/** The packet layouts: what is written is what is read, map by map. */
class SyncDataTest {
    private static final BridgeData.TierDisplay STORM = new BridgeData.TierDisplay("Storm", 0x3366FF);

    @Test
    void syncDataRoundTrip() {
        Map<String, BridgeData.WeaponRule> weapons = Map.of(
                "minecraft:stick", new BridgeData.WeaponRule(WeaponStats.Tier.IRON, null),
                "#test:blades", new BridgeData.WeaponRule(null, new BridgeData.CustomWeaponTier(STORM, 3, 7, 1, 2, 0.1F, 1.0F, WeaponStats.Tier.DIAMOND, Affinity.FIRE,
                        List.of(new BridgeData.WeaponEffectRule("burn", "enemy", 0.5F, 3, 0.0F, "{enemy} burns"), new BridgeData.WeaponEffectRule("shield", "user", 1.0F, 2, 0.3F, "")))),
                "trident", new BridgeData.WeaponRule(null, new BridgeData.CustomWeaponTier(STORM, 1, 1, 0, 0, 0.0F, 0.2F, WeaponStats.Tier.WOOD, null, List.of())));
        Map<String, BridgeData.ArmorRule> armor = Map.of(
                "minecraft:iron_boots", new BridgeData.ArmorRule(ArmorStats.Tier.IRON, null, null),
                "turtle_helmet", new BridgeData.ArmorRule(null, new BridgeData.CustomArmorTier(STORM, 1, 3, 20.0F), 12.5F));
        Map<String, BridgeData.InspectData> blocks = Map.of("chest", new BridgeData.InspectData("Sage", List.of("Old wood.", "Dusty.")));
        Map<String, BridgeData.InspectData> entities = Map.of("creeper", new BridgeData.InspectData("", List.of("Run.")));
        Map<String, BridgeData.ThemeRule> themes = Map.of("blaze", new BridgeData.ThemeRule("Boss", "test:music.boss", 0.8F, 1.2F));
        Map<String, BridgeData.BackgroundRule> backgrounds = Map.of("minecraft:blaze", new BridgeData.BackgroundRule("Nether", "test:bg.png", "tile", 0.5F, 0xFF8000, 30.0F, -10.0F, 64, 32));

        class_2540 buf = PacketByteBufs.create();
        FilesSoulboundBridge.writeSyncData(buf, weapons, armor, blocks, entities, themes, backgrounds);
        Map<String, BridgeData.WeaponRule> readWeapons = new HashMap<>();
        Map<String, BridgeData.ArmorRule> readArmor = new HashMap<>();
        Map<String, BridgeData.InspectData> readBlocks = new HashMap<>();
        Map<String, BridgeData.InspectData> readEntities = new HashMap<>();
        Map<String, BridgeData.ThemeRule> readThemes = new HashMap<>();
        Map<String, BridgeData.BackgroundRule> readBackgrounds = new HashMap<>();
        FilesSoulboundBridge.readSyncData(buf, readWeapons, readArmor, readBlocks, readEntities, readThemes, readBackgrounds);

        assertEquals(weapons, readWeapons);
        assertEquals(armor, readArmor);
        assertEquals(blocks, readBlocks);
        assertEquals(entities, readEntities);
        assertEquals(themes, readThemes);
        assertEquals(backgrounds, readBackgrounds);
        assertEquals(0, buf.readableBytes());
    }

    @Test
    void j14InspectOnlyPacketReplacesOnlyTheInspectRules() {
        BridgeData.replaceSyncedData(Map.of(), Map.of(), Map.of(), Map.of(),
                Map.of("blaze", new BridgeData.ThemeRule("Boss", "test:music.boss", 1.0F, 1.0F)), Map.of());
        class_2540 buf = PacketByteBufs.create();
        FilesSoulboundBridge.writeInspectData(buf, Map.of("chest", new BridgeData.InspectData("Sage", List.of("Old wood."))),
                Map.of("Minecraft:Creeper", new BridgeData.InspectData("Scout", List.of("Run.", "Now."))));
        Map<String, BridgeData.InspectData> blocks = new HashMap<>();
        Map<String, BridgeData.InspectData> entities = new HashMap<>();
        FilesSoulboundBridge.readInspectData(buf, blocks, entities);
        BridgeData.replaceInspectRules(blocks, entities);

        assertEquals("Sage", BridgeData.inspectBlock("minecraft:chest").speaker());
        assertArrayEquals(new String[] {"Run.", "Now."}, BridgeData.inspectEntity("Minecraft:Creeper").lines());
        assertNull(BridgeData.inspectBlock("minecraft:barrel"));
        assertEquals("Boss", BridgeData.themeFor("minecraft:blaze").name());
    }
}
