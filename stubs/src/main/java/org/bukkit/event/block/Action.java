// Stand-in for the Paper API type org.bukkit.event.block.Action: only the members MrUltimateJobs calls.
package org.bukkit.event.block;

public enum Action {
    /**
     * Bukkit also has the left-click actions and PHYSICAL.
     */
    RIGHT_CLICK_BLOCK, RIGHT_CLICK_AIR
}
