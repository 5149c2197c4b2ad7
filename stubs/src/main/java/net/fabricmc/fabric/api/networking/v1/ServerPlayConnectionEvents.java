package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

/** Stand-in for Fabric API's ServerPlayConnectionEvents: only a player's join. */
public final class ServerPlayConnectionEvents {
    public static final Event<Join> JOIN = new Event<>();

    private ServerPlayConnectionEvents() {
    }

    @FunctionalInterface
    public interface Join {
        /** The sender is Fabric's packet sender, which nothing here uses. */
        void onPlayReady(class_3244 handler, Object sender, MinecraftServer server);
    }
}
