package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/** Stand-in for Minecraft's ServerPlayerEntity (intermediary class_3222), with an offline-mode UUID. */
public final class class_3222 extends class_1657 {
    private final MinecraftServer server;
    private final String name;
    private final UUID uuid;

    public class_3222(MinecraftServer server, String name) {
        this.server = server;
        this.name = name;
        // Always the offline-mode UUID, while an online-mode server uses the account's UUID.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public MinecraftServer method_5682() {
        return server;
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }
}
