// Stand-in for the Paper API type org.bukkit.inventory.InventoryHolder: only the members MrUltimateJobs calls.
package org.bukkit.inventory;

public interface InventoryHolder {
}
