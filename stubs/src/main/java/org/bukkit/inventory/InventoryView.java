// Stand-in for the Paper API type org.bukkit.inventory.InventoryView: only the members MrUltimateJobs calls.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public class InventoryView {
    private final Inventory top;
    private final Inventory bottom;
    private final HumanEntity player;
    private String title;

    /** Views come from HumanEntity.openInventory. */
    public InventoryView(Inventory top, Inventory bottom, HumanEntity player, String title) {
        this.top = top;
        this.bottom = bottom;
        this.player = player;
        this.title = title;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public Inventory getBottomInventory() {
        return bottom;
    }

    public HumanEntity getPlayer() {
        return player;
    }

    public String getTitle() {
        return title;
    }

    /** Raw slots: the top inventory first, then the player's main inventory (rows 9-35), then the hotbar (0-8). */
    public int countSlots() {
        return top.getSize() + 36;
    }

    /** The inventory of a raw slot (the stand-in only asks for slots in the view). */
    public Inventory getInventory(int rawSlot) {
        // A click outside the window (-999) gives the top inventory here; Bukkit gives null.
        return rawSlot < top.getSize() ? top : bottom;
    }

    /** The slot index within the inventory the raw slot belongs to. */
    public int convertSlot(int rawSlot) {
        int t = top.getSize();
        if (rawSlot < t) {
            return rawSlot;
        }
        int s = rawSlot - t;
        return s < 27 ? s + 9 : s - 27;
    }

    /** The slot type of a raw slot in a chest view (the only kind the stand-in asks about). */
    public InventoryType.SlotType getSlotType(int rawSlot) {
        if (rawSlot < top.getSize()) {
            return InventoryType.SlotType.CONTAINER;
        }
        return convertSlot(rawSlot) < 9 ? InventoryType.SlotType.QUICKBAR : InventoryType.SlotType.CONTAINER;
    }

    public ItemStack getItem(int rawSlot) {
        return getInventory(rawSlot).getItem(convertSlot(rawSlot));
    }

    public void setItem(int rawSlot, ItemStack item) {
        getInventory(rawSlot).setItem(convertSlot(rawSlot), item);
    }

}
