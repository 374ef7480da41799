// Stand-in for the Paper API type org.bukkit.event.inventory.InventoryClickEvent: only the members MrUltimateJobs calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    private final ClickType click;
    private final InventoryType.SlotType slotType;
    private final int whichSlot;
    private final int rawSlot;
    private final Inventory clickedInventory;
    private boolean cancelled;

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    /**
     * The action argument is dropped here, while Paper keeps it and returns it from getAction.
     */
    public InventoryClickEvent(InventoryView view, InventoryType.SlotType type, int slot, ClickType click, InventoryAction action) {
        super(view);
        this.slotType = type;
        this.rawSlot = slot;
        this.clickedInventory = view.getInventory(slot);
        this.whichSlot = view.convertSlot(slot);
        this.click = click;
    }

    public HumanEntity getWhoClicked() {
        return getView().getPlayer();
    }

    public Inventory getClickedInventory() {
        return clickedInventory;
    }

    public InventoryType.SlotType getSlotType() {
        return slotType;
    }

    /** The slot within the clicked inventory. */
    public int getSlot() {
        return whichSlot;
    }

    /** The slot within the whole view (top inventory first). */
    public int getRawSlot() {
        return rawSlot;
    }

    /** The item in the clicked slot (null when empty). */
    public ItemStack getCurrentItem() {
        return getView().getItem(rawSlot);
    }

    public ClickType getClick() {
        return click;
    }

    public boolean isLeftClick() {
        return click.isLeftClick();
    }

    public boolean isRightClick() {
        return click.isRightClick();
    }

    public boolean isShiftClick() {
        return click.isShiftClick();
    }
}
