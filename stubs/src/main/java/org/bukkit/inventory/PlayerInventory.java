// Stand-in for the Paper API type org.bukkit.inventory.PlayerInventory: only the members MrUltimateJobs calls.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
    /** The held item; an AIR stack when the hand is empty. */
    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);

    void setItemInOffHand(ItemStack item);
}
