package com.pixelcite.turnbattle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.class_1799;
import net.minecraft.server.MinecraftServer;

/** Stand-in for the battle mod's saved data: each player's equipped pieces, per server. */
public final class BattleData {
    private static final Map<MinecraftServer, BattleData> BY_SERVER = new WeakHashMap<>();
    private final Map<UUID, PlayerProgress> players = new HashMap<>();

    public static BattleData get(MinecraftServer server) {
        return BY_SERVER.computeIfAbsent(server, s -> new BattleData());
    }

    public PlayerProgress getOrCreate(UUID player) {
        return players.computeIfAbsent(player, id -> new PlayerProgress());
    }

    public static final class PlayerProgress {
        public class_1799 equippedWeapon;
        public class_1799 partyEquippedWeapon;
        public final List<class_1799> equippedArmor = new ArrayList<>();
    }
}
