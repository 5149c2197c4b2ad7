package net.minecraft;

/** Stand-in for Minecraft's Screen (intermediary class_437): init and removed. */
public abstract class class_437 {
    public void method_25426() {
    }

    public void method_25432() {
    }
}
