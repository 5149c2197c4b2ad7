package com.mojang.blaze3d.systems;

/** Stand-in for Minecraft's RenderSystem: prints the shader colour instead of setting it. */
public final class RenderSystem {
    private RenderSystem() {
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        System.out.printf("draw shader color %.2f %.2f %.2f alpha %.2f%n", red, green, blue, alpha);
    }
}
