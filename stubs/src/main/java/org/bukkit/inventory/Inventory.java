// Stand-in for the Paper API type org.bukkit.inventory.Inventory: only the members MrUltimateJobs calls.
package org.bukkit.inventory;

import java.util.HashMap;
import org.bukkit.event.inventory.InventoryType;

public interface Inventory {
    int getSize();

    /** The live item in the slot (changing it changes the inventory), or null when the slot is empty. */
    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    /** Puts the items in (merging with like stacks first); returns what did not fit, by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    InventoryType getType();
}
