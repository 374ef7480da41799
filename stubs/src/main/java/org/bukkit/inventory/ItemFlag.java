// Stand-in for the Paper API type org.bukkit.inventory.ItemFlag: only the members MrUltimateJobs calls.
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ENCHANTS, HIDE_ATTRIBUTES, HIDE_UNBREAKABLE
}
