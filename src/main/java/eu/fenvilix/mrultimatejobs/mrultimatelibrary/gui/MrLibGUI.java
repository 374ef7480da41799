package eu.fenvilix.mrultimatejobs.mrultimatelibrary.gui;

import eu.fenvilix.mrultimatejobs.mrultimatelibrary.utils.MrLibColors;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A chest menu with a click handler per slot. While a player has it open, clicks in it run the
 * handler of the clicked slot (drop clicks too), and with cancel-click on (the default) every click
 * and drag in the menu and in the player's own inventory is cancelled, so its items cannot be taken.
 * One listener, registered the first time a menu opens, serves every menu.
 */
public class MrLibGUI {

    /**
     * The menu each player last opened through {@link #open(Player)}. An entry counts only while that
     * menu's inventory is the one the player's clicks are in, so it needs no removal on close.
     */
    private static final Map<UUID, MrLibGUI> OPEN = new ConcurrentHashMap<>();
    /**
     * One listener object serves every menu, so it is registered once per owning plugin instead of
     * once per menu.
     */
    private static final Listener LISTENER = new GuiListener();
    /**
     * The plugin the listener was last registered for; null until the first menu opens.
     */
    private static Plugin listenerOwner;

    private final Inventory inventory;
    private final Map<Integer, Consumer<InventoryClickEvent>> handlers = new HashMap<>();
    private boolean cancelClick = true;

    /**
     * @param rows 1 to 6; other values are brought into that range
     */
    public MrLibGUI(String title, int rows) {
        // For example, rows 0 gives 9 slots and rows 10 gives 54.
        int size = Math.max(1, Math.min(6, rows)) * 9;
        this.inventory = Bukkit.createInventory(null, size, MrLibColors.colorize(title));
    }

    public Inventory getInventory() {
        return inventory;
    }

    public int getSize() {
        return inventory.getSize();
    }

    public void setItem(int slot, ItemStack item) {
        setItem(slot, item, null);
    }

    /**
     * Puts the item in the slot; the handler (may be null) replaces any earlier handler of the slot.
     * Slots outside the menu are ignored.
     */
    public void setItem(int slot, ItemStack item, Consumer<InventoryClickEvent> handler) {
        // An out-of-range slot also leaves that slot's handler untouched.
        if (slot < 0 || slot >= inventory.getSize()) return;
        inventory.setItem(slot, item);
        if (handler == null) {
            handlers.remove(slot);
        } else {
            handlers.put(slot, handler);
        }
    }

    public void setCancelClick(boolean cancelClick) {
        this.cancelClick = cancelClick;
    }

    public void open(Player player) {
        // This must come before the put below: registering for a new owner clears OPEN, which
        // would drop this entry.
        registerListener();
        // The menu is recorded before the inventory opens, so the first click finds it; this
        // replaces the player's previous menu.
        OPEN.put(player.getUniqueId(), this);
        player.openInventory(inventory);
    }

    /**
     * The plugin that holds these classes: the listeners of the library are registered for it.
     */
    static Plugin owningPlugin() {
        return JavaPlugin.getProvidingPlugin(MrLibGUI.class);
    }

    private static synchronized void registerListener() {
        Plugin plugin = owningPlugin();
        // Compared by identity, so another instance of the owning plugin gets its own
        // registration.
        if (plugin == listenerOwner) return;
        Bukkit.getPluginManager().registerEvents(LISTENER, plugin);
        listenerOwner = plugin;
        // Menus recorded before this registration no longer get their handlers or cancelling.
        OPEN.clear();
    }

    private static MrLibGUI openMenu(HumanEntity entity, Inventory top) {
        MrLibGUI gui = OPEN.get(entity.getUniqueId());
        // A stale entry for a closed menu does not match the inventory the player now has open, so
        // it is ignored.
        return gui != null && gui.inventory.equals(top) ? gui : null;
    }

    private static final class GuiListener implements Listener {

        @EventHandler
        public void onClick(InventoryClickEvent event) {
            MrLibGUI gui = openMenu(event.getWhoClicked(), event.getInventory());
            if (gui == null) return;
            // Cancelled before the handler runs, so a handler can undo it with
            // setCancelled(false). This also cancels shift-clicks from the player's own inventory.
            if (gui.cancelClick) event.setCancelled(true);
            // The raw slot is negative for clicks outside the window; those reach no handler.
            int slot = event.getRawSlot();
            // Raw slots below the menu's size are in the menu; the rest are the player's inventory
            if (slot < 0 || slot >= gui.inventory.getSize()) return;
            Consumer<InventoryClickEvent> handler = gui.handlers.get(slot);
            if (handler != null) handler.accept(event);
        }

        @EventHandler
        public void onDrag(InventoryDragEvent event) {
            MrLibGUI gui = openMenu(event.getWhoClicked(), event.getInventory());
            // Drags never reach a slot handler; they are only cancelled.
            if (gui != null && gui.cancelClick) event.setCancelled(true);
        }

        @EventHandler
        public void onQuit(PlayerQuitEvent event) {
            // Keeps the map from holding players who have left.
            OPEN.remove(event.getPlayer().getUniqueId());
        }
    }
}
