// Stand-in for the Paper API type org.bukkit.persistence.PersistentDataContainer: only the members MrUltimateJobs calls.
package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    /** Containers come from {@link org.bukkit.inventory.meta.ItemMeta#getPersistentDataContainer()}. */
    public PersistentDataContainer() {
    }

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        if (key == null || type == null || value == null) {
            throw new IllegalArgumentException("The key, type and value must not be null");
        }
        // The value is kept as given; Bukkit stores type.toPrimitive(value) and rebuilds the value
        // on get.
        values.put(key, value);
    }

    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return type.getComplexType().isInstance(values.get(key));
    }

    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object v = values.get(key);
        if (v == null) {
            return null;
        }
        if (!type.getComplexType().isInstance(v)) {
            throw new IllegalArgumentException("The found tag instance (" + v.getClass().getSimpleName()
                    + ") cannot store " + type.getPrimitiveType().getSimpleName());
        }
        return type.getComplexType().cast(v);
    }

    /** Stand-in only: true when nothing is stored. */
    public boolean isEmpty() {
        return values.isEmpty();
    }

    /** Stand-in only: an independent copy (item metas are copied on get and set). */
    public PersistentDataContainer copy() {
        PersistentDataContainer c = new PersistentDataContainer();
        c.values.putAll(values);
        return c;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PersistentDataContainer o && values.equals(o.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
