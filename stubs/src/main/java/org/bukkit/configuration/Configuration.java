// Stand-in for the Bukkit API type org.bukkit.configuration.Configuration: only the members MrUltimateJobs needs.
package org.bukkit.configuration;

/** The root section of a configuration tree, which may carry a second configuration of defaults. */
public interface Configuration extends ConfigurationSection {
    void setDefaults(Configuration defaults);

    Configuration getDefaults();
}
