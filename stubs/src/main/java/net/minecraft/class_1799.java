package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Minecraft's ItemStack (intermediary class_1799): one item and its data components. */
public final class class_1799 {
    private final class_1792 item;
    /** Stands in for the stack's data components; the battle mod keeps rolled stats here. */
    public final Map<String, Object> components = new HashMap<>();

    public class_1799(class_1792 item) {
        this.item = item;
    }

    public class_1792 method_7909() {
        return item;
    }

    public boolean method_7960() {
        return item.id.method_12832().equals("air");
    }

    public boolean method_31573(class_6862<class_1792> tag) {
        return class_7923.field_41178.isIn(item, tag);
    }

    public class_2561 method_7964() {
        return class_2561.method_43470(displayName(item.id));
    }

    /** The tooltip: the item's name; mods add their lines to the returned list. */
    public List<class_2561> method_7950(class_1792.class_9635 context, class_1657 player, class_1836 type) {
        List<class_2561> lines = new ArrayList<>();
        lines.add(method_7964());
        return lines;
    }

    /** "diamond_sword" reads "Diamond Sword". */
    public static String displayName(class_2960 id) {
        StringBuilder name = new StringBuilder();
        for (String word : id.method_12832().split("_")) {
            if (!word.isEmpty()) {
                name.append(name.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        return name.toString();
    }
}
