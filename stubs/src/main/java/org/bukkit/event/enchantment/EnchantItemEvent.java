// Stand-in for the Paper API type org.bukkit.event.enchantment.EnchantItemEvent: only the members MrUltimateJobs calls.
package org.bukkit.event.enchantment;

import java.util.Map;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.InventoryEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class EnchantItemEvent extends InventoryEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    private final ItemStack item;
    private int level;
    private final Player enchanter;
    private final int button;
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
     * Drops the table, the enchantment map and both hints, which Paper keeps and exposes, for
     * example through getEnchantsToAdd.
     */
    public EnchantItemEvent(Player enchanter, InventoryView view, Block table, ItemStack item, int level,
            Map<Enchantment, Integer> enchants, Enchantment enchantmentHint, int levelHint, int i) {
        super(view);
        this.enchanter = enchanter;
        this.item = item;
        this.level = level;
        this.button = i;
    }

    public Player getEnchanter() {
        return enchanter;
    }

    public ItemStack getItem() {
        return item;
    }

    /** The level shown on the button (what the player needs; the cost in levels is button + 1). */
    public int getExpLevelCost() {
        return level;
    }

    /** 0, 1 or 2: the button clicked. */
    public int whichButton() {
        return button;
    }
}
