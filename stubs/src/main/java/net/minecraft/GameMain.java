package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pixelcite.turnbattle.ArmorStats;
import com.pixelcite.turnbattle.BattleData;
import com.pixelcite.turnbattle.BattleManager;
import com.pixelcite.turnbattle.BattleScreen;
import com.pixelcite.turnbattle.BattleState;
import com.pixelcite.turnbattle.InspectRegistry;
import com.pixelcite.turnbattle.MobLevelManager;
import com.pixelcite.turnbattle.ModTags;
import com.pixelcite.turnbattle.PartyScreen;
import com.pixelcite.turnbattle.TurnBattleMod;
import com.pixelcite.turnbattle.WeaponStats;
import com.pixelcite.turnbattle.mixin.ItemTooltipMixin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.server.MinecraftServer;

/**
 * Stand-in for the game: the client and its integrated server in one JVM, with the battle mod's
 * menus. Each typed command is one host event; the game prints what the host would show.
 */
public final class GameMain {
    private final Path datapack;
    private final MinecraftServer server = new MinecraftServer();
    private final class_3218 world = new class_3218();
    private final Random random = new Random();
    private class_3222 player;
    private BattleState battle;
    private BattleScreen screen;

    private GameMain(Path datapack) {
        this.datapack = datapack;
    }

