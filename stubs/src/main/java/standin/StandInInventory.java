// Stand-in server: a plain inventory (chest menus, workstations); Bukkit.createInventory hands on to it.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class StandInInventory implements Inventory {
    private final InventoryType type;
    private final String title;
    private final ItemStack[] slots;

    public StandInInventory(InventoryType type) {
        this(type, type.getDefaultSize(), type.getDefaultTitle());
    }

    /**
     * Any size is accepted here, even 0 or one that is not a multiple of 9; Bukkit.createInventory
     * with a size throws IllegalArgumentException unless it is a multiple of 9 from 9 to 54.
     */
    public StandInInventory(InventoryType type, int size, String title) {
        this.type = type;
        this.title = title == null ? type.getDefaultTitle() : title;
        this.slots = new ItemStack[size];
    }

    /** The title a view of this inventory shows. */
    public String getTitle() {
        return title;
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    @Override
    public int getSize() {
        return slots.length;
    }

    private static boolean empty(ItemStack item) {
        return item == null || item.getType().isAir() || item.getAmount() <= 0;
    }

    @Override
    public synchronized ItemStack getItem(int index) {
        ItemStack item = slots[index];
        if (item != null && empty(item)) {
            slots[index] = null;
            return null;
        }
        return item;
    }

    /** Stores a copy of the item (null or air empties the slot). */
    @Override
    public synchronized void setItem(int index, ItemStack item) {
        slots[index] = empty(item) ? null : item.clone();
    }

    /** The slots addItem fills, from 0. */
    protected int storageSize() {
        return slots.length;
    }

    @Override
    public synchronized HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            if (item == null) {
                throw new IllegalArgumentException("Item cannot be null");
            }
            int rest = item.getAmount();
            // Only the material's max stack size caps a stack here; Bukkit's inventory also caps
            // by its own maximum stack size (64 by default) and uses the lower of the two.
            int max = item.getType().getMaxStackSize();
            for (int s = 0; s < storageSize() && rest > 0; s++) {
                ItemStack there = getItem(s);
                if (there != null && there.isSimilar(item) && there.getAmount() < max) {
                    int move = Math.min(rest, max - there.getAmount());
                    there.setAmount(there.getAmount() + move);
                    rest -= move;
                }
            }
            for (int s = 0; s < storageSize() && rest > 0; s++) {
                if (getItem(s) == null) {
                    ItemStack put = item.clone();
                    put.setAmount(Math.min(rest, max));
                    slots[s] = put;
                    rest -= put.getAmount();
                }
            }
            if (rest > 0) {
                ItemStack l = item.clone();
                l.setAmount(rest);
                left.put(i, l);
            }
        }
        return left;
    }

    /** Stand-in only: the lines {@code inv} prints: the title and size, then each filled slot. */
    public synchronized List<String> describe(String shownTitle) {
        List<String> lines = new ArrayList<>();
        lines.add(Out.strip(shownTitle) + " (" + getSize() + ")");
        for (int i = 0; i < slots.length; i++) {
            ItemStack item = getItem(i);
            if (item != null) {
                lines.add(i + ": " + describe(item));
            }
        }
        return lines;
    }

    /** {@code MATERIAL xN "name" | lore | lore}, colour codes removed; name and lore only when set. */
    public static String describe(ItemStack item) {
        StringBuilder sb = new StringBuilder(item.getType().name()).append(" x").append(item.getAmount());
        if (item.hasItemMeta()) {
            ItemMeta meta = item.getItemMeta();
            if (meta.hasDisplayName()) {
                sb.append(" \"").append(Out.strip(meta.getDisplayName())).append('"');
            }
            if (meta.getLore() != null) {
                for (String line : meta.getLore()) {
                    sb.append(" | ").append(Out.strip(line));
                }
            }
        }
        return sb.toString();
    }
}
