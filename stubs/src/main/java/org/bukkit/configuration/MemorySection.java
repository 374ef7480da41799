// Stand-in for the Bukkit API type org.bukkit.configuration.MemorySection: only the members MrUltimateJobs (and its MrLibWrappedConfig) calls.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A section kept in a LinkedHashMap (file order is kept). Every typed getter reads through
 * {@link #get(String, Object)}, so a subclass that re-maps paths only has to override the getters it wants.
 */
public class MemorySection implements ConfigurationSection {
    private final Map<String, Object> map = new LinkedHashMap<>();

    // ---- tree -------------------------------------------------------------------------------------------------

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        collectKeys(keys, "", deep);
        return keys;
    }

    private void collectKeys(Set<String> out, String prefix, boolean deep) {
        for (Map.Entry<String, Object> e : map.entrySet()) {
            String key = prefix + e.getKey();
            out.add(key);
            if (deep && e.getValue() instanceof MemorySection child) {
                child.collectKeys(out, key + ".", true);
            }
        }
    }

    /** This section's own keys and values: the stand-in only reads them with deep = false. */
    @Override
    public Map<String, Object> getValues(boolean deep) {
        return new LinkedHashMap<>(map);
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    // ---- raw access -------------------------------------------------------------------------------------------

    @Override
    public Object get(String path) {
        return get(path, null);
    }

    /**
     * No defaults here: Bukkit's get(path) falls back to the root's default values.
     */
    @Override
    public Object get(String path, Object def) {
        if (path == null) throw new IllegalArgumentException("Path cannot be null");
        if (path.isEmpty()) return this;
        MemorySection section = this;
        String[] keys = path.split("\\.", -1);
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = section.map.get(keys[i]);
            if (!(next instanceof MemorySection child)) return def;
            section = child;
        }
        Object value = section.map.get(keys[keys.length - 1]);
        return value == null ? def : value;
    }

    @Override
    public void set(String path, Object value) {
        if (path == null || path.isEmpty()) throw new IllegalArgumentException("Cannot set to an empty path");
        put(path, value);
    }

    /** set() without dispatch: null removes, a Map or a section becomes a new section, anything else is kept as is. */
    private void put(String path, Object value) {
        String[] keys = path.split("\\.", -1);
        MemorySection section = sectionAt(keys, value != null);
        if (section == null) return; // removing under a path that does not exist
        String key = keys[keys.length - 1];
        if (value == null) {
            section.map.remove(key);
        } else if (value instanceof Map<?, ?> || value instanceof ConfigurationSection) {
            Map<?, ?> entries = new LinkedHashMap<>(value instanceof ConfigurationSection other
                    ? other.getValues(false) : (Map<?, ?>) value); // copied first: the value may hold this very spot
            MemorySection child = new MemorySection();
            section.map.put(key, child);
            for (Map.Entry<?, ?> e : entries.entrySet()) {
                if (e.getKey() != null) child.put(String.valueOf(e.getKey()), e.getValue());
            }
        } else {
            section.map.put(key, value);
        }
    }

    /** The section holding the last key of {@code keys}; with {@code create}, missing or non-section steps become sections. */
    private MemorySection sectionAt(String[] keys, boolean create) {
        MemorySection section = this;
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = section.map.get(keys[i]);
            if (next instanceof MemorySection child) {
                section = child;
            } else if (create) {
                MemorySection child = new MemorySection();
                section.map.put(keys[i], child);
                section = child;
            } else {
                return null;
            }
        }
        return section;
    }

    private static boolean isPrimitiveWrapper(Object o) {
        return o instanceof Number || o instanceof Boolean || o instanceof Character;
    }

    // ---- typed getters ----------------------------------------------------------------------------------------

    @Override
    public String getString(String path) {
        return getString(path, null);
    }

    /**
     * Bukkit returns toString() of any non-null value; here a list or section gives def.
     */
    @Override
    public String getString(String path, String def) {
        Object val = get(path, def);
        return (val instanceof String || isPrimitiveWrapper(val)) ? String.valueOf(val) : def;
    }

    @Override
    public boolean isString(String path) {
        return get(path) instanceof String;
    }

    @Override
    public int getInt(String path) {
        return getInt(path, 0);
    }

    @Override
    public int getInt(String path, int def) {
        return get(path, def) instanceof Number n ? n.intValue() : def;
    }

    @Override
    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean b ? b : def;
    }

    @Override
    public double getDouble(String path) {
        return getDouble(path, 0.0);
    }

    @Override
    public double getDouble(String path, double def) {
        return get(path, def) instanceof Number n ? n.doubleValue() : def;
    }

    @Override
    public long getLong(String path, long def) {
        return get(path, def) instanceof Number n ? n.longValue() : def;
    }

    @Override
    public boolean isList(String path) {
        return get(path) instanceof List;
    }

    /** The list at {@code path} as text: strings and numbers/booleans kept (as text), anything else skipped; missing → empty. */
    @Override
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (!(get(path) instanceof List<?> list)) return result;
        for (Object o : list) {
            if (o instanceof String || isPrimitiveWrapper(o)) result.add(String.valueOf(o));
        }
        return result;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path, null) instanceof ConfigurationSection s ? s : null;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }
}
