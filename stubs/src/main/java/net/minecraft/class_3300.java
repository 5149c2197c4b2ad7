package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * Stand-in for Minecraft's ResourceManager (intermediary class_3300) over one data pack folder:
 * data/&lt;namespace&gt;/&lt;path&gt; is the resource namespace:path. Prints how many it finds.
 */
public final class class_3300 {
    private final Path data;

    public class_3300(Path datapack) {
        this.data = datapack.resolve("data");
    }

    public Map<class_2960, class_3298> method_14488(String startingPath, Predicate<class_2960> allowed) {
        Map<class_2960, class_3298> found = new TreeMap<>(Comparator.comparing(class_2960::toString));
        try (Stream<Path> namespaces = Files.list(data)) {
            for (Path namespace : namespaces.toList()) {
                Path start = namespace.resolve(startingPath);
                if (!Files.isDirectory(start)) {
                    continue;
                }
                try (Stream<Path> files = Files.walk(start)) {
                    for (Path file : files.filter(Files::isRegularFile).toList()) {
                        String path = namespace.relativize(file).toString().replace('\\', '/');
                        class_2960 id = class_2960.method_12829(namespace.getFileName() + ":" + path);
                        if (id != null && allowed.test(id)) {
                            found.put(id, new class_3298(file));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Printing the count is an addition of this stub; Minecraft's findResources returns the
        // map without writing anything.
        System.out.println("resources " + startingPath + ": " + found.size());
        return found;
    }
}
