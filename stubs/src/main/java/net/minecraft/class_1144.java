package net.minecraft;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for Minecraft's SoundManager (intermediary class_1144): prints what it plays and stops. */
public final class class_1144 {
    private final Set<class_1113> playing = new HashSet<>();

    public void method_4873(class_1113 sound) {
        playing.add(sound);
        System.out.println("sound play " + sound);
    }

    public void method_4870(class_1113 sound) {
        if (playing.remove(sound)) {
            System.out.println("sound stop " + sound);
        }
    }

    public boolean method_4877(class_1113 sound) {
        return playing.contains(sound);
    }

    /** Stops the sounds of a category (the mod passes no id, so every sound of it). */
    public void method_4875(class_2960 id, class_3419 category) {
        playing.removeIf(sound -> sound instanceof class_1109 positioned && positioned.category == category);
        System.out.println("sound stop category " + category);
    }
}
