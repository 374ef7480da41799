// Stand-in for the Paper API type org.bukkit.metadata.MetadataValue: only the members MrUltimateJobs calls.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {

    String asString();

    Plugin getOwningPlugin();

}
