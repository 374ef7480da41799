// Stand-in for the Paper API type org.bukkit.Keyed: only the members MrUltimateJobs calls.
package org.bukkit;

public interface Keyed {
    NamespacedKey getKey();
}
