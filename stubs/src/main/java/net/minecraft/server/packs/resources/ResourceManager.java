// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.server.packs.resources;

import net.minecraft.resources.ResourceLocation;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

/** Finds resources; {@link #CLASSPATH} reads assets/&lt;namespace&gt;/&lt;path&gt; from the classpath. */
public interface ResourceManager {
    /**
     * The lookup asks only the class loader, so the first classpath entry holding the file wins;
     * the game's ResourceManager instead draws on the loaded resource packs in their priority
     * order.
     */
    ResourceManager CLASSPATH = location -> {
        String name = "assets/" + location.m_135827_() + "/" + location.m_135815_();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        URL url = (loader != null ? loader : ResourceManager.class.getClassLoader()).getResource(name);
        return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
    };

    /** getResource */
    Optional<Resource> m_213713_(ResourceLocation location);

    /**
     * Stand-in for the game's data packs: hands on every data/&lt;namespace&gt;/&lt;folder&gt;/&lt;path&gt;.json on
     * the classpath (directories and jars), parsed, as &lt;namespace&gt;:&lt;path&gt;, in path order.
     */
    static void readData(String folder, BiConsumer<ResourceLocation, JsonObject> reader) {
        try {
            // Each classpath root holding a data folder is walked separately, so an id present in
            // two roots reaches the reader twice; the game's data packs give each id once, from
            // the highest-priority pack.
            for (URL url : Collections.list(ResourceManager.class.getClassLoader().getResources("data"))) {
                URI uri = url.toURI();
                if (uri.getScheme().equals("jar")) {
                    try (FileSystem jar = FileSystems.newFileSystem(uri, Map.of())) {
                        readData(jar.getPath("/data"), folder, reader);
                    }
                } else {
                    readData(Path.of(uri), folder, reader);
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("cannot read data/*/" + folder, e);
        }
    }

    private static void readData(Path data, String folder, BiConsumer<ResourceLocation, JsonObject> reader) throws IOException {
        int depth = folder.split("/").length;
        try (Stream<Path> files = Files.walk(data)) {
            for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                Path relative = data.relativize(file);
                int names = relative.getNameCount();
                if (names < depth + 2 || !file.toString().endsWith(".json")
                        || !relative.subpath(1, depth + 1).toString().replace('\\', '/').equals(folder)) continue;
                String path = relative.subpath(depth + 1, names).toString().replace('\\', '/');
                try (Reader in = Files.newBufferedReader(file)) {
                    reader.accept(ResourceLocation.fromNamespaceAndPath(relative.getName(0).toString(),
                            path.substring(0, path.length() - ".json".length())), JsonParser.parseReader(in).getAsJsonObject());
                }
            }
        }
    }
}
