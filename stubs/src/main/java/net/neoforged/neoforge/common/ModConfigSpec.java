// Stand-in for NeoForge's ModConfigSpec: typed config values with defaults and ranges, read from and saved to a TOML file.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    public List<ConfigValue<?>> getValues() {
        return values;
    }

    /**
     * Reads only [section] headers and key = value lines, cutting # comments off unquoted values;
     * NeoForge parses full TOML through its config library.
     */
    public void load(Path file) {
        this.file = file;
        Map<String, String> raw = new HashMap<>();
        if (Files.exists(file)) {
            String section = "";
            try {
                for (String line : Files.readAllLines(file)) {
                    line = line.strip();
                    int eq = line.indexOf('=');
                    if (line.startsWith("[")) section = line.substring(1, line.indexOf(']')).strip() + ".";
                    else if (!line.startsWith("#") && eq > 0) {
                        String value = line.substring(eq + 1).strip();
                        if (!value.startsWith("\"") && value.contains("#")) value = value.substring(0, value.indexOf('#')).strip();
                        raw.put(section + unquote(line.substring(0, eq).strip()), value);
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        for (ConfigValue<?> value : values) value.load(raw.get(value.getPath()));
        save();
    }

    public void save() {
        if (file == null) throw new IllegalStateException("Cannot save config value without assigned Config object present");
        StringBuilder out = new StringBuilder();
        String section = "";
        for (ConfigValue<?> value : values) {
            int dot = value.path.lastIndexOf('.');
            String current = dot < 0 ? "" : value.path.substring(0, dot);
            if (!current.equals(section)) out.append(out.isEmpty() ? "" : "\n").append('[').append(current).append("]\n");
            section = current;
            String indent = current.isEmpty() ? "" : "\t";
            for (String comment : value.comments) out.append(indent).append('#').append(comment).append('\n');
            out.append(indent).append(value.path.substring(dot + 1)).append(" = ").append(value.write()).append('\n');
        }
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.writeString(file, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String unquote(String text) {
        return text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"") ? text.substring(1, text.length() - 1) : text;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> path = new ArrayList<>();
        private final List<String> comments = new ArrayList<>();

        public Builder comment(String comment) {
            comments.add(comment);
            return this;
        }

        public Builder push(String section) {
            path.addAll(Arrays.asList(section.split("\\.")));
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String name, V defaultValue) {
            Class<V> type = defaultValue.getDeclaringClass();
            String allowed = Arrays.stream(type.getEnumConstants()).map(Enum::name).collect(Collectors.joining(", "));
            return add(new EnumValue<>(key(name), defaultValue, "Allowed Values: " + allowed,
                    raw -> Enum.valueOf(type, unquote(raw)), value -> "\"" + value.name() + "\""));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(key(name), defaultValue, "Range: " + min + " ~ " + max, raw -> {
                double value = Double.parseDouble(raw);
                return value >= min && value <= max ? value : null;
            }));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(key(name), defaultValue, "Range: " + min + " ~ " + max, raw -> {
                int value = Integer.parseInt(raw);
                return value >= min && value <= max ? value : null;
            }));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }

        private String key(String name) {
            return path.isEmpty() ? name : String.join(".", path) + "." + name;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            ConfigValue<?> added = value;
            added.comments.addAll(comments);
            added.comments.add(added.range);
            comments.clear();
            values.add(added);
            return value;
        }
    }

    public static class ConfigValue<T> {
        private final String path;
        private final T defaultValue;
        private final String range;
        private final Function<String, T> parser;
        private final Function<T, String> writer;
        private final List<String> comments = new ArrayList<>();
        private T value;

        ConfigValue(String path, T defaultValue, String range, Function<String, T> parser, Function<T, String> writer) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.range = range;
            this.parser = parser;
            this.writer = writer;
            this.value = defaultValue;
        }

        /**
         * Returns the default until load runs, unlike NeoForge, which throws IllegalStateException
         * when a value is read before its config is loaded.
         */
        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        public String getPath() {
            return path;
        }

        void load(String raw) {
            T parsed = null;
            try {
                if (raw != null) parsed = parser.apply(raw);
            } catch (IllegalArgumentException e) {
                parsed = null;
            }
            value = parsed == null ? defaultValue : parsed;
        }

        String write() {
            return writer.apply(value);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int defaultValue, String range, Function<String, Integer> parser) {
            super(path, defaultValue, range, parser, String::valueOf);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, double defaultValue, String range, Function<String, Double> parser) {
            super(path, defaultValue, range, parser, String::valueOf);
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(String path, T defaultValue, String range, Function<String, T> parser, Function<T, String> writer) {
            super(path, defaultValue, range, parser, writer);
        }
    }
}
