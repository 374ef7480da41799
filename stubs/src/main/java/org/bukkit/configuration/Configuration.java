// Stand-in for the Bukkit API type org.bukkit.configuration.Configuration: only the members MrUltimateJobs needs.
package org.bukkit.configuration;

/** The root section of a configuration tree. */
public interface Configuration extends ConfigurationSection {
}
