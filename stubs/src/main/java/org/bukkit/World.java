// Stand-in for the Paper API type org.bukkit.World: only the members MrUltimateJobs calls; the world holds its blocks.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;
import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import standin.Out;

public class World {
    private final String name;
    private final Map<Long, Block> blocks = new HashMap<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * A fixed spot in this stub; Bukkit gives the spawn point set for the world.
     */
    public Location getSpawnLocation() {
        return new Location(this, 0.5, 64, 0.5);
    }

    /** The block at these coordinates; the same object every time, so what is set on it stays. */
    public synchronized Block getBlockAt(int x, int y, int z) {
        long key = ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
        return blocks.computeIfAbsent(key, k -> new Block(this, x, y, z));
    }

    /** Drops an item on the ground: the stand-in shows it as {@code [drop] <MATERIAL> x<amount>}. */
    public Item dropItemNaturally(Location location, ItemStack item) {
        Out.line("[drop] " + item.getType().name() + " x" + item.getAmount());
        return new Item(item, location);
    }

    public <T> void playEffect(Location location, Effect effect, T data) {
        // effects are not shown
    }
}
