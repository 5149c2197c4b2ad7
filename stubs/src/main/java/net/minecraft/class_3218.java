package net.minecraft;

/** Stand-in for Minecraft's ServerWorld (intermediary class_3218). */
public final class class_3218 {
}
