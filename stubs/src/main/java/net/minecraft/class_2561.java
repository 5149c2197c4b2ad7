package net.minecraft;

/** Stand-in for Minecraft's Text (intermediary class_2561): plain text, shown by getString. */
public interface class_2561 {
    static class_5250 method_43470(String text) {
        return new class_5250(text);
    }

    String getString();
}
