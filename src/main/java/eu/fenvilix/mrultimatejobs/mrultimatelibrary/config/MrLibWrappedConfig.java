package eu.fenvilix.mrultimatejobs.mrultimatelibrary.config;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * A view of a YAML document under one root path (for job files {@code MrUltimateJobs.Job}).
 * A path that is the root or starts with {@code root.} is used as written; any other path is read and
 * written under the root, so {@code "Name"} and {@code "MrUltimateJobs.Job.Name"} reach the same value.
 * Nothing is held here: every read and write goes to the wrapped document, and {@link #save(File)}
 * writes that whole document.
 */
public class MrLibWrappedConfig extends YamlConfiguration {

    private final String root;
    private final YamlConfiguration raw;

    public MrLibWrappedConfig(String root, YamlConfiguration raw) {
        // A null root or document becomes an empty one, so resolve and every read work without
        // null checks.
        this.root = root == null ? "" : root;
        this.raw = raw == null ? new YamlConfiguration() : raw;
    }

    /**
     * Example with root "MrUltimateJobs.Job": "Name" becomes "MrUltimateJobs.Job.Name", that full
     * path stays as it is, and null or "" gives the root itself. An empty root leaves every path
     * unchanged.
     */
    private String resolve(String path) {
        if (root.isEmpty()) return path;
        if (path == null || path.isEmpty()) return root;
        if (path.equals(root) || path.startsWith(root + ".")) return path;
        return root + "." + path;
    }

    @Override
    public Object get(String path, Object def) {
        return raw.get(resolve(path), def);
    }

    @Override
    public void set(String path, Object value) {
        raw.set(resolve(path), value);
    }

    /**
     * The keys under the root.
     */
    @Override
    public Set<String> getKeys(boolean deep) {
        // Keys are relative to the root. With no root section the set is empty and new, so
        // changing it leaves the document alone.
        if (root.isEmpty()) return raw.getKeys(deep);
        ConfigurationSection section = raw.getConfigurationSection(root);
        return section == null ? new LinkedHashSet<>() : section.getKeys(deep);
    }

    @Override
    public void save(File file) throws IOException {
        // Writes the whole wrapped document, including keys outside the root.
        raw.save(file);
    }
}
