// Stand-in for the Paper API type org.bukkit.NamespacedKey: only the members MrUltimateJobs calls.
package org.bukkit;

import java.util.Locale;
import java.util.Objects;
import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    public static final String MINECRAFT = "minecraft";

    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
        check();
    }

    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey(MINECRAFT, key);
    }

    private void check() {
        // A null namespace or key fails here with NullPointerException; Bukkit reports the same
        // case as IllegalArgumentException.
        if (!namespace.matches("[a-z0-9._-]+")) {
            throw new IllegalArgumentException("Invalid namespace. Must be [a-z0-9._-]: " + namespace);
        }
        if (!key.matches("[a-z0-9/._-]+")) {
            throw new IllegalArgumentException("Invalid key. Must be [a-z0-9/._-]: " + key);
        }
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof NamespacedKey o && namespace.equals(o.namespace) && key.equals(o.key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, key);
    }
}
