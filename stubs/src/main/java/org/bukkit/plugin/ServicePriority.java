// Stand-in for the Paper API type org.bukkit.plugin.ServicePriority: order among providers of one service.
package org.bukkit.plugin;

public enum ServicePriority {
    Normal
}
