// Stand-in for the Paper API type org.bukkit.event.Listener: a marker for classes holding @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}
