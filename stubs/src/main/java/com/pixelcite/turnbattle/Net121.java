package com.pixelcite.turnbattle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;

/**
 * Stand-in for the battle mod's networking helper. One JVM plays server and client, so sending
 * hands the buffer to the client's receiver, then prints the packet's channel, player and size.
 */
public final class Net121 {
    private static final Set<class_2960> CHANNELS = new HashSet<>();
    private static final Map<class_2960, ClientReceiver> RECEIVERS = new HashMap<>();

    private Net121() {
    }

    public static void registerS2CChannel(class_2960 id) {
        CHANNELS.add(id);
    }

    public static void registerClientReceiver(class_2960 id, ClientReceiver receiver) {
        RECEIVERS.put(id, receiver);
    }

    public static void sendToClient(class_3222 player, class_2960 id, class_2540 buf) {
        if (!CHANNELS.contains(id)) {
            throw new IllegalStateException("Channel " + id + " is not registered");
        }
        int size = buf.readableBytes();
        ClientReceiver receiver = RECEIVERS.get(id);
        if (receiver != null) {
            receiver.receive(class_310.method_1551(), null, buf, null);
        }
        System.out.println("packet " + id + " -> " + player.method_5477().getString() + ": " + size + " bytes, " + buf.readableBytes() + " left unread");
    }

    @FunctionalInterface
    public interface ClientReceiver {
        /** The handler and response sender are the client's, which nothing here uses. */
        void receive(class_310 client, Object handler, class_2540 buf, Object responseSender);
    }
}
