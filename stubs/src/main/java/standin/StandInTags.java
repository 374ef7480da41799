// Stand-in server: the block tags (minecraft:logs, minecraft:mineable/pickaxe, ...), worked out from material names.
package standin;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Tag;

public final class StandInTags {
    private static final Map<NamespacedKey, Tag<Material>> BLOCKS = new HashMap<>();

    static {
        add("logs", n -> n.endsWith("_LOG") || n.endsWith("_WOOD") || n.endsWith("_STEM") && !n.contains("MELON")
                && !n.contains("PUMPKIN") && !n.equals("MUSHROOM_STEM") || n.endsWith("_HYPHAE"));
        add("logs_that_burn", n -> (n.endsWith("_LOG") || n.endsWith("_WOOD")));
        add("planks", n -> n.endsWith("_PLANKS"));
        add("leaves", n -> n.endsWith("_LEAVES"));
        add("saplings", n -> n.endsWith("_SAPLING") || n.equals("MANGROVE_PROPAGULE"));
        add("crops", n -> n.equals("WHEAT") || n.equals("CARROTS") || n.equals("POTATOES") || n.equals("BEETROOTS")
                || n.equals("MELON_STEM") || n.equals("PUMPKIN_STEM") || n.equals("TORCHFLOWER_CROP") || n.equals("PITCHER_CROP"));
        add("flowers", n -> n.matches("DANDELION|POPPY|BLUE_ORCHID|ALLIUM|AZURE_BLUET|.*_TULIP|OXEYE_DAISY|CORNFLOWER"
                + "|LILY_OF_THE_VALLEY|WITHER_ROSE|SUNFLOWER|LILAC|ROSE_BUSH|PEONY|TORCHFLOWER|PITCHER_PLANT|SPORE_BLOSSOM"));
        add("wool", n -> n.endsWith("_WOOL"));
        add("sand", n -> n.equals("SAND") || n.equals("RED_SAND"));
        add("dirt", n -> n.matches("DIRT|GRASS_BLOCK|PODZOL|COARSE_DIRT|MYCELIUM|ROOTED_DIRT|MOSS_BLOCK|MUD"));
        add("base_stone_overworld", n -> n.matches("STONE|GRANITE|DIORITE|ANDESITE|TUFF|DEEPSLATE"));
        add("base_stone_nether", n -> n.matches("NETHERRACK|BASALT|BLACKSTONE"));
        for (String ore : new String[] {"coal", "iron", "copper", "gold", "redstone", "emerald", "lapis", "diamond"}) {
            String up = ore.toUpperCase();
            add(ore + "_ores", n -> n.equals(up + "_ORE") || n.equals("DEEPSLATE_" + up + "_ORE") || ore.equals("gold") && n.equals("NETHER_GOLD_ORE"));
        }
        add("mineable/axe", n -> n.endsWith("_LOG") || n.endsWith("_WOOD") || n.endsWith("_STEM") || n.endsWith("_HYPHAE")
                || n.endsWith("_PLANKS") || n.endsWith("_SLAB") && !n.contains("STONE") || n.endsWith("_STAIRS") && !n.contains("STONE")
                || n.endsWith("_FENCE") || n.endsWith("_DOOR") || n.endsWith("_SIGN") || n.matches("CHEST|BARREL|CRAFTING_TABLE"
                + "|BOOKSHELF|LECTERN|NOTE_BLOCK|JUKEBOX|LADDER|MELON|PUMPKIN|CARVED_PUMPKIN|JACK_O_LANTERN|COCOA|BAMBOO.*"));
        add("mineable/shovel", n -> n.matches("DIRT|GRASS_BLOCK|PODZOL|COARSE_DIRT|MYCELIUM|ROOTED_DIRT|MUD|CLAY|SAND|RED_SAND"
                + "|GRAVEL|SNOW|SNOW_BLOCK|FARMLAND|DIRT_PATH|SOUL_SAND|SOUL_SOIL|.*_CONCRETE_POWDER"));
        add("mineable/hoe", n -> n.endsWith("_LEAVES") || n.matches("HAY_BLOCK|SPONGE|MOSS_BLOCK|NETHER_WART_BLOCK|SCULK.*"));
        add("mineable/pickaxe", n -> n.endsWith("_ORE") || n.endsWith("_TERRACOTTA") || n.endsWith("_CONCRETE")
                || n.endsWith("_BLOCK") && !n.matches("GRASS_BLOCK|HAY_BLOCK|MOSS_BLOCK|SNOW_BLOCK|SLIME_BLOCK|HONEY_BLOCK|BAMBOO_BLOCK|STRIPPED_BAMBOO_BLOCK")
                || n.contains("STONE") && !n.equals("REDSTONE_WIRE") || n.contains("DEEPSLATE") || n.contains("BRICK")
                || n.matches("GRANITE|DIORITE|ANDESITE|POLISHED_.*|TUFF|CALCITE|BASALT|SMOOTH_BASALT|BLACKSTONE|NETHERRACK"
                + "|OBSIDIAN|CRYING_OBSIDIAN|TERRACOTTA|PRISMARINE|MAGMA_BLOCK|QUARTZ_BLOCK|ANCIENT_DEBRIS|ICE|PACKED_ICE"
                + "|BLUE_ICE|FURNACE|BLAST_FURNACE|SMOKER|ANVIL|CHIPPED_ANVIL|DAMAGED_ANVIL|ENCHANTING_TABLE|BREWING_STAND"
                + "|CAULDRON|HOPPER|DROPPER|DISPENSER|OBSERVER|IRON_BARS|CHAIN|LANTERN|SOUL_LANTERN|BELL|SPAWNER|POINTED_DRIPSTONE"
                + "|BUDDING_AMETHYST|GRINDSTONE|STONECUTTER|CONDUIT|RAIL|PISTON"));
    }

    private StandInTags() {
    }

    /**
     * Tag members here come from matching each non-air block material's name against a pattern,
     * whereas a real server builds tags from the game's data pack tag files, so membership can
     * differ.
     */
    private static void add(String key, Predicate<String> test) {
        Set<Material> values = EnumSet.noneOf(Material.class);
        for (Material m : Material.values()) {
            if (m.isBlock() && !m.isAir() && test.test(m.name())) {
                values.add(m);
            }
        }
        NamespacedKey k = NamespacedKey.minecraft(key);
        BLOCKS.put(k, new MaterialTag(Collections.unmodifiableSet(values)));
    }

    /** The tag for Bukkit.getTag(registry, key, type): only the "blocks" registry of materials; null when unknown. */
    @SuppressWarnings("unchecked")
    public static <T> Tag<T> lookup(String registry, NamespacedKey key, Class<T> type) {
        // Only block tags of Material exist in this stub, so the items registry gives null here,
        // while Bukkit returns the server's item tags for it with Material as the type.
        if (!Tag.REGISTRY_BLOCKS.equals(registry) || type != Material.class) {
            return null;
        }
        return (Tag<T>) BLOCKS.get(key);
    }

    private record MaterialTag(Set<Material> values) implements Tag<Material> {
        @Override
        public boolean isTagged(Material item) {
            return values.contains(item);
        }
    }
}
