package net.minecraft;

import java.util.regex.Pattern;

/** Stand-in for Minecraft's Identifier (intermediary class_2960): a namespace and a path. */
public record class_2960(String namespace, String path) {
    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9_.-]+");
    private static final Pattern PATH = Pattern.compile("[a-z0-9_./-]+");

    public static class_2960 method_60655(String namespace, String path) {
        class_2960 id = of(namespace, path);
        if (id == null) {
            throw new IllegalArgumentException("Invalid identifier: " + namespace + ":" + path);
        }
        return id;
    }

    /** Parses "namespace:path" ("path" alone is in minecraft); null when it is not a valid id. */
    public static class_2960 method_12829(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? of("minecraft", id) : of(id.substring(0, colon), id.substring(colon + 1));
    }

    private static class_2960 of(String namespace, String path) {
        return NAMESPACE.matcher(namespace).matches() && PATH.matcher(path).matches() ? new class_2960(namespace, path) : null;
    }

    public String method_12832() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