    public static void run(Path datapack, BufferedReader commands) throws IOException {
        GameMain game = new GameMain(datapack);
        for (String line = commands.readLine(); line != null; line = commands.readLine()) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            System.out.println("> " + line.trim());
            try {
                game.command(words);
            } catch (IllegalArgumentException e) {
                System.out.println("error: " + e.getMessage());
            }
        }
        game.close();
    }

    private void command(String[] words) throws IOException {
        switch (words[0]) {
            case "reload" -> reload();
            case "join" -> join(arg(words, 1));
            case "item" -> item(new class_1799(item(arg(words, 1))));
            case "tooltip" -> tooltip(arg(words, 1));
            case "equip" -> equip(arg(words, 1), words);
            case "reveal" -> reveal();
            case "roll" -> roll();
            case "party" -> party();
            case "armor" -> System.out.println("armor factor: " + MobLevelManager.getArmorFactor(player()));
            case "battle" -> battle(words);
            case "bash" -> bash(words.length > 1 ? Integer.parseInt(words[1]) : 0);
            case "close" -> close();
            case "inspect" -> inspect(arg(words, 1), arg(words, 2));
            default -> throw new IllegalArgumentException("unknown command " + words[0]);
        }
    }

    private static String arg(String[] words, int index) {
        if (index >= words.length) {
            throw new IllegalArgumentException(words[0] + ": argument " + index + " is missing");
        }
        return words[index];
    }

    private static class_1792 item(String id) {
        class_2960 parsed = class_2960.method_12829(id);
        if (parsed == null) {
            throw new IllegalArgumentException("not an item id: " + id);
        }
        return class_7923.field_41178.method_10223(parsed);
    }

    private class_3222 player() {
        if (player == null) {
            throw new IllegalArgumentException("no player: join first");
        }
        return player;
    }

    private BattleData.PlayerProgress progress() {
        return BattleData.get(server).getOrCreate(player().method_5667());
    }

    /** Item tags, then the reload listeners, then END_DATA_PACK_RELOAD; a folder without data/ fails. */
    private void reload() throws IOException {
        class_3300 manager = new class_3300(datapack);
        boolean success = Files.isDirectory(datapack.resolve("data"));
        if (success) {
            Map<class_2960, Set<class_1792>> tags = new HashMap<>();
            for (Map.Entry<class_2960, class_3298> tag : manager.method_14488("tags/item", id -> id.method_12832().endsWith(".json")).entrySet()) {
                String path = tag.getKey().method_12832();
                Set<class_1792> items = new HashSet<>();
                try (Reader reader = new InputStreamReader(tag.getValue().method_14482(), StandardCharsets.UTF_8)) {
                    // Each value must be a plain item id. A #tag reference stops the reload with
                    // "not an item id", and an object entry fails in getAsString, while
                    // Minecraft's tag files accept both forms.
                    for (JsonElement value : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("values")) {
                        items.add(item(value.getAsString()));
                    }
                }
                tags.put(class_2960.method_60655(tag.getKey().namespace(), path.substring("tags/item/".length(), path.length() - ".json".length())), items);
            }
            class_7923.field_41178.setTags(tags);
            for (SimpleSynchronousResourceReloadListener listener : ResourceManagerHelper.get(class_3264.field_14190).listeners()) {
                listener.method_14491(manager);
            }
        }
        System.out.println(success ? "reload: data pack loaded" : "reload: failed, no data folder in " + datapack);
        for (ServerLifecycleEvents.EndDataPackReload listener : ServerLifecycleEvents.END_DATA_PACK_RELOAD.listeners()) {
            listener.endDataPackReload(server, manager, success);
        }
    }

    private void join(String name) {
        player = new class_3222(server, name);
        // A second join under the same name adds another entry with the same UUID and replaces the
        // current player, while Minecraft disconnects the player already logged in under that
        // UUID.
        server.method_3760().method_14571().add(player);
        System.out.println(name + " joined the game");
        for (ServerPlayConnectionEvents.Join listener : ServerPlayConnectionEvents.JOIN.listeners()) {
            // Passes null where Fabric always gives a packet sender, so a join listener that sends
            // packets through it fails here with a NullPointerException.
            listener.onPlayReady(new class_3244(player), null, server);
        }
    }

    private static void item(class_1799 stack) {
        System.out.println("weapon tier: " + WeaponStats.tierOf(stack) + ", armor tier: " + ArmorStats.tierOf(stack)
                + ", in weapons tag: " + stack.method_31573(ModTags.WEAPONS)
                + ", has attack damage: " + TurnBattleMod.hasAttackDamage(stack) + " (tooltip check: " + ItemTooltipMixin.hasAttackDamage(stack) + ")");
    }

    /** The tooltip of the equipped stack of that item, or of a new one. */
    private void tooltip(String id) {
        class_1792 item = item(id);
        List<class_1799> stacks = new ArrayList<>();
        if (player != null) {
            stacks.add(progress().equippedWeapon);
            stacks.add(progress().partyEquippedWeapon);
            stacks.addAll(progress().equippedArmor);
        }
        class_1799 stack = stacks.stream().filter(s -> s != null && s.method_7909() == item).findFirst().orElse(new class_1799(item));
        for (class_2561 line : stack.method_7950(new class_1792.class_9635(), player, new class_1836())) {
            System.out.println("  " + line.getString());
        }
    }

    private void equip(String slot, String[] words) {
        BattleData.PlayerProgress progress = progress();
        switch (slot) {
            case "weapon" -> progress.equippedWeapon = new class_1799(item(arg(words, 2)));
            case "party" -> progress.partyEquippedWeapon = new class_1799(item(arg(words, 2)));
            case "armor" -> {
                progress.equippedArmor.clear();
                for (int i = 2; i < words.length; i++) {
                    progress.equippedArmor.add(new class_1799(item(words[i])));
                }
            }
            default -> throw new IllegalArgumentException("equip weapon|party|armor <id>...");
        }
        System.out.println("equipped " + slot);
    }

    private class_1799 weapon() {
        class_1799 weapon = progress().equippedWeapon;
        if (weapon == null) {
            throw new IllegalArgumentException("no weapon equipped");
        }
        return weapon;
    }

    private void reveal() {
        boolean revealed = WeaponStats.revealStats(weapon(), random);
        System.out.println("reveal: " + (revealed ? "rolled " : "not rolled ") + WeaponStats.fromStack(weapon()));
    }

    /** The equip menu's roll: tierOf then generate for the weapon, rollStats for each armor piece. */
    private void roll() {
        class_1799 weapon = progress().equippedWeapon;
        if (weapon != null && WeaponStats.fromStack(weapon) == null) {
            WeaponStats.Tier tier = WeaponStats.tierOf(weapon);
            if (tier != null) {
                WeaponStats.generate(random, tier).applyToStack(weapon);
            }
        }
        System.out.println("weapon stats: " + (weapon == null ? null : WeaponStats.fromStack(weapon)));
        for (class_1799 piece : progress().equippedArmor) {
            ArmorStats.rollStats(piece, random);
            System.out.println(piece.method_7964().getString() + " stats: " + ArmorStats.fromStack(piece));
        }
    }

    private void party() {
        PartyScreen party = new PartyScreen();
        class_332 g = new class_332();
        int y = 20;
        for (class_1799 piece : progress().equippedArmor) {
            party.renderArmorCard(g, 20, y, 200, piece, ArmorStats.fromStack(piece), 0, 0);
            y += 40;
        }
        class_1799 weapon = progress().equippedWeapon;
        if (weapon != null) {
            party.renderWeaponCard(g, 20, y + 10, 200, weapon, WeaponStats.fromStack(weapon), 0, 0);
        }
    }

    /** Opens a battle screen against type[:maxHp] enemies, the first the primary: init, then one background frame. */
    private void battle(String[] words) {
        arg(words, 1);
        close();
        battle = new BattleState();
        battle.playerUuid = player().method_5667();
        battle.participantNames.put(battle.playerUuid, player.method_5477().getString());
        List<BattleScreen.EnemyInfo> enemies = new ArrayList<>();
        for (int i = 1; i < words.length; i++) {
            String[] enemy = words[i].split(":(?=[0-9.]+$)");
            enemies.add(new BattleScreen.EnemyInfo(enemy[0], enemy.length > 1 ? Float.parseFloat(enemy[1]) : 20.0F));
            class_2960 type = class_2960.method_12829(enemy[0]);
            battle.enemyNames.put(i - 1, type == null ? enemy[0] : class_1799.displayName(type));
            if (i > 1) {
                battle.extraEnemyIds.add(i - 1);
            }
        }
        battle.entityName = battle.enemyNames.get(0);
        screen = new BattleScreen(enemies.get(0).typeKey(), enemies.get(0).maxHp(), enemies.subList(1, enemies.size()));
        System.out.println("battle screen opened");
        screen.method_25426();
        screen.renderBattleBg(new class_332());
    }

    private void bash(int target) {
        if (battle == null) {
            throw new IllegalArgumentException("no battle: battle first");
        }
        String log = BattleManager.doBash(player(), player.method_5667(), battle, 0, target, world, null, 1.0F, 1);
        System.out.println(log);
        System.out.println("effects: " + battle);
    }

    private void close() {
        if (screen != null) {
            screen.method_25432();
            System.out.println("battle screen closed");
        }
        screen = null;
        battle = null;
    }

    private static void inspect(String kind, String id) {
        InspectRegistry.Entry entry = switch (kind) {
            case "block" -> InspectRegistry.forBlock(id);
            case "entity" -> InspectRegistry.forEntity(id);
            default -> throw new IllegalArgumentException("inspect block|entity <id>");
        };
        if (entry == null) {
            System.out.println("nothing to inspect");
            return;
        }
        for (String line : entry.lines()) {
            System.out.println(entry.speaker() + ": " + line);
        }
    }
}
