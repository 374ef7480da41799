// Stand-in for the Bukkit API type org.bukkit.configuration.MemoryConfiguration: only the members MrUltimateJobs needs.
package org.bukkit.configuration;

/** A configuration tree held in memory; the root of its sections. */
public class MemoryConfiguration extends MemorySection implements Configuration {
    private Configuration defaults;

    public MemoryConfiguration() {
        super();
    }

    @Override
    public void setDefaults(Configuration defaults) {
        this.defaults = defaults;
    }

    @Override
    public Configuration getDefaults() {
        return defaults;
    }
}
