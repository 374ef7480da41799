// Stand-in server: a human entity (the base of the stand-in player) with its inventory, open view and cursor.
package standin;

import java.util.UUID;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInHumanEntity extends StandInEntity implements HumanEntity {
    private final StandInPlayerInventory inventory;
    /** The view of an opened inventory, or null when only the player's own inventory is open. */
    private InventoryView openView;
    private ItemStack cursor = new ItemStack(Material.AIR);

    public StandInHumanEntity(String name, UUID uuid, EntityType type) {
        super(name, uuid, type);
        this.inventory = new StandInPlayerInventory();
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView openInventory(Inventory top) {
        if (openView != null) {
            closeInventory();
        }
        String title = top instanceof StandInInventory s ? s.getTitle() : top.getType().getDefaultTitle();
        InventoryView view = new InventoryView(top, inventory, this, title);
        openView = view;
        Out.line("[" + getName() + " opens] " + Out.strip(title) + " (" + top.getSize() + ")");
        return view;
    }

    /** The open view, or null when only the player's own inventory is open. */
    InventoryView openView() {
        return openView;
    }

    /** True when an inventory other than the player's own is open. */
    public boolean hasOpenInventory() {
        return openView != null;
    }

    /** Stand-in only: swaps the open view without lines or events (for a workstation used by one action). */
    InventoryView swapOpenView(InventoryView view) {
        InventoryView old = openView;
        openView = view;
        return old;
    }

    @Override
    public void closeInventory() {
        if (openView == null) {
            return;
        }
        // No InventoryCloseEvent is called here, unlike on a real server.
        openView = null;
        // What was on the cursor goes back to the player's inventory.
        if (cursor != null && cursor.getType() != Material.AIR) {
            // Whatever does not fit is lost here; a real server drops it.
            inventory.addItem(cursor);
            cursor = new ItemStack(Material.AIR);
        }
    }

    @Override
    public ItemStack getItemOnCursor() {
        return cursor;
    }

    @Override
    public void setItemOnCursor(ItemStack item) {
        cursor = item == null ? new ItemStack(Material.AIR) : item;
    }
}
