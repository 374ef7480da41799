// Stand-in for the Paper API type org.bukkit.event.EventPriority: handler order, LOWEST runs first.
package org.bukkit.event;

public enum EventPriority {
    /**
     * Bukkit also has LOW and HIGHEST; they are absent here.
     */
    LOWEST, NORMAL, HIGH, MONITOR
}
