package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Minecraft's item registry (intermediary class_7922): every valid id names an item,
 * made on first use, and the item tags are the ones the data pack loaded last.
 */
public final class class_7922 {
    private final Map<class_2960, class_1792> items = new HashMap<>();
    private Map<class_2960, Set<class_1792>> tags = Map.of();

    public class_2960 method_10221(class_1792 item) {
        return item.id;
    }

    public class_1792 method_10223(class_2960 id) {
        return items.computeIfAbsent(id, class_1792::new);
    }

    public void setTags(Map<class_2960, Set<class_1792>> tags) {
        this.tags = tags;
    }

    boolean isIn(class_1792 item, class_6862<class_1792> tag) {
        return tags.getOrDefault(tag.id(), Set.of()).contains(item);
    }
}
