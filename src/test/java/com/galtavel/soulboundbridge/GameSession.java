package com.galtavel.soulboundbridge;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.launch.Launcher;

/** Test helper: plays typed commands in the stand-in game as the stand-in loader starts it, and writes data packs. */
final class GameSession {
    private GameSession() {
    }

    static List<String> play(Path datapack, String... commands) {
        return capture(() -> Launcher.run(datapack, new BufferedReader(new StringReader(String.join("\n", commands)))));
    }

    /** The lines printed while the action runs. */
    static List<String> capture(Action action) {
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            System.setOut(original);
        }
        return out.toString(StandardCharsets.UTF_8).lines().toList();
    }

    /** Writes data/test/files_soulbound_bridge/KIND/NAME.json; single quotes in the JSON stand for double quotes. */
    static void rule(Path datapack, String kind, String name, String json) throws IOException {
        write(datapack, "data/test/files_soulbound_bridge/" + kind + "/" + name + ".json", json);
    }

    static void write(Path datapack, String path, String json) throws IOException {
        Path file = datapack.resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, json.replace('\'', '"'));
    }

    interface Action {
        void run() throws Exception;
    }
}
