// Stand-in for the Paper API type org.bukkit.event.inventory.InventoryType: only the members MrUltimateJobs calls.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST(27, "Chest"), ENCHANTING(2, "Enchanting"), PLAYER(41, "Player"), ANVIL(3, "Repairing");

    private final int size;
    private final String title;

    InventoryType(int size, String title) {
        this.size = size;
        this.title = title;
    }

    public int getDefaultSize() {
        return size;
    }

    public String getDefaultTitle() {
        return title;
    }

    public enum SlotType {
        RESULT, CONTAINER, QUICKBAR
    }
}
