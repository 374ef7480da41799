// Stand-in for the Bukkit API type org.bukkit.configuration.ConfigurationSection: only the members MrUltimateJobs (and its MrLibWrappedConfig) calls.
package org.bukkit.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** A node of a configuration tree; paths are keys joined by '.'. */
public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);

    Map<String, Object> getValues(boolean deep);

    boolean contains(String path);

    Object get(String path);

    Object get(String path, Object def);

    void set(String path, Object value);

    String getString(String path);

    String getString(String path, String def);

    boolean isString(String path);

    int getInt(String path);

    int getInt(String path, int def);

    boolean getBoolean(String path);

    boolean getBoolean(String path, boolean def);

    double getDouble(String path);

    double getDouble(String path, double def);

    long getLong(String path, long def);

    boolean isList(String path);

    List<String> getStringList(String path);

    ConfigurationSection getConfigurationSection(String path);

    boolean isConfigurationSection(String path);
}
