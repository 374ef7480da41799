// Stand-in for the Paper API type org.bukkit.Material: the materials MrUltimateJobs and its default files name.
package org.bukkit;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public enum Material {
    // 'b' = a block only, 'i' = an item only, no mark = both; a second number is the stack size when not 64.
    // air
    AIR('b'),
    // stones
    STONE, COBBLESTONE, STONE_BRICKS, GRANITE, DIORITE, ANDESITE, DEEPSLATE, COBBLED_DEEPSLATE, TUFF, CALCITE,
    POINTED_DRIPSTONE, BUDDING_AMETHYST, BASALT, SMOOTH_BASALT, BLACKSTONE, NETHERRACK, OBSIDIAN, CRYING_OBSIDIAN,
    TERRACOTTA, PRISMARINE, MAGMA_BLOCK, SOUL_SAND, SOUL_SOIL, QUARTZ_BLOCK, BRICKS,
    // soils, sand, snow, plants
    GRASS_BLOCK, DIRT, COARSE_DIRT, ROOTED_DIRT, PODZOL, MYCELIUM, FARMLAND, DIRT_PATH, MUD, CLAY, SAND, RED_SAND,
    GRAVEL, SNOW, SNOW_BLOCK, ICE, PACKED_ICE, BLUE_ICE, MOSS_BLOCK, DANDELION, POPPY, BLUE_ORCHID, ALLIUM, AZURE_BLUET,
    OXEYE_DAISY, CORNFLOWER, LILY_OF_THE_VALLEY, WITHER_ROSE, SUNFLOWER, LILAC, ROSE_BUSH, PEONY, SPORE_BLOSSOM,
    // ores
    COAL_ORE, IRON_ORE, COPPER_ORE, GOLD_ORE, REDSTONE_ORE, EMERALD_ORE, LAPIS_ORE, DIAMOND_ORE, NETHER_GOLD_ORE,
    NETHER_QUARTZ_ORE, ANCIENT_DEBRIS,
    // storage blocks
    REDSTONE_BLOCK, EMERALD_BLOCK, DIAMOND_BLOCK, HAY_BLOCK, SLIME_BLOCK, HONEY_BLOCK,
    // minerals (items)
    COAL('i'), RAW_IRON('i'), RAW_COPPER('i'), RAW_GOLD('i'), GOLD_INGOT('i'), GOLD_NUGGET('i'), EMERALD('i'),
    LAPIS_LAZULI('i'), DIAMOND('i'), QUARTZ('i'), BRICK('i'), REDSTONE('i'),
    // redstone wire (block)
    REDSTONE_WIRE('b'),
    // woods: logs, stripped logs, planks, mangrove propagule
    OAK_LOG, STRIPPED_OAK_LOG, OAK_PLANKS, SPRUCE_LOG, STRIPPED_SPRUCE_LOG, BIRCH_LOG, STRIPPED_BIRCH_LOG, JUNGLE_LOG,
    STRIPPED_JUNGLE_LOG, ACACIA_LOG, STRIPPED_ACACIA_LOG, DARK_OAK_LOG, STRIPPED_DARK_OAK_LOG, MANGROVE_LOG,
    STRIPPED_MANGROVE_LOG, MANGROVE_PROPAGULE, CHERRY_LOG, STRIPPED_CHERRY_LOG,
    // signs
    OAK_SIGN('x', 16),
    // bamboo blocks and mushroom stem
    BAMBOO_BLOCK, STRIPPED_BAMBOO_BLOCK, MUSHROOM_STEM,
    // crops that are blocks only (age)
    CARROTS('b'), POTATOES('b'), BEETROOTS('b'), COCOA('b'), SWEET_BERRY_BUSH('b'), TORCHFLOWER_CROP('b'),
    PITCHER_CROP('b'), MELON_STEM('b'), PUMPKIN_STEM('b'),
    // crops that are blocks and items
    WHEAT, NETHER_WART, TORCHFLOWER, PITCHER_PLANT, MELON, PUMPKIN, CARVED_PUMPKIN, JACK_O_LANTERN, BAMBOO,
    // seeds and produce
    WHEAT_SEEDS('i'), CARROT('i'), GOLDEN_CARROT('i'), POTATO('i'), BEETROOT('i'), BEETROOT_SEEDS('i'),
    COCOA_BEANS('i'), SWEET_BERRIES('i'), TORCHFLOWER_SEEDS('i'), PITCHER_POD('i'), MELON_SLICE('i'), MELON_SEEDS('i'),
    PUMPKIN_SEEDS('i'), BREAD('i'),
    // fish and fishing
    COD('i'), SALMON('i'), TROPICAL_FISH('i'), PUFFERFISH('i'), FISHING_ROD('i', 1), NAUTILUS_SHELL('i'),
    SADDLE('i', 1),
    // mob drops and meat
    ROTTEN_FLESH('i'), BONE('i'), BONE_MEAL('i'), STRING('i'),
    // tools and weapons
    WOODEN_PICKAXE('i', 1), WOODEN_AXE('i', 1), STONE_PICKAXE('i', 1), STONE_AXE('i', 1), IRON_SWORD('i', 1),
    IRON_PICKAXE('i', 1), IRON_AXE('i', 1), IRON_SHOVEL('i', 1), IRON_HOE('i', 1), GOLDEN_PICKAXE('i', 1),
    GOLDEN_AXE('i', 1), DIAMOND_SWORD('i', 1), DIAMOND_PICKAXE('i', 1), DIAMOND_AXE('i', 1), DIAMOND_HOE('i', 1),
    NETHERITE_PICKAXE('i', 1), NETHERITE_AXE('i', 1), BOW('i', 1), CROSSBOW('i', 1), ARROW('i'), TRIDENT('i', 1),
    // armour
    IRON_CHESTPLATE('i', 1), DIAMOND_CHESTPLATE('i', 1), GOLDEN_HORSE_ARMOR('i', 1),
    // glass
    GLASS, ORANGE_STAINED_GLASS_PANE, GREEN_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE,
    // dyes
    LIME_DYE('i'), GRAY_DYE('i'), RED_DYE('i'),
    // heads
    PLAYER_HEAD,
    // blocks used in menus and workstations
    CHEST, BARREL, CRAFTING_TABLE, FURNACE, BLAST_FURNACE, SMOKER, ANVIL, CHIPPED_ANVIL, DAMAGED_ANVIL,
    ENCHANTING_TABLE, BREWING_STAND, CAULDRON, GRINDSTONE, STONECUTTER, LECTERN, BOOKSHELF, BEACON, BELL, CONDUIT,
    COMPARATOR, HOPPER, DROPPER, DISPENSER, OBSERVER, PISTON, LANTERN, SOUL_LANTERN, LADDER, RAIL, IRON_BARS, CHAIN,
    SPAWNER, SPONGE, JUKEBOX, NOTE_BLOCK,
    // items used in menus and rewards
    PAPER('i'), BOOK('i'), WRITABLE_BOOK('i', 1), ENCHANTED_BOOK('i', 1), NAME_TAG('i'), COMPASS('i'), CLOCK('i'),
    PAINTING('i'), NETHER_STAR('i'), EXPERIENCE_BOTTLE('i'), STICK('i'),
    // barrier
    BARRIER;

    private static final Map<String, Material> BY_NAME = new HashMap<>();
    /** The growing blocks and their greatest age. */
    private static final Map<Material, Integer> MAX_AGE = new HashMap<>();

    static {
        for (Material m : values()) {
            BY_NAME.put(m.name(), m);
        }
        Object[] ages = {WHEAT, 7, CARROTS, 7, POTATOES, 7, BEETROOTS, 3, NETHER_WART, 3, COCOA, 2, SWEET_BERRY_BUSH, 3,
            TORCHFLOWER_CROP, 1, PITCHER_CROP, 4, MELON_STEM, 7, PUMPKIN_STEM, 7, BAMBOO, 1};
        for (int i = 0; i < ages.length; i += 2) {
            MAX_AGE.put((Material) ages[i], (Integer) ages[i + 1]);
        }
    }

    private final boolean block;
    private final boolean item;
    private final int maxStack;

    Material() {
        this('x', 64);
    }

    Material(char kind) {
        this(kind, 64);
    }

    Material(char kind, int maxStack) {
        this.block = kind != 'i';
        this.item = kind != 'b';
        this.maxStack = maxStack;
    }

    public boolean isBlock() {
        return block;
    }

    public boolean isItem() {
        return item;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public int getMaxStackSize() {
        return maxStack;
    }

    /** Fresh block data for this block: crops and other growing blocks get an age (starting at 0). */
    public org.bukkit.block.data.BlockData createBlockData() {
        // Item-only materials get plain block data here, while Bukkit throws for a material that
        // is not a block.
        Integer max = MAX_AGE.get(this);
        return max == null ? new org.bukkit.block.data.BlockData(this) : new org.bukkit.block.data.Ageable(this, 0, max);
    }

    /** The material of exactly this name, or null. */
    public static Material getMaterial(String name) {
        return name == null ? null : BY_NAME.get(name);
    }

    /** Looser lookup: case, spaces and a "minecraft:" prefix do not matter. */
    public static Material matchMaterial(String name) {
        if (name == null) {
            return null;
        }
        String n = name.trim();
        if (n.toLowerCase(Locale.ROOT).startsWith("minecraft:")) {
            n = n.substring("minecraft:".length());
        }
        n = n.toUpperCase(Locale.ROOT).replaceAll("\\s+", "_").replaceAll("\\W", "");
        return BY_NAME.get(n);
    }
}
