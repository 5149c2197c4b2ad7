package com.pixelcite.turnbattle;

/** Stand-in for the battle mod's elements: a name and a colour each. */
public enum Affinity {
    FIRE("Fire", 0xFF5522),
    ICE("Ice", 0x88DDFF),
    THUNDER("Thunder", 0xFFEE44),
    EARTH("Earth", 0x99773A);

    public final String displayName;
    public final int color;

    Affinity(String displayName, int color) {
        this.displayName = displayName;
        this.color = color;
    }
}
