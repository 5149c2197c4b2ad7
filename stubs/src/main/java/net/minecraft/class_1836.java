package net.minecraft;

/** Stand-in for Minecraft's TooltipType (intermediary class_1836). */
public final class class_1836 {
}
