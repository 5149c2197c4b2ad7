package net.minecraft;

/** Stand-in for Minecraft's DrawContext (intermediary class_332): prints each draw call instead of drawing. */
public final class class_332 {
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        System.out.printf("draw fill %d,%d to %d,%d color %08X%n", x1, y1, x2, y2, color);
    }

    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        System.out.printf("draw texture %s at %d,%d size %dx%d uv %s,%s region %dx%d of %dx%d%n", texture, x, y, width, height, u, v, regionWidth, regionHeight, textureWidth, textureHeight);
    }

    /**
     * Ignores renderer and shadow, which Minecraft uses to draw the glyphs and a drop shadow.
     */
    public void method_51439(class_327 renderer, class_2561 text, int x, int y, int color, boolean shadow) {
        System.out.printf("draw text \"%s\" at %d,%d color %06X%n", text.getString(), x, y, color);
    }
}
