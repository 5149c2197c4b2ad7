package net.minecraft;

import java.util.Locale;
import java.util.Random;

/** Stand-in for Minecraft's PositionedSoundInstance (intermediary class_1109): what a sound is, not where. */
public final class class_1109 implements class_1113 {
    private final class_2960 id;
    final class_3419 category;
    private final float volume;
    private final float pitch;
    private final boolean repeat;

    /**
     * Drops the random, repeat delay, attenuation and position, which Minecraft's sound instance
     * keeps.
     */
    public class_1109(class_2960 id, class_3419 category, float volume, float pitch, Random random, boolean repeat, int repeatDelay, class_1113.class_1114 attenuation, double x, double y, double z, boolean relative) {
        this.id = id;
        this.category = category;
        this.volume = volume;
        this.pitch = pitch;
        this.repeat = repeat;
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "%s volume %.2f pitch %.2f%s", id, volume, pitch, repeat ? " looping" : "");
    }
}
