// Stand-in server: a player's inventory (slots 0-8 hotbar, 9-35 main, 36-39 armour, 40 off hand; the hand is slot 0).
package standin;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayerInventory extends StandInInventory implements PlayerInventory {
    /**
     * Fixed at 0; Bukkit uses the selected hotbar slot.
     */
    private static final int HELD_SLOT = 0;

    public StandInPlayerInventory() {
        super(InventoryType.PLAYER, 41, "Inventory");
    }

    @Override
    protected int storageSize() {
        return 36;
    }

    /** The live held item; an AIR stack when the hand is empty. */
    @Override
    public synchronized ItemStack getItemInMainHand() {
        ItemStack item = getItem(HELD_SLOT);
        return item == null ? new ItemStack(Material.AIR, 0) : item;
    }

    /** Null or AIR empties the hand. */
    @Override
    public synchronized void setItemInMainHand(ItemStack item) {
        setItem(HELD_SLOT, item);
    }

    @Override
    public synchronized void setItemInOffHand(ItemStack item) {
        setItem(40, item);
    }
}
