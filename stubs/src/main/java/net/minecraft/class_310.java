package net.minecraft;

/** Stand-in for Minecraft's MinecraftClient (intermediary class_310); one client, on the game's thread. */
public final class class_310 {
    private static final class_310 INSTANCE = new class_310();
    public final class_327 field_1772 = new class_327();
    private final class_1144 soundManager = new class_1144();
    private final class_1041 window = new class_1041();

    public static class_310 method_1551() {
        return INSTANCE;
    }

    /** Runs the task on the client thread, which is the caller's here. */
    public void execute(Runnable task) {
        task.run();
    }

    public class_1144 method_1483() {
        return soundManager;
    }

    public class_1041 method_22683() {
        return window;
    }
}
