package net.minecraft;

import java.util.Random;

/** Stand-in for Minecraft's SoundInstance (intermediary class_1113). */
public interface class_1113 {
    static Random method_43221() {
        return new Random();
    }

    /** Stand-in for SoundInstance.AttenuationType. */
    enum class_1114 {
        /** NONE */
        field_5478
    }
}
