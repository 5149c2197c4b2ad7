/*
 * Registers a client receiver for the INSPECT_SYNC packet. The receiver decodes the payload into
 * six fresh maps and then hands them to BridgeData.replaceSyncedData. If readSyncData throws
 * partway, the replace step is never reached, so a half-read packet never becomes the live data.
 */
package com.galtavel.soulboundbridge;

import com.pixelcite.turnbattle.Net121;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;

public final class FilesSoulboundBridgeClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        Net121.registerClientReceiver(FilesSoulboundBridge.INSPECT_SYNC, (client, handler, buf, response) -> {
            Map<String, BridgeData.WeaponRule> weapons = new HashMap<>();
            Map<String, BridgeData.ArmorRule> armor = new HashMap<>();
            Map<String, BridgeData.InspectData> blocks = new HashMap<>();
            Map<String, BridgeData.InspectData> entities = new HashMap<>();
            Map<String, BridgeData.ThemeRule> themes = new HashMap<>();
            Map<String, BridgeData.BackgroundRule> backgrounds = new HashMap<>();
            FilesSoulboundBridge.readSyncData(buf, weapons, armor, blocks, entities, themes, backgrounds);
            // The swap is deferred through client.execute, so the shared rule tables change on the
            // client thread rather than inside the packet callback.
            client.execute(() -> BridgeData.replaceSyncedData(weapons, armor, blocks, entities, themes, backgrounds));
        });
    }
}
