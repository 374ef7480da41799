// Stand-in for the Paper API type org.bukkit.inventory.InventoryView: only the members MrUltimateJobs calls.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public class InventoryView {
    public static final int OUTSIDE = -999;

    private final Inventory top;
    private final Inventory bottom;
    private final HumanEntity player;
    private String title;

    /** Views come from HumanEntity.openInventory / getOpenInventory. */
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

    private boolean crafting() {
        return top.getType() == InventoryType.CRAFTING;
    }

    /** Raw slots: the top inventory first, then the player's main inventory (rows 9-35), then the hotbar (0-8). */
    public int countSlots() {
        return top.getSize() + (crafting() ? 41 : 36);
    }

    public Inventory getInventory(int rawSlot) {
        if (rawSlot == OUTSIDE || rawSlot < 0 || rawSlot >= countSlots()) {
            return null;
        }
        return rawSlot < top.getSize() ? top : bottom;
    }

    /** The slot index within the inventory the raw slot belongs to. */
    public int convertSlot(int rawSlot) {
        int t = top.getSize();
        if (rawSlot < t) {
            return rawSlot;
        }
        int s = rawSlot - t;
        if (crafting()) {
            if (s < 4) {
                return 39 - s;
            }
            s -= 4;
            if (s == 36) {
                return 40;
            }
        }
        return s < 27 ? s + 9 : s - 27;
    }

    public InventoryType.SlotType getSlotType(int rawSlot) {
        if (rawSlot == OUTSIDE || rawSlot < 0 || rawSlot >= countSlots()) {
            return InventoryType.SlotType.OUTSIDE;
        }
        if (rawSlot < top.getSize()) {
            switch (top.getType()) {
                case ANVIL:
                    return rawSlot == top.getSize() - 1 ? InventoryType.SlotType.RESULT : InventoryType.SlotType.CRAFTING;
                case CRAFTING:
                    return rawSlot == 0 ? InventoryType.SlotType.RESULT : InventoryType.SlotType.CRAFTING;
                default:
                    return InventoryType.SlotType.CONTAINER;
            }
        }
        int slot = convertSlot(rawSlot);
        if (slot >= 36 && slot <= 39) {
            return InventoryType.SlotType.ARMOR;
        }
        return slot < 9 ? InventoryType.SlotType.QUICKBAR : InventoryType.SlotType.CONTAINER;
    }

    public ItemStack getItem(int rawSlot) {
        Inventory inv = getInventory(rawSlot);
        return inv == null ? null : inv.getItem(convertSlot(rawSlot));
    }

    public void setItem(int rawSlot, ItemStack item) {
        Inventory inv = getInventory(rawSlot);
        if (inv != null) {
            inv.setItem(convertSlot(rawSlot), item);
        }
    }

}
