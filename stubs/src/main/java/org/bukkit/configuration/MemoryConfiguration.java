// Stand-in for the Bukkit API type org.bukkit.configuration.MemoryConfiguration: only the members MrUltimateJobs needs.
package org.bukkit.configuration;

/** A configuration tree held in memory; the root of its sections. */
public class MemoryConfiguration extends MemorySection implements Configuration {
    public MemoryConfiguration() {
        super();
    }
}
