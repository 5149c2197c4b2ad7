package com.pixelcite.turnbattle;

import java.util.Map;

/** Stand-in for the battle mod's inspect texts: one built-in block and one built-in entity. */
public final class InspectRegistry {
    private static final Map<String, Entry> BLOCKS = Map.of("minecraft:chest", new Entry("Narrator", new String[] {"A wooden chest."}));
    private static final Map<String, Entry> ENTITIES = Map.of("minecraft:zombie", new Entry("Narrator", new String[] {"It groans."}));

    private InspectRegistry() {
    }

    public record Entry(String speaker, String[] lines) {
    }

    public static Entry forBlock(String blockId) {
        return BLOCKS.get(blockId);
    }

    public static Entry forEntity(String entityType) {
        return ENTITIES.get(entityType);
    }
}
