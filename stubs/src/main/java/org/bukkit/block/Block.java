// Stand-in for the Paper API type org.bukkit.block.Block: only the members MrUltimateJobs calls; one object per place.
package org.bukkit.block;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

/**
 * Keeps one object per place with its block data and metadata; unlike Paper, getDrops here uses a
 * small fixed table, not the game's loot rules.
 */
public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private BlockData data = Material.AIR.createBlockData();
    private final Map<String, List<MetadataValue>> metadata = new LinkedHashMap<>();

    /** Blocks come from {@link World#getBlockAt(int, int, int)}. */
    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public Block getRelative(int dx, int dy, int dz) {
        return world.getBlockAt(x + dx, y + dy, z + dz);
    }

    public synchronized Material getType() {
        return data.getMaterial();
    }

    /** Sets the type with fresh block data (a crop starts at age 0). */
    public synchronized void setType(Material type) {
        data = type.createBlockData();
    }

    /** A copy of this block's data. */
    public synchronized BlockData getBlockData() {
        return data.clone();
    }

    public synchronized void setBlockData(BlockData blockData) {
        data = blockData.clone();
    }

    /** Legacy data value: the age of a growing block, else 0. */
    @Deprecated
    public synchronized byte getData() {
        return data instanceof Ageable a ? (byte) a.getAge() : 0;
    }

    public BlockState getState() {
        return new BlockState(this);
    }

    /** What breaking this block with the tool gives: one item (the block itself with silk touch). */
    public synchronized Collection<ItemStack> getDrops(ItemStack tool) {
        List<ItemStack> drops = new ArrayList<>();
        Material type = getType();
        if (type.isAir()) {
            return drops;
        }
        // Only silk touch is read from the tool, so a tool that cannot harvest the block still
        // gets a drop and fortune adds nothing, unlike the game.
        boolean silk = tool != null && tool.getEnchantments().containsKey(Enchantment.SILK_TOUCH);
        Material drop = silk && type.isItem() ? type : dropOf(type);
        if (drop != null) {
            // Always one item, where the game gives several from some blocks, such as 4 to 9 lapis
            // lazuli from lapis ore.
            drops.add(new ItemStack(drop, 1));
        }
        return drops;
    }

    private Material dropOf(Material type) {
        String n = type.name();
        if (data instanceof Ageable a && a.getAge() < a.getMaximumAge()) {
            switch (type) {
                case WHEAT: return Material.WHEAT_SEEDS;
                case BEETROOTS: return Material.BEETROOT_SEEDS;
                default: break;
            }
        }
        switch (type) {
            case STONE: return Material.COBBLESTONE;
            case DEEPSLATE: return Material.COBBLED_DEEPSLATE;
            case GRASS_BLOCK: case DIRT_PATH: case FARMLAND: case MYCELIUM: case PODZOL: return Material.DIRT;
            case CARROTS: return Material.CARROT;
            case POTATOES: return Material.POTATO;
            case BEETROOTS: return Material.BEETROOT;
            case COCOA: return Material.COCOA_BEANS;
            case SWEET_BERRY_BUSH: return Material.SWEET_BERRIES;
            case TORCHFLOWER_CROP: return Material.TORCHFLOWER_SEEDS;
            case PITCHER_CROP: return Material.PITCHER_POD;
            case MELON: return Material.MELON_SLICE;
            case MELON_STEM: return Material.MELON_SEEDS;
            case PUMPKIN_STEM: return Material.PUMPKIN_SEEDS;
            case NETHER_GOLD_ORE: return Material.GOLD_NUGGET;
            case NETHER_QUARTZ_ORE: return Material.QUARTZ;
            default: break;
        }
        if (n.endsWith("_ORE")) {
            String ore = n.replace("_ORE", "");
            switch (ore) {
                case "COAL": return Material.COAL;
                case "IRON": return Material.RAW_IRON;
                case "COPPER": return Material.RAW_COPPER;
                case "GOLD": return Material.RAW_GOLD;
                case "REDSTONE": return Material.REDSTONE;
                case "EMERALD": return Material.EMERALD;
                case "LAPIS": return Material.LAPIS_LAZULI;
                case "DIAMOND": return Material.DIAMOND;
                default: break;
            }
        }
        if (n.endsWith("GLASS") || n.endsWith("GLASS_PANE") || type == Material.ICE) {
            return null;
        }
        // A fully grown WHEAT ends here and gives one WHEAT, without the seeds the game also
        // drops.
        return type.isItem() ? type : null;
    }

    /** Breaks the block as a player would: it becomes air and its drops fall (the stand-in keeps no dropped items). */
    public synchronized boolean breakNaturally(ItemStack tool) {
        if (getType().isAir()) {
            return false;
        }
        setType(Material.AIR);
        return true;
    }

    // ---- metadata (kept with the block at this place until removed) ----

    public synchronized void setMetadata(String key, MetadataValue value) {
        List<MetadataValue> values = metadata.computeIfAbsent(key, k -> new ArrayList<>());
        values.removeIf(v -> Objects.equals(v.getOwningPlugin(), value.getOwningPlugin()));
        values.add(value);
    }

    public synchronized List<MetadataValue> getMetadata(String key) {
        List<MetadataValue> values = metadata.get(key);
        return values == null ? new ArrayList<>() : new ArrayList<>(values);
    }

    public synchronized boolean hasMetadata(String key) {
        List<MetadataValue> values = metadata.get(key);
        return values != null && !values.isEmpty();
    }

    public synchronized void removeMetadata(String key, Plugin owningPlugin) {
        List<MetadataValue> values = metadata.get(key);
        if (values != null) {
            values.removeIf(v -> Objects.equals(v.getOwningPlugin(), owningPlugin));
            if (values.isEmpty()) {
                metadata.remove(key);
            }
        }
    }

    /** Stand-in only: forgets all metadata (the place gets a fresh block). */
    public synchronized void clearMetadata() {
        metadata.clear();
    }
}
