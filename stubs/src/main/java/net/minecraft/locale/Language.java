// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/**
 * Translations. The default instance holds every assets/&lt;namespace&gt;/lang/en_us.json found on the
 * classpath (none means every key renders as itself).
 */
public abstract class Language {
    private static volatile Language instance;

    /** getInstance */
    public static Language m_128107_() {
        Language current = instance;
        if (current == null) {
            synchronized (Language.class) {
                if (instance == null) {
                    // Reads every namespace's en_us.json on the classpath, whereas vanilla's
                    // default instance reads only the minecraft one.
                    instance = fromMap(loadClasspath("en_us"));
                }
                current = instance;
            }
        }
        return current;
    }

    /** A language backed by a key-to-text map. */
    private static Language fromMap(Map<String, String> entries) {
        Map<String, String> copy = Map.copyOf(entries);
        return new Language() {
            @Override
            public String m_118919_(String key, String fallback) {
                return copy.getOrDefault(key, fallback);
            }

            @Override
            public boolean m_6722_(String key) {
                return copy.containsKey(key);
            }
        };
    }

    /** getOrDefault(key, fallback) */
    public abstract String m_118919_(String key, String fallback);

    /** has */
    public abstract boolean m_6722_(String key);

    /** getOrDefault(key): the key itself when missing */
    public String m_6834_(String key) {
        return m_118919_(key, key);
    }

    /** getVisualOrder */
    public FormattedCharSequence m_5536_(FormattedText text) {
        // Flattens the text to one string in the empty style, unlike vanilla, which keeps each
        // part's own style.
        return FormattedCharSequence.m_13714_(text.getString(), Style.f_131099_);
    }

    /** Reads assets/&lt;namespace&gt;/lang/&lt;code&gt;.json from every classpath root (directories and jars). */
    private static Map<String, String> loadClasspath(String code) {
        Map<String, String> entries = new HashMap<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = Language.class.getClassLoader();
        }
        try {
            Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                for (String namespace : namespaces(root)) {
                    URL file = loader.getResource("assets/" + namespace + "/lang/" + code + ".json");
                    if (file != null) {
                        try (InputStream input = file.openStream()) {
                            read(input, entries);
                        }
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            // An unreadable language file leaves its keys untranslated.
        }
        return entries;
    }

    private static TreeSet<String> namespaces(URL root) throws IOException {
        TreeSet<String> names = new TreeSet<>();
        if ("file".equals(root.getProtocol())) {
            try (Stream<Path> children = Files.list(Paths.get(java.net.URI.create(root.toString())))) {
                children.filter(Files::isDirectory).forEach(child -> names.add(child.getFileName().toString()));
            }
        } else {
            URLConnection connection = root.openConnection();
            if (connection instanceof JarURLConnection jar) {
                JarFile file = jar.getJarFile();
                Enumeration<JarEntry> entries = file.entries();
                while (entries.hasMoreElements()) {
                    String name = entries.nextElement().getName();
                    if (name.startsWith("assets/") && name.indexOf('/', 7) > 7) {
                        names.add(name.substring(7, name.indexOf('/', 7)));
                    }
                }
            }
        }
        return names;
    }

    private static void read(InputStream input, Map<String, String> entries) {
        try (Reader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
            JsonElement json = JsonParser.parseReader(reader);
            if (json instanceof JsonObject object) {
                object.entrySet().forEach(entry -> {
                    if (entry.getValue().isJsonPrimitive()) {
                        entries.put(entry.getKey(), entry.getValue().getAsString());
                    }
                });
            }
        } catch (IOException | RuntimeException e) {
            // Skipped.
        }
    }
}
