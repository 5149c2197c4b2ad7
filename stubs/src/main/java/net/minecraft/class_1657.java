package net.minecraft;

/** Stand-in for Minecraft's PlayerEntity (intermediary class_1657). */
public class class_1657 {
}
