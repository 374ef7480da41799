// Stand-in server: the console verbs for what players do (break, place, kill, fish, menus ...), each firing its event.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockFertilizeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityEnterLoveModeEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public final class Actions {
    /** Each player's target block: world of the player, x = 16 * (order of first use), y 64, z 0. */
    private static final Map<UUID, Integer> TARGETS = new LinkedHashMap<>();

    private static final Map<String, String> USAGE = new LinkedHashMap<>();

    static {
        USAGE.put("hold", "hold <player> <MATERIAL> [amount]");
        USAGE.put("break", "break <player> <MATERIAL> [age]");
        USAGE.put("place", "place <player> <MATERIAL>");
        USAGE.put("kill", "kill <player> <ENTITY>");
        USAGE.put("fish", "fish <player> <MATERIAL>");
        USAGE.put("enchant", "enchant <player> <MATERIAL> [levels] [button]");
        USAGE.put("bonemeal", "bonemeal <player> <MATERIAL>");
        USAGE.put("strip", "strip <player> <MATERIAL>");
        USAGE.put("breed", "breed <player> <ENTITY>");
        USAGE.put("use", "use <player>");
        USAGE.put("hit", "hit <player> <ENTITY>");
        USAGE.put("anvil", "anvil <player> <cost>");
        USAGE.put("inv", "inv <player> [self]");
        USAGE.put("click", "click <player> <slot> [LEFT|RIGHT|SHIFT_LEFT|SHIFT_RIGHT|MIDDLE|DROP|CONTROL_DROP]");
        USAGE.put("close", "close <player>");
        USAGE.put("block", "block <player> <dx> <dy> <dz> [MATERIAL]");
    }

    private Actions() {
    }

    /** Forgets the players' target places (a new server start). */
    public static synchronized void reset() {
        TARGETS.clear();
    }

    /** Runs one console line whose first word is one of the verbs above; false for any other line. */
    public static boolean handle(String[] words) {
        String verb = words[0].toLowerCase(Locale.ROOT);
        String usage = USAGE.get(verb);
        if (usage == null) {
            return false;
        }
        int needed = usage.split(" ").length - usage.replaceAll("[^\\[]", "").length();
        int most = usage.split(" ").length;
        if (words.length < needed || words.length > most) {
            console("Usage: " + usage);
            return true;
        }
        Player player = Bukkit.getPlayerExact(words[1]);
        if (!(player instanceof StandInHumanEntity human)) {
            console("No such player: " + words[1]);
            return true;
        }
        try {
            switch (verb) {
                case "hold" -> hold(player, words);
                case "break" -> breakBlock(player, words);
                case "place" -> place(player, words);
                case "kill" -> kill(player, words);
                case "fish" -> fish(player, words);
                case "enchant" -> enchant(player, human, words);
                case "bonemeal" -> bonemeal(player, words);
                case "strip" -> strip(player, words);
                case "breed" -> breed(player, words);
                case "use" -> use(player);
                case "hit" -> hit(player, words);
                case "anvil" -> anvil(player, human, words);
                case "inv" -> inv(player, human, words);
                case "click" -> click(player, human, words);
                case "close" -> player.closeInventory();
                case "block" -> block(player, words);
            }
        } catch (BadInput e) {
            console(e.getMessage());
        }
        return true;
    }

    // ---- the verbs ----

    private static void hold(Player p, String[] w) {
        Material m = material(w[2]);
        int amount = w.length > 3 ? number(w[3], 1, 99) : 1;
        p.getInventory().setItemInMainHand(m.isAir() ? null : new ItemStack(m, amount));
    }

    private static void breakBlock(Player p, String[] w) {
        Material m = block(w[2]);
        Block b = targetOf(p, m);
        BlockData data = b.getBlockData();
        if (data instanceof Ageable a) {
            a.setAge(w.length > 3 ? number(w[3], 0, a.getMaximumAge()) : a.getMaximumAge());
            b.setBlockData(a);
        }
        BlockBreakEvent event = new BlockBreakEvent(b, p);
        event.setExpToDrop(oreExp(m));
        call(event);
        if (!event.isCancelled()) {
            // The block's drops and experience go nowhere (no one picks them up).
            b.setType(Material.AIR);
        }
    }

    private static void place(Player p, String[] w) {
        Material m = block(w[2]);
        Block b = target(p);
        BlockState replaced = b.getState();
        ItemStack hand = p.getInventory().getItemInMainHand();
        ItemStack inHand = hand.getType().isAir() ? new ItemStack(m, 1) : hand;
        b.setType(m);
        BlockPlaceEvent event = new BlockPlaceEvent(b, replaced, b.getRelative(0, -1, 0), inHand, p, true, EquipmentSlot.HAND);
        call(event);
        if (event.isCancelled()) {
            replaced.update(true);
        }
    }

    private static void kill(Player p, String[] w) {
        StandInEntity mob = mob(p, w[2]);
        mob.setKiller(p);
        // Every mob but a player drops a fixed 5 experience here; in the game the amount depends
        // on the mob.
        call(new EntityDeathEvent(mob, new ArrayList<>(), mob.getType() == EntityType.PLAYER ? 0 : 5));
    }

    private static void fish(Player p, String[] w) {
        Material m = item(w[2]);
        Item caught = new Item(new ItemStack(m, 1), p.getLocation());
        PlayerFishEvent event = new PlayerFishEvent(p, caught, PlayerFishEvent.State.CAUGHT_FISH);
        call(event);
        if (!event.isCancelled()) {
            // The catch flies to the player.
            give(p, caught.getItemStack());
        }
    }

    private static void enchant(Player p, StandInHumanEntity human, String[] w) {
        Material m = item(w[2]);
        int levels = w.length > 3 ? number(w[3], 1, 30) : 30;
        int button = w.length > 4 ? number(w[4], 0, 2) : 2;
        ItemStack item = new ItemStack(m, 1);
        Inventory table = new StandInInventory(InventoryType.ENCHANTING);
        table.setItem(0, item);
        table.setItem(1, new ItemStack(Material.LAPIS_LAZULI, button + 1));
        item = table.getItem(0);
        InventoryView view = new InventoryView(table, p.getInventory(), p, InventoryType.ENCHANTING.getDefaultTitle());
        Enchantment ench = enchantmentFor(m);
        int level = Math.max(1, Math.min(ench.getMaxLevel(), (levels + 9) / 10));
        Map<Enchantment, Integer> toAdd = new HashMap<>();
        toAdd.put(ench, level);
        Block tableBlock = target(p).getRelative(0, 0, 2);
        tableBlock.setType(Material.ENCHANTING_TABLE);
        EnchantItemEvent event = new EnchantItemEvent(p, view, tableBlock, item, levels, toAdd, ench, level, button);
        callWithView(human, view, event);
        if (!event.isCancelled()) {
            // The item gets its enchantments (a book becomes an enchanted book) and the player takes it out.
            if (item.getType() == Material.BOOK) {
                item.setType(Material.ENCHANTED_BOOK);
            }
            item.addUnsafeEnchantment(ench, level);
            table.setItem(0, null);
            give(p, item);
        }
    }

    private static void bonemeal(Player p, String[] w) {
        Material m = block(w[2]);
        Block b = targetOf(p, m);
        BlockState grown = b.getState();
        List<BlockState> states = new ArrayList<>();
        BlockData data = b.getBlockData();
        if (data instanceof Ageable a) {
            a.setAge(Math.min(a.getMaximumAge(), a.getAge() + 3));
            grown = new BlockState(b) {
                @Override
                public boolean update(boolean force) {
                    b.setBlockData(a);
                    return true;
                }
            };
        }
        states.add(grown);
        BlockFertilizeEvent event = new BlockFertilizeEvent(b, p, states);
        call(event);
        if (!event.isCancelled()) {
            // A crop grows three stages (up to its maximum age).
            for (BlockState s : states) {
                s.update(true);
            }
        }
    }

    private static void strip(Player p, String[] w) {
        Material m = block(w[2]);
        Block b = targetOf(p, m);
        ItemStack hand = p.getInventory().getItemInMainHand();
        if (!hand.getType().name().endsWith("_AXE")) {
            p.getInventory().setItemInMainHand(new ItemStack(Material.IRON_AXE));
            hand = p.getInventory().getItemInMainHand();
        }
        PlayerInteractEvent event = new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, hand, b, BlockFace.UP, EquipmentSlot.HAND);
        call(event);
        Material stripped = Material.getMaterial("STRIPPED_" + m.name());
        if (!event.isCancelled() && stripped != null) {
            b.setType(stripped);
        }
    }

    private static void breed(Player p, String[] w) {
        StandInEntity animal = mob(p, w[2]);
        call(new EntityEnterLoveModeEvent(animal, p, 600));
    }

    private static void use(Player p) {
        ItemStack hand = p.getInventory().getItemInMainHand();
        call(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, hand.getType().isAir() ? null : hand, null, BlockFace.SELF,
                EquipmentSlot.HAND));
    }

    private static void hit(Player p, String[] w) {
        StandInEntity victim = mob(p, w[2]);
        call(new EntityDamageByEntityEvent(p, victim, EntityDamageEvent.DamageCause.ENTITY_ATTACK, 1.0));
    }

    private static void anvil(Player p, StandInHumanEntity human, String[] w) {
        int cost = number(w[2], 0, 1000);
        StandInAnvilInventory anvil = new StandInAnvilInventory();
        ItemStack hand = p.getInventory().getItemInMainHand();
        boolean fromHand = !hand.getType().isAir();
        ItemStack input = fromHand ? hand : new ItemStack(Material.IRON_SWORD);
        anvil.setItem(0, input);
        anvil.setItem(2, input);
        anvil.setRepairCost(cost);
        InventoryView view = new InventoryView(anvil, p.getInventory(), p, InventoryType.ANVIL.getDefaultTitle());
        InventoryClickEvent event = new InventoryClickEvent(view, InventoryType.SlotType.RESULT, 2, ClickType.SHIFT_LEFT,
                InventoryAction.MOVE_TO_OTHER_INVENTORY);
        callWithView(human, view, event);
        if (!event.isCancelled()) {
            // The repaired item goes to the player's inventory in place of the one put in.
            ItemStack result = anvil.getItem(2);
            if (fromHand) {
                p.getInventory().setItemInMainHand(null);
            }
            if (result != null) {
                give(p, result);
            }
        }
    }

    private static void inv(Player p, StandInHumanEntity human, String[] w) {
        String tag = "[" + p.getName() + " inv] ";
        List<String> lines;
        if (w.length > 2) {
            if (!w[2].equalsIgnoreCase("self")) {
                throw new BadInput("Usage: " + USAGE.get("inv"));
            }
            lines = ((StandInInventory) p.getInventory()).describe("Inventory");
            ItemStack cursor = p.getItemOnCursor();
            if (!cursor.getType().isAir()) {
                lines.add("cursor: " + StandInInventory.describe(cursor));
            }
        } else if (!human.hasOpenInventory()) {
            Out.line(tag + "nothing open");
            return;
        } else {
            InventoryView view = human.openView();
            lines = ((StandInInventory) view.getTopInventory()).describe(view.getTitle());
        }
        for (String line : lines) {
            Out.line(tag + line);
        }
    }

    private static void click(Player p, StandInHumanEntity human, String[] w) {
        if (!human.hasOpenInventory()) {
            Out.line("[" + p.getName() + " inv] nothing open");
            return;
        }
        InventoryView view = human.openView();
        int raw = number(w[2], 0, view.countSlots() - 1);
        ClickType click;
        try {
            click = w.length > 3 ? ClickType.valueOf(w[3].toUpperCase(Locale.ROOT)) : ClickType.LEFT;
        } catch (IllegalArgumentException e) {
            throw new BadInput("Usage: " + USAGE.get("click"));
        }
        ItemStack current = view.getItem(raw);
        ItemStack cursor = p.getItemOnCursor();
        boolean hasCurrent = current != null && !current.getType().isAir();
        boolean hasCursor = !cursor.getType().isAir();
        InventoryAction action = action(click, hasCurrent, hasCursor, current, cursor);
        InventoryClickEvent event = new InventoryClickEvent(view, view.getSlotType(raw), raw, click, action);
        call(event);
        if (event.isCancelled() || human.openView() != view) {
            return;
        }
        apply(p, view, raw, action);
    }

    /** Sets the block at an offset from the player's target block, or without a material shows it. */
    private static void block(Player p, String[] w) {
        Block b = target(p).getRelative(number(w[2], -16, 16), number(w[3], -16, 16), number(w[4], -16, 16));
        if (w.length > 5) {
            b.clearMetadata();
            b.setType(material(w[5]).isAir() ? Material.AIR : block(w[5]));
        } else {
            Out.line("[block] " + b.getType() + (b.getBlockData() instanceof Ageable a ? " age " + a.getAge() : ""));
        }
    }

    // ---- what a click does in the game ----

    private static InventoryAction action(ClickType click, boolean hasCurrent, boolean hasCursor, ItemStack current, ItemStack cursor) {
        switch (click) {
            case LEFT, RIGHT -> {
                if (!hasCursor) {
                    return !hasCurrent ? InventoryAction.NOTHING
                            : click == ClickType.LEFT ? InventoryAction.PICKUP_ALL : InventoryAction.PICKUP_HALF;
                }
                if (!hasCurrent || current.isSimilar(cursor)) {
                    return click == ClickType.LEFT ? InventoryAction.PLACE_ALL : InventoryAction.PLACE_ONE;
                }
                return InventoryAction.SWAP_WITH_CURSOR;
            }
            case SHIFT_LEFT, SHIFT_RIGHT -> {
                return hasCurrent ? InventoryAction.MOVE_TO_OTHER_INVENTORY : InventoryAction.NOTHING;
            }
            case DROP -> {
                return hasCurrent && !hasCursor ? InventoryAction.DROP_ONE_SLOT : InventoryAction.NOTHING;
            }
            case CONTROL_DROP -> {
                return hasCurrent && !hasCursor ? InventoryAction.DROP_ALL_SLOT : InventoryAction.NOTHING;
            }
            default -> {
                // MIDDLE clones stacks only in creative mode; players here are in survival.
                return InventoryAction.NOTHING;
            }
        }
    }

    private static void apply(Player p, InventoryView view, int raw, InventoryAction action) {
        ItemStack current = view.getItem(raw);
        ItemStack cursor = p.getItemOnCursor();
        switch (action) {
            case PICKUP_ALL -> {
                p.setItemOnCursor(current.clone());
                view.setItem(raw, null);
            }
            case PICKUP_HALF -> {
                int take = (current.getAmount() + 1) / 2;
                ItemStack half = current.clone();
                half.setAmount(take);
                p.setItemOnCursor(half);
                current.setAmount(current.getAmount() - take);
                view.setItem(raw, current.getAmount() > 0 ? current : null);
            }
            case PLACE_ALL, PLACE_ONE -> {
                int have = current == null ? 0 : current.getAmount();
                int room = cursor.getType().getMaxStackSize() - have;
                int move = Math.min(room, action == InventoryAction.PLACE_ONE ? 1 : cursor.getAmount());
                if (move <= 0) {
                    return;
                }
                ItemStack put = cursor.clone();
                put.setAmount(have + move);
                view.setItem(raw, put);
                cursor.setAmount(cursor.getAmount() - move);
                p.setItemOnCursor(cursor.getAmount() > 0 ? cursor : null);
            }
            case SWAP_WITH_CURSOR -> {
                ItemStack old = current.clone();
                view.setItem(raw, cursor);
                p.setItemOnCursor(old);
            }
            case MOVE_TO_OTHER_INVENTORY -> {
                Inventory to = view.getInventory(raw) == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
                HashMap<Integer, ItemStack> left = to.addItem(current.clone());
                view.setItem(raw, left.isEmpty() ? null : left.get(0));
            }
            case DROP_ONE_SLOT, DROP_ALL_SLOT -> {
                ItemStack dropped = current.clone();
                if (action == InventoryAction.DROP_ONE_SLOT) {
                    dropped.setAmount(1);
                }
                current.setAmount(current.getAmount() - dropped.getAmount());
                view.setItem(raw, current.getAmount() > 0 ? current : null);
                p.getWorld().dropItemNaturally(p.getLocation(), dropped);
            }
            default -> {
            }
        }
    }

    // ---- helpers ----

    private static void call(Event event) {
        Bukkit.getPluginManager().callEvent(event);
    }

    /** Fires the event with the view open for the player (a workstation used by one action), then the old view again. */
    private static void callWithView(StandInHumanEntity human, InventoryView view, Event event) {
        InventoryView before = human.swapOpenView(view);
        try {
            call(event);
        } finally {
            human.swapOpenView(before);
        }
    }

    private static void console(String text) {
        Bukkit.getConsoleSender().sendMessage(text);
    }

    /** Into the player's inventory; what does not fit falls at the player's feet. */
    private static void give(Player p, ItemStack item) {
        for (ItemStack left : p.getInventory().addItem(item).values()) {
            p.getWorld().dropItemNaturally(p.getLocation(), left);
        }
    }

    /** The player's target block, made a fresh block of that material unless it is one already. */
    private static Block targetOf(Player p, Material m) {
        Block b = target(p);
        if (b.getType() != m) {
            b.clearMetadata();
            b.setType(m);
        }
        return b;
    }

    private static synchronized Block target(Player p) {
        int index = TARGETS.computeIfAbsent(p.getUniqueId(), k -> TARGETS.size());
        return p.getWorld().getBlockAt(16 * index, 64, 0);
    }

    private static StandInEntity mob(Player p, String name) {
        EntityType type;
        try {
            type = EntityType.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw new BadInput("Unknown entity type: " + name);
        }
        if (!type.isAlive()) {
            throw new BadInput("Not a living entity: " + type);
        }
        StandInEntity mob = new StandInEntity(type);
        mob.teleport(target(p).getLocation().add(0.5, 0, 0.5));
        return mob;
    }

    private static Material material(String name) {
        Material m = Material.matchMaterial(name);
        if (m == null) {
            throw new BadInput("Unknown material: " + name);
        }
        return m;
    }

    private static Material block(String name) {
        Material m = material(name);
        if (!m.isBlock() || m.isAir()) {
            throw new BadInput("Not a block: " + m);
        }
        return m;
    }

    private static Material item(String name) {
        Material m = material(name);
        if (!m.isItem()) {
            throw new BadInput("Not an item: " + m);
        }
        return m;
    }

    private static int number(String text, int min, int max) {
        try {
            int n = Integer.parseInt(text);
            if (n < min || n > max) {
                throw new BadInput("Not in " + min + ".." + max + ": " + text);
            }
            return n;
        } catch (NumberFormatException e) {
            throw new BadInput("Not a number: " + text);
        }
    }

    /** The experience the game drops for an ore (the middle of its range). */
    private static int oreExp(Material m) {
        String n = m.name().replace("DEEPSLATE_", "");
        switch (n) {
            case "COAL_ORE", "NETHER_GOLD_ORE", "REDSTONE_ORE": return 1;
            case "LAPIS_ORE", "NETHER_QUARTZ_ORE": return 3;
            case "DIAMOND_ORE", "EMERALD_ORE": return 5;
            default: return 0;
        }
    }

    /** The enchantment an enchanting table gives this kind of item. */
    private static Enchantment enchantmentFor(Material m) {
        String n = m.name();
        if (n.endsWith("_SWORD")) {
            return Enchantment.SHARPNESS;
        }
        if (n.endsWith("_PICKAXE") || n.endsWith("_AXE") || n.endsWith("_SHOVEL") || n.endsWith("_HOE")) {
            return Enchantment.EFFICIENCY;
        }
        if (n.endsWith("_HELMET") || n.endsWith("_CHESTPLATE") || n.endsWith("_LEGGINGS") || n.endsWith("_BOOTS")) {
            return Enchantment.PROTECTION;
        }
        switch (m) {
            case BOW: return Enchantment.POWER;
            case CROSSBOW: return Enchantment.QUICK_CHARGE;
            case TRIDENT: return Enchantment.LOYALTY;
            case FISHING_ROD: return Enchantment.LURE;
            default: return Enchantment.UNBREAKING;
        }
    }

    private static final class BadInput extends RuntimeException {
        BadInput(String message) {
            super(message);
        }
    }
}
