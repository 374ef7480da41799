// Stand-in for the Bukkit API type org.bukkit.configuration.file.YamlConfiguration: only the members MrUltimateJobs (and its MrLibWrappedConfig) calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

/** A configuration in YAML, read and written by SnakeYAML (block style, 2-space indent, unicode kept). */
public class YamlConfiguration extends FileConfiguration {

    public YamlConfiguration() {
        super();
    }

    private static Yaml newYaml() {
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dump.setIndent(2);
        dump.setAllowUnicode(true);
        dump.setWidth(Integer.MAX_VALUE); // no folding of long strings
        LoaderOptions load = new LoaderOptions();
        load.setMaxAliasesForCollections(Integer.MAX_VALUE);
        load.setCodePointLimit(Integer.MAX_VALUE);
        return new Yaml(new SafeConstructor(load), new Representer(dump), dump, load);
    }

    /** The whole tree as YAML; an empty configuration gives "". */
    @Override
    public String saveToString() {
        Map<String, Object> values = toPlain(this);
        if (values.isEmpty()) return "";
        return newYaml().dump(values);
    }

    private static Map<String, Object> toPlain(ConfigurationSection section) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : section.getValues(false).entrySet()) {
            out.put(e.getKey(), plain(e.getValue()));
        }
        return out;
    }

    private static Object plain(Object value) {
        if (value instanceof ConfigurationSection s) return toPlain(s);
        if (value instanceof List<?> list) {
            List<Object> out = new ArrayList<>(list.size());
            for (Object o : list) out.add(plain(o));
            return out;
        }
        if (value instanceof Map<?, ?> map) {
            Map<Object, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : map.entrySet()) out.put(e.getKey(), plain(e.getValue()));
            return out;
        }
        return value;
    }

    /** Replaces every value with those of the YAML text; blank text gives an empty configuration. */
    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        if (contents == null) throw new IllegalArgumentException("Contents cannot be null");
        Object input;
        try {
            input = newYaml().load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e.getMessage(), e);
        } catch (ClassCastException e) {
            throw new InvalidConfigurationException("Top level is not a Map.");
        }
        if (input != null && !(input instanceof Map)) {
            throw new InvalidConfigurationException("Top level is not a Map.");
        }
        for (String key : new ArrayList<>(super.getKeys(false))) super.set(key, null);
        if (input != null) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) input).entrySet()) {
                if (e.getKey() != null) super.set(String.valueOf(e.getKey()), e.getValue());
            }
        }
    }

    /** Loads a file; a missing file gives an empty configuration, an unreadable or bad one too (reported on stderr). */
    public static YamlConfiguration loadConfiguration(File file) {
        if (file == null) throw new IllegalArgumentException("File cannot be null");
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException ignored) {
            // as Bukkit: a file that does not exist is just an empty configuration
        } catch (IOException | InvalidConfigurationException e) {
            System.err.println("[SEVERE] Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }

    /** Loads a reader's text; an unreadable or bad text gives an empty configuration (reported on stderr). */
    public static YamlConfiguration loadConfiguration(Reader reader) {
        if (reader == null) throw new IllegalArgumentException("Reader cannot be null");
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException e) {
            System.err.println("[SEVERE] Cannot load configuration from stream: " + e.getMessage());
        }
        return config;
    }
}
