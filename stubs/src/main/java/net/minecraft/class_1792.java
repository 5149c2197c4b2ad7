package net.minecraft;

/** Stand-in for Minecraft's Item (intermediary class_1792); the item registry makes one per id. */
public final class class_1792 {
    final class_2960 id;

    class_1792(class_2960 id) {
        this.id = id;
    }

    /** Stand-in for Item.TooltipContext. */
    public static final class class_9635 {
    }
}
