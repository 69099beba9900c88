// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * A config spec: values with paths, defaults, ranges and comments. Its values only answer once
 * the host has loaded the spec from its file (a SERVER config when a world starts); the file is a
 * small TOML (sections, key = value, # comments), written back with defaults and corrections.
 */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<String, String[]> sectionComments;
    private Path file;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<String, String[]> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    public boolean isLoaded() {
        return file != null;
    }

    /**
     * The host's side: reads the file (missing or invalid entries take their default), then
     * writes it back as Forge does.
     */
    public void load(Path file) {
        Map<String, String> read = new HashMap<>();
        if (Files.exists(file)) {
            try {
                String section = "";
                for (String raw : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                    String line = raw.strip();
                    if (line.isEmpty() || line.startsWith("#")) continue;
                    if (line.startsWith("[") && line.endsWith("]")) {
                        section = line.substring(1, line.length() - 1).strip() + ".";
                    } else if (line.contains("=")) {
                        int eq = line.indexOf('=');
                        // The whole text after the '=' becomes the value, so an entry written as
                        // key = 5 # note fails to parse and falls back to its default, whereas the
                        // TOML reader Forge uses drops such a trailing comment.
                        read.put(section + line.substring(0, eq).strip(), line.substring(eq + 1).strip());
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        for (ConfigValue<?> value : values) {
            value.accept(read.get(value.key()));
        }
        this.file = file;
        save();
    }

    /** Writes every value (with its comments) to the loaded file. */
    public void save() {
        if (file == null) throw new IllegalStateException("Cannot save config before it is loaded.");
        Map<String, List<ConfigValue<?>>> sections = new LinkedHashMap<>();
        sections.put("", new ArrayList<>());
        for (ConfigValue<?> value : values) {
            String parent = String.join(".", value.path.subList(0, value.path.size() - 1));
            sections.computeIfAbsent(parent, key -> new ArrayList<>()).add(value);
        }
        StringBuilder out = new StringBuilder();
        sections.forEach((section, entries) -> {
            int depth = section.isEmpty() ? 0 : section.split("\\.").length;
            if (depth > 0) {
                String indent = "\t".repeat(depth - 1);
                out.append('\n');
                comment(out, indent, sectionComments.get(section));
                out.append(indent).append('[').append(section).append("]\n");
            }
            for (ConfigValue<?> value : entries) {
                String indent = "\t".repeat(depth);
                comment(out, indent, value.comment);
                out.append(indent).append(value.path.get(value.path.size() - 1)).append(" = ").append(value.value).append('\n');
            }
        });
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.writeString(file, out.toString().stripLeading(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void comment(StringBuilder out, String indent, String[] lines) {
        if (lines == null) return;
        for (String line : lines) out.append(indent).append('#').append(line).append('\n');
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<String, String[]> sectionComments = new LinkedHashMap<>();
        private String[] comment;

        public Builder comment(String... comment) {
            this.comment = comment;
            return this;
        }

        /** Translation keys only name entries in the game's config screens. */
        public Builder translation(String key) {
            // The key is ignored in this stub, while Forge's builder attaches it to the next value
            // defined.
            return this;
        }

        public Builder push(String path) {
            currentPath.add(path);
            if (comment != null) sectionComments.put(String.join(".", currentPath), comment);
            comment = null;
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) throw new IllegalArgumentException("Attempted to pop past the root of the config");
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path(path), defaultValue, comment));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path(path), defaultValue, min, max, comment));
        }

        public ForgeConfigSpec build() {
            if (!currentPath.isEmpty()) throw new IllegalStateException("Config section left open: " + currentPath);
            return attach(new ForgeConfigSpec(List.copyOf(values), Map.copyOf(sectionComments)));
        }

        private ForgeConfigSpec attach(ForgeConfigSpec spec) {
            for (ConfigValue<?> value : values) value.spec = spec;
            return spec;
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(currentPath);
            path.add(name);
            return List.copyOf(path);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String[] comment;
        private final Function<String, T> parse;
        private final Predicate<T> valid;
        private ForgeConfigSpec spec;
        private T value;

        ConfigValue(List<String> path, T defaultValue, String[] comment, Function<String, T> parse, Predicate<T> valid) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.parse = parse;
            this.valid = valid;
            this.value = defaultValue;
        }

        private String key() {
            return String.join(".", path);
        }

        private void accept(String text) {
            T parsed = null;
            if (text != null) {
                try {
                    parsed = parse.apply(text);
                } catch (RuntimeException e) {
                    parsed = null;
                }
            }
            value = parsed != null && valid.test(parsed) ? parsed : defaultValue;
        }

        /** Throws until the spec is loaded, as Forge's does. */
        @Override
        public T get() {
            if (spec == null || !spec.isLoaded()) throw new IllegalStateException("Cannot get config value before config is loaded.");
            return value;
        }

        public void set(T value) {
            if (spec == null || !spec.isLoaded()) throw new IllegalStateException("Cannot set config value before config is loaded.");
            this.value = value;
        }

        public void save() {
            spec.save();
        }

        public T getDefault() {
            return defaultValue;
        }

        public List<String> getPath() {
            return path;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String[] comment) {
            super(path, defaultValue, comment, text -> switch (text) {
                case "true" -> true;
                case "false" -> false;
                default -> null;
            }, value -> true);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max, String[] comment) {
            super(path, defaultValue, rangeComment(comment, min, max), Integer::valueOf, value -> value >= min && value <= max);
        }

        private static String[] rangeComment(String[] comment, int min, int max) {
            List<String> lines = new ArrayList<>(comment == null ? List.of() : List.of(comment));
            lines.add("Range: " + (max == Integer.MAX_VALUE ? "> " + min : min + " ~ " + max));
            return lines.toArray(String[]::new);
        }
    }
}
