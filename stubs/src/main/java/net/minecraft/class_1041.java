package net.minecraft;

/** Stand-in for Minecraft's Window (intermediary class_1041): a fixed 800x600 scaled size. */
public final class class_1041 {
    public int method_4486() {
        return 800;
    }

    public int method_4502() {
        return 600;
    }
}
