// Stand-in server: an anvil (slots 0 and 1 the inputs, 2 the result) with its repair cost.
package standin;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.AnvilInventory;

public class StandInAnvilInventory extends StandInInventory implements AnvilInventory {
    private int repairCost;

    public StandInAnvilInventory() {
        super(InventoryType.ANVIL);
    }

    @Override
    public int getRepairCost() {
        return repairCost;
    }

    @Override
    public void setRepairCost(int levels) {
        repairCost = levels;
    }
}
