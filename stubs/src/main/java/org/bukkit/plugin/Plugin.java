// Stand-in for the Paper API type org.bukkit.plugin.Plugin: only the members MrUltimateJobs calls.
package org.bukkit.plugin;

public interface Plugin {
    PluginDescriptionFile getDescription();

    boolean isEnabled();

    void onLoad();

    String getName();
}
