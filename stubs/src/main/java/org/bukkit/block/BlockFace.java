// Stand-in for the Paper API type org.bukkit.block.BlockFace: only the members MrUltimateJobs calls.
package org.bukkit.block;

/**
 * Bukkit also has NORTH, EAST and the other faces.
 */
public enum BlockFace {
    UP, SELF
}
