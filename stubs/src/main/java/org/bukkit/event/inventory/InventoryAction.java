// Stand-in for the Paper API type org.bukkit.event.inventory.InventoryAction: only the members MrUltimateJobs calls.
package org.bukkit.event.inventory;

public enum InventoryAction {
    NOTHING, PICKUP_ALL, PICKUP_HALF, PLACE_ALL, PLACE_ONE, SWAP_WITH_CURSOR, DROP_ALL_SLOT, DROP_ONE_SLOT,
    MOVE_TO_OTHER_INVENTORY
}
