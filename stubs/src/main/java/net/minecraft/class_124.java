package net.minecraft;

/** Stand-in for Minecraft's Formatting (intermediary class_124): the constants the mod uses. */
public enum class_124 {
    /** YELLOW */
    field_1054,
    /** ITALIC */
    field_1056,
    /** RED */
    field_1061,
    /** DARK_GRAY */
    field_1063,
    /** BOLD */
    field_1067,
    /** WHITE */
    field_1068,
    /** AQUA */
    field_1075,
    /** LIGHT_PURPLE */
    field_1076,
    /** GRAY */
    field_1080
}
