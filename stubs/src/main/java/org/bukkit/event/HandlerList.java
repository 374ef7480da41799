// Stand-in for the Paper API type org.bukkit.event.HandlerList: dispatch is by reflection (standin.EventBus).
package org.bukkit.event;

public class HandlerList {
    /**
     * Holds no listeners, unlike Bukkit's, which registers them.
     */
    public HandlerList() {
    }
}
