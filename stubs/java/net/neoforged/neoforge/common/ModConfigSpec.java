// Stand-in for NeoForge's ModConfigSpec: settings kept in a TOML file by night-config.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.ConfigSpec;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class ModConfigSpec {
    static {
        Config.setInsertionOrderPreserved(true);
    }

    private final ConfigSpec spec = new ConfigSpec();
    private final Map<List<String>, String> comments = new LinkedHashMap<>();
    private CommentedConfig values;

    // A missing, mistyped or out-of-range setting takes its default, and the file is written again.
    public void load(Path file) {
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        CommentedFileConfig config = CommentedFileConfig.builder(file).sync().preserveInsertionOrder().onFileNotFound(FileNotFoundAction.READ_NOTHING).build();
        config.load();
        if (spec.correct(config) > 0) {
            comments.forEach(config::setComment);
            config.save();
        }
        values = config;
    }

    public static class Builder {
        private final ModConfigSpec built = new ModConfigSpec();
        private final List<String> path = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            at(name);
            path.add(name);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            List<String> at = at(name);
            built.spec.define(at, defaultValue);
            return new BooleanValue(built, at);
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            List<String> at = at(name);
            built.spec.defineInRange(at, defaultValue, min, max);
            return new IntValue(built, at);
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            List<String> at = at(name);
            built.spec.defineInRange(at, defaultValue, min, max);
            return new DoubleValue(built, at);
        }

        /**
         * The newElement supplier is ignored here, whereas NeoForge uses it to add entries in its
         * config screen.
         */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue, Supplier<T> newElement, Predicate<Object> elementValidator) {
            List<String> at = at(name);
            built.spec.defineList(at, defaultValue, elementValidator);
            return new ConfigValue<>(built, at);
        }

        public ModConfigSpec build() { return built; }

        private List<String> at(String name) {
            List<String> at = new ArrayList<>(path);
            at.add(name);
            if (comment != null) built.comments.put(at, comment);
            comment = null;
            return at;
        }
    }

    public static class ConfigValue<T> {
        final ModConfigSpec spec;
        final List<String> path;

        ConfigValue(ModConfigSpec spec, List<String> path) {
            this.spec = spec;
            this.path = path;
        }

        /**
         * Reading before load fails on the null values here, whereas NeoForge throws an
         * IllegalStateException saying the config is not loaded.
         */
        public T get() { return spec.values.get(path); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(ModConfigSpec spec, List<String> path) { super(spec, path); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(ModConfigSpec spec, List<String> path) { super(spec, path); }
    }

    // A whole number in the file is read as a double, as NeoForge does.
    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(ModConfigSpec spec, List<String> path) { super(spec, path); }

        @Override
        public Double get() { return spec.values.<Number>get(path).doubleValue(); }
    }
}
