// Stand-in for the Paper API type org.bukkit.inventory.AnvilInventory: only the members MrUltimateJobs calls.
package org.bukkit.inventory;

public interface AnvilInventory extends Inventory {
    int getRepairCost();

    void setRepairCost(int levels);

}
