package com.pixelcite.turnbattle;

import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

/** Stand-in for the battle mod's item tags: turnbattle:weapons, filled by the data pack. */
public final class ModTags {
    public static final class_6862<class_1792> WEAPONS = class_6862.method_40092(class_7924.field_41197, class_2960.method_60655("turnbattle", "weapons"));

    private ModTags() {
    }
}
