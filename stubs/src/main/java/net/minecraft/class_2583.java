package net.minecraft;

/** Stand-in for Minecraft's Style (intermediary class_2583): only a colour, null when unset. */
public record class_2583(Integer color) {
    public static final class_2583 field_24360 = new class_2583(null);

    public class_2583 method_36139(int rgb) {
        return new class_2583(rgb);
    }

    public class_2583 method_27703(class_5251 color) {
        return new class_2583(color.rgb());
    }
}
