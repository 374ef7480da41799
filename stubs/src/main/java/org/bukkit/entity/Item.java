// Stand-in for the Paper API type org.bukkit.entity.Item (a dropped item): only the members MrUltimateJobs calls.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

/**
 * A class with a random UUID here, unlike the Paper API, where Item is an interface the server
 * implements.
 */
public class Item implements Entity {
    private final UUID uuid = UUID.randomUUID();
    private ItemStack itemStack;
    private final Location location;

    public Item(ItemStack itemStack, Location location) {
        this.itemStack = itemStack;
        this.location = location.clone();
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    @Override
    public EntityType getType() {
        return EntityType.ITEM;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getName() {
        return "Item";
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }
}
