package net.minecraft;

/** Stand-in for Minecraft's ResourceType (intermediary class_3264). */
public enum class_3264 {
    /** SERVER_DATA: data packs. */
    field_14190
}
