/*
 * Runs the job skill effects by listening to Bukkit player, combat, enchanting, anvil and
 * block-break events and running a once-per-second timer for passive potion effects. Every handler
 * first asks getApplicableSkills for the skills a player currently qualifies for, and then acts on
 * each skill's type string. Cooldowns are kept in memory per player and per skill id. The
 * ignoreBlocks set links handleAreaBreak and handleTreeFeller back to onBlockBreak, so that the
 * break events they fire themselves skip skill processing. areaBreakProcessing stops a player's
 * area break from starting again while one is still running.
 */
package eu.fenvilix.mrultimatejobs.skills;

import eu.fenvilix.mrultimatejobs.MrUltimateJobs;
import eu.fenvilix.mrultimatejobs.mrultimatelibrary.scheduler.MrLibScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class SkillListener implements Listener {
    private final MrUltimateJobs plugin;
    /**
     * Blocks that this class is about to break through a synthetic BlockBreakEvent; onBlockBreak
     * removes an entry the first time it sees it and returns without applying skills, which keeps
     * chained breaks from cascading.
     */
    private final Set<Block> ignoreBlocks = new HashSet<>();
    /**
     * UUIDs of players whose area break is in progress, added and removed around the body of
     * handleAreaBreak.
     */
    private final Set<UUID> areaBreakProcessing = new HashSet<>();
    /**
     * Player UUID to skill id to last-use time in epoch milliseconds; entries are overwritten on
     * each use and this class never removes them.
     */
    private final Map<UUID, Map<String, Long>> cooldowns = new HashMap<>();

    /**
     * The passive effect timer starts as soon as the listener is constructed, before it is
     * registered for events.
     */
    public SkillListener(MrUltimateJobs plugin) {
        this.plugin = plugin;
        
        // Start passive effect check task
        startEffectTask();
    }

    private void startEffectTask() {
        // Runs first after 20 ticks and then every 20 ticks, which is why passive potion effects
        // only need a short duration.
        MrLibScheduler.runTaskTimer(plugin, new Runnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    checkPassiveSkills(player);
                }
            }
        }, 20L, 20L); // Every second
    }

    /**
     * Passive skills are filtered by held tool here, so switching items can stop a passive effect
     * from being refreshed.
     */
    private void checkPassiveSkills(Player player) {
        List<Skill> skills = getApplicableSkills(player, "PASSIVE", true);
        for (Skill skill : skills) {
            if ("POTION_EFFECT".equalsIgnoreCase(skill.getType())) {
                applyPotionEffect(player, skill);
            }
        }
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Only right clicks, in the air or on a block, trigger active skills; left clicks and
        // physical actions are ignored.
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        
        Player player = event.getPlayer();
        List<Skill> skills = getApplicableSkills(player, "ACTIVE", true);
        
        for (Skill skill : skills) {
            // Every applicable active skill is checked on its own, so one click can show cooldown
            // messages for some skills and activate others.
            if (isOnCooldown(player, skill)) {
                plugin.getMessageManager().sendMessage(player, "skills.cooldown", "Skill", skill.getName(), "Time", String.valueOf(getCooldownTime(player, skill)));
                continue;
            }
            
            // POTION_EFFECT is the only active type handled here; other active types never set a
            // cooldown or send the activation message.
            boolean activated = false;
            if ("POTION_EFFECT".equalsIgnoreCase(skill.getType())) {
                applyPotionEffect(player, skill);
                activated = true;
            }
            
            if (activated) {
                setCooldown(player, skill);
                plugin.getMessageManager().sendMessage(player, "skills.activated", "Skill", skill.getName());
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        // Only direct hits by a player count; damage from projectiles or other entities returns
        // here.
        if (!(event.getDamager() instanceof Player)) return;
        Player player = (Player) event.getDamager();
        if (!(event.getEntity() instanceof LivingEntity)) return;
        LivingEntity victim = (LivingEntity) event.getEntity();
        
        List<Skill> skills = getApplicableSkills(player, "PASSIVE", true);
        
        for (Skill skill : skills) {
            if ("BLEEDING".equalsIgnoreCase(skill.getType())) {
                double chance = skill.getConfig().getDouble("Chance", 10.0);
                
                // A Chance of 10 succeeds when the random value times 100 is at most 10, which is
                // about one hit in ten.
                if ((Math.random() * 100.0) <= chance) {
                    int seconds = skill.getConfig().getInt("Duration", 5);
                    // Duration is in seconds and is converted to ticks, so the default of 5 gives
                    // 100 ticks of Wither at amplifier 0.
                    victim.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, seconds * 20, 0, false, true));
                    
                    // Any Throwable from the visual effect is swallowed, so the message below is
                    // still sent even if the effect or material is not available.
                    try {
                        victim.getWorld().playEffect(victim.getEyeLocation(), org.bukkit.Effect.STEP_SOUND, org.bukkit.Material.REDSTONE_BLOCK);
                    } catch (Throwable e) {}
                    
                    plugin.getMessageManager().sendMessage(player, "skills.bleeding", "Target", victim.getName());
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEnchantItem(EnchantItemEvent event) {
        Player player = event.getEnchanter();
        int cost = event.getExpLevelCost();
        
        // Tool matching is turned off, so enchanting skills apply whatever the player is holding.
        List<Skill> skills = getApplicableSkills(player, "PASSIVE", false);
        for (Skill skill : skills) {
            String type = skill.getType();
            double chance = skill.getConfig().getDouble("Chance", 100.0);
            
            // Each skill rolls its own chance; with the default of 100 the roll always passes.
            if ((Math.random() * 100.0) > chance) continue;

            if ("XP_REFUND".equalsIgnoreCase(type)) {
                double percent = skill.getConfig().getDouble("Percent", 10.0);
                // The refund rounds up, so a 30 level cost at 10 percent gives 3 levels and a 1
                // level cost at 10 percent still gives 1.
                int refund = (int) Math.ceil(cost * (percent / 100.0));
                if (refund > 0) {
                    player.giveExpLevels(refund);
                    plugin.getMessageManager().sendMessage(player, "skills.enchanter.refund", "Amount", String.valueOf(refund));
                }
            } else if ("BOOK_RETURN".equalsIgnoreCase(type)) {
                ItemStack book = new ItemStack(Material.BOOK);
                // addItem returns the stacks that did not fit, and those are dropped at the
                // player's feet so nothing is lost.
                HashMap<Integer, ItemStack> left = player.getInventory().addItem(book);
                for (ItemStack item : left.values()) player.getWorld().dropItemNaturally(player.getLocation(), item);
                plugin.getMessageManager().sendMessage(player, "skills.enchanter.book-return");
            } else if ("LAPIS_SAVER".equalsIgnoreCase(type)) {
                // Try to refund the lapis based on which button was used
                int lapisAmount = event.whichButton() + 1;
                // The button index starts at zero, so the amount returned is one more than the
                // index. The modern material name is tried first and the legacy name is the
                // fallback; if neither exists, nothing is refunded.
                Material lapisMat = Material.getMaterial("LAPIS_LAZULI");
                if (lapisMat == null) lapisMat = Material.getMaterial("INK_SACK");
                
                if (lapisMat != null) {
                    ItemStack lapis = new ItemStack(lapisMat, lapisAmount);
                    if (lapisMat.name().equals("INK_SACK")) {
                        lapis.setDurability((short) 4); // Data value 4 of INK_SACK is lapis lazuli
                    }
                    HashMap<Integer, ItemStack> left = player.getInventory().addItem(lapis);
                    for (ItemStack item : left.values()) player.getWorld().dropItemNaturally(player.getLocation(), item);
                    plugin.getMessageManager().sendMessage(player, "skills.enchanter.lapis-saved");
                }
            } else if ("XP_BOTTLE".equalsIgnoreCase(type)) {
                ItemStack xpBottle = new ItemStack(Material.EXPERIENCE_BOTTLE);
                HashMap<Integer, ItemStack> left = player.getInventory().addItem(xpBottle);
                for (ItemStack item : left.values()) player.getWorld().dropItemNaturally(player.getLocation(), item);
                plugin.getMessageManager().sendMessage(player, "skills.enchanter.xp-bottle");
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        // Only a click on the result slot of an anvil counts as taking a repaired item.
        if (event.getInventory().getType() != org.bukkit.event.inventory.InventoryType.ANVIL) return;
        if (event.getSlotType() != org.bukkit.event.inventory.InventoryType.SlotType.RESULT) return;
        
        org.bukkit.inventory.ItemStack current = event.getCurrentItem();
        if (current == null || current.getType() == org.bukkit.Material.AIR) return;
        
        Player player = (Player) event.getWhoClicked();
        if (!(event.getInventory() instanceof org.bukkit.inventory.AnvilInventory)) return;
        org.bukkit.inventory.AnvilInventory inv = (org.bukkit.inventory.AnvilInventory) event.getInventory();
        // The cost is read now, while the anvil still holds it, because the task below runs later.
        int cost = inv.getRepairCost();
        
        // The refund is deferred to a scheduled task, so it runs after the click has been
        // processed.
        MrLibScheduler.runTask(plugin, new Runnable() {
            @Override
            public void run() {
                List<Skill> skills = getApplicableSkills(player, "PASSIVE", false);
                for (Skill skill : skills) {
                    String type = skill.getType();
                    double chance = skill.getConfig().getDouble("Chance", 100.0);
                    
                    if ((Math.random() * 100.0) > chance) continue;
                    
                    if ("XP_REFUND".equalsIgnoreCase(type)) {
                        double percent = skill.getConfig().getDouble("Percent", 10.0);
                        int refund = (int) Math.ceil(cost * (percent / 100.0));
                        if (refund > 0) {
                            player.giveExpLevels(refund);
                            plugin.getMessageManager().sendMessage(player, "skills.enchanter.refund", "Amount", String.valueOf(refund));
                        }
                    }
                }
            }
        });
    }

    
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        // A block queued by area break or tree feller is consumed here, so a synthetic event is
        // seen once and never triggers skills again.
        if (ignoreBlocks.contains(event.getBlock())) {
            ignoreBlocks.remove(event.getBlock());
            return;
        }
        
        Player player = event.getPlayer();
        Block block = event.getBlock();
        
        // getApplicableSkills keeps at most one skill per type, so each type below is handled at
        // most once per break.
        List<Skill> skills = getApplicableSkills(player, "PASSIVE", true);
        
        // FIRST PASS: Check for AREA_BREAK or TREE_FELLER to block Telepathy
        boolean areaBreakActive = false;
        // An active area break or tree feller disables telepathy and the initial double drop for
        // the block the player broke directly.
        for (Skill s : skills) {
            if ("AREA_BREAK".equalsIgnoreCase(s.getType()) || "TREE_FELLER".equalsIgnoreCase(s.getType())) {
                areaBreakActive = true;
                break;
            }
        }
        
        // SECOND PASS: Check if Double Drops should trigger for this block (skill exists and roll succeeds)
        boolean doubleDropsActive = false;
        Skill doubleDropsSkill = null;
        // The double drop chance and block rules are evaluated before the main loop, so telepathy
        // can read the result whatever order the skills come in.
        for (Skill skill : skills) {
            if ("DOUBLE_DROPS".equalsIgnoreCase(skill.getType())) {
                double chance = skill.getConfig().getDouble("Chance", 10.0);
                if ((Math.random() * 100.0) <= chance) {
                    if (canTriggerDoubleDrops(block, player, skill)) {
                        doubleDropsActive = true;
                        doubleDropsSkill = skill;
                    }
                }
                break; // Use first matching double drops skill
            }
        }
        
        // Telepathy and DOUBLE_DROPS both read this one roll, so the chance is rolled once per
        // break, not once per skill; whichever of them runs first uses it up, so the drops are
        // doubled once.
        boolean triggerDoubleDrops = doubleDropsActive;
        
        for (Skill skill : skills) {
            // Skills with no cooldown skip the cooldown lookup altogether.
            if (skill.getCooldown() > 0 && isOnCooldown(player, skill)) continue;
            
            String type = skill.getType();
            boolean activated = false;
            
            if ("TELEPATHY".equalsIgnoreCase(type)) {
                // Telepathy is skipped while Area Break or Tree Feller is active
                if (areaBreakActive) continue;

                // handleTelepathy returns false when the block is not in its Allowed-Blocks; the
                // doubled drop is then left for the DOUBLE_DROPS branch.
                if (handleTelepathy(event, skill, triggerDoubleDrops)) {
                    activated = true;
                    if (triggerDoubleDrops && doubleDropsSkill != null) {
                        plugin.getMessageManager().sendMessage(player, "skills.double-drops", "Skill", doubleDropsSkill.getName());
                    }
                    triggerDoubleDrops = false;
                }
            } else if ("AREA_BREAK".equalsIgnoreCase(type)) {
                // Area break and tree feller count as activated even when they break nothing, so
                // their cooldown starts anyway.
                handleAreaBreak(player, block, skill);
                activated = true;
            } else if ("TREE_FELLER".equalsIgnoreCase(type)) {
                handleTreeFeller(player, block, skill);
                activated = true;
            } else if ("DOUBLE_DROPS".equalsIgnoreCase(type)) {
                // If AreaBreak is active, block the initial DoubleDrops
                if (triggerDoubleDrops && !areaBreakActive) {
                    org.bukkit.Location loc = block.getLocation();
                    // The extra set is dropped at the block while the event's normal drops still
                    // happen, which gives two sets in total.
                    for (org.bukkit.inventory.ItemStack drop : block.getDrops(player.getInventory().getItemInMainHand())) {
                        block.getWorld().dropItemNaturally(loc, drop);
                    }
                    plugin.getMessageManager().sendMessage(player, "skills.double-drops", "Skill", skill.getName());
                    activated = true;
                    triggerDoubleDrops = false;
                }
            } else if ("AUTO_REPLANT".equalsIgnoreCase(type)) {
                if (isFullyGrownCrop(block)) {
                    // The crop type is captured now because the block is air by the time the
                    // delayed task runs.
                    final Material cropType = block.getType();
                    // One tick later the crop block is placed again and its age reset to zero,
                    // after the break has completed.
                    MrLibScheduler.runTaskLater(plugin, () -> {
                        block.setType(cropType);
                        replantCrop(block);
                    }, 1L);
                    activated = true;
                }
            }
            
            // The cooldown is recorded only for skills that actually did something on this break.
            if (activated && skill.getCooldown() > 0) {
                setCooldown(player, skill);
            }
        }
    }
    
    /**
     * Decides whether a block counts for double drops: silk touch tools and blocks marked as
     * player-placed never do, an Allowed-Blocks list overrides the defaults, and otherwise tool or
     * job rules apply.
     */
    private boolean canTriggerDoubleDrops(Block block, Player player, Skill skill) {
        if (block == null || player == null || skill == null) return false;

        // 1. Check for Silk Touch
        org.bukkit.inventory.ItemStack tool = player.getInventory().getItemInMainHand();
        if (tool != null && tool.getType() != Material.AIR) {
            if (tool.getEnchantments().containsKey(Enchantment.SILK_TOUCH)) return false;
        }

        // 2. Check if block is a player-placed block
        if (block.hasMetadata("mrultimatejobs:placed")) return false;

        // 3. Check block type
        Material mat = block.getType();
        // Checks are made on the material name, so they work the same way across material
        // versions.
        String matName = mat.name();
        
        // "_BLOCK" materials never double, except ore, grass and dirt blocks
        if (matName.endsWith("_BLOCK") && !matName.contains("ORE") && !matName.contains("GRASS") && !matName.contains("DIRT")) {
            // IRON_BLOCK is rejected here, while GRASS_BLOCK passes on to the checks below.
            return false;
        } else {
            // Check Allowed-Blocks in skill config
            List<String> allowedBlocks = skill.getConfig().getStringList("Allowed-Blocks");
            // A missing or empty Allowed-Blocks list falls through to the tool rules.
            if (allowedBlocks != null && !allowedBlocks.isEmpty()) {
                if (!allowedBlocks.contains(matName)) return false;
            } else {
                // Default check by tool type
                String toolName = tool != null ? tool.getType().name() : "";
                // A pickaxe or a Miner job leads to the ore rule, so a Miner holding an axe is
                // still limited to ores; diamond ore passes and stone fails.
                if (toolName.endsWith("_PICKAXE") || "Miner".equalsIgnoreCase(skill.getJob())) {
                    // Only ores for miners in pickaxe context
                    boolean isOre = matName.endsWith("_ORE") || matName.contains("_ORE") || matName.equals("ANCIENT_DEBRIS") || matName.startsWith("RAW_");
                    if (!isOre) return false;
                } else if (toolName.endsWith("_AXE") || "Lumberjack".equalsIgnoreCase(skill.getJob()) || "Woodcutter".equalsIgnoreCase(skill.getJob())) {
                    // The axe or lumber job rule allows only materials that isLog accepts.
                    if (!isLog(mat)) return false;
                } else if (toolName.endsWith("_HOE") || "Farmer".equalsIgnoreCase(skill.getJob())) {
                    // The hoe or Farmer rule allows only crops at their maximum age.
                    if (!isFullyGrownCrop(block)) return false;
                }
                // Blocks matching no known tool rule are allowed
            }
        }

        return true;
    }
    
    /**
     * Returns an empty list when skills are turned off globally; otherwise it keeps the enabled
     * skills of the given activation type that the player's job, level and, optionally, tool
     * qualify for.
     */
    private List<Skill> getApplicableSkills(Player player, String activationType, boolean checkTool) {
        if (!plugin.getSkillManager().isSkillsEnabled()) return java.util.Collections.emptyList();
        
        Map<String, Skill> bestSkills = new HashMap<>();
        for (Skill skill : plugin.getSkillManager().getSkills()) {
            // Activation is compared without regard to case, so passive and PASSIVE match alike.
            if (!skill.isEnabled() || !activationType.equalsIgnoreCase(skill.getActivation())) continue;
            
            if (!matchesJobAndLevel(player, skill)) continue;
            
            if (checkTool && !matchesTool(player, skill)) continue;
            
            // Skills are grouped by type, and potion skills by type and effect, so SPEED and JUMP
            // potion skills can both apply while two DOUBLE_DROPS skills cannot.
            String key = skill.getType();
            if ("POTION_EFFECT".equalsIgnoreCase(key)) {
                String effect = skill.getConfig().getString("Effect");
                if (effect != null) key += ":" + effect;
            }
            
            // The higher required level wins; with a level 5 and a level 10 skill of one type, the
            // level 10 skill is kept, and on a tie the first one seen stays.
            if (bestSkills.containsKey(key)) {
                Skill existing = bestSkills.get(key);
                if (skill.getLevel() > existing.getLevel()) {
                    bestSkills.put(key, skill);
                }
            } else {
                bestSkills.put(key, skill);
            }
        }
        // The order comes from a HashMap, so callers must not rely on the order of skills.
        return new ArrayList<>(bestSkills.values());
    }

    /**
     * Returns without doing anything when Effect is missing or names no known potion type.
     */
    private void applyPotionEffect(Player player, Skill skill) {
        String effectName = skill.getConfig().getString("Effect");
        if (effectName == null) return;
        PotionEffectType type = PotionEffectType.getByName(effectName);
        if (type == null) return;

        int amplifier = skill.getConfig().getInt("Amplifier", 0);
        // Passive effects last 60 ticks and are refreshed every second
        int duration;
        // Passive effects get 60 ticks, so with the 20 tick timer there is always at least one
        // refresh before they run out.
        if ("PASSIVE".equalsIgnoreCase(skill.getActivation())) {
            duration = 60; 
        } else {
            // Active duration is in seconds and is multiplied by 20; zero or less falls back to
            // 240 ticks.
            duration = skill.getDuration() > 0 ? skill.getDuration() * 20 : 240; // 12 seconds default for active
        }
        
        // Skip if the same amplifier is already present with more than 20 ticks left
        PotionEffect existing = player.getPotionEffect(type);
        // For a passive effect, 60 ticks drops to 40 and is skipped, then reaches 20 and is
        // reapplied, so the effect never ends while it qualifies; a different amplifier is always
        // replaced.
        if (existing != null) {
            if (existing.getAmplifier() == amplifier && existing.getDuration() > 20) {
                return;
            }
        }

        player.addPotionEffect(new PotionEffect(type, duration, amplifier, false, false));
    }

    /**
     * A skill with no cooldown, or one never used, is never on cooldown.
     */
    private boolean isOnCooldown(Player player, Skill skill) {
        if (skill.getCooldown() <= 0) return false;
        if (!cooldowns.containsKey(player.getUniqueId())) return false;
        Map<String, Long> playerCooldowns = cooldowns.get(player.getUniqueId());
        if (!playerCooldowns.containsKey(skill.getId())) return false;
        
        long lastUsed = playerCooldowns.get(skill.getId());
        // Cooldown is in seconds and times are in milliseconds; a 30 second cooldown used 10
        // seconds ago leaves 20000 ms, so this returns true.
        long timeLeft = (lastUsed + (skill.getCooldown() * 1000L)) - System.currentTimeMillis();
        return timeLeft > 0;
    }

    /**
     * Returns the remaining whole seconds for the cooldown message.
     */
    private long getCooldownTime(Player player, Skill skill) {
        if (!cooldowns.containsKey(player.getUniqueId())) return 0;
        Map<String, Long> playerCooldowns = cooldowns.get(player.getUniqueId());
        if (!playerCooldowns.containsKey(skill.getId())) return 0;
        
        long lastUsed = playerCooldowns.get(skill.getId());
        long timeLeft = (lastUsed + (skill.getCooldown() * 1000L)) - System.currentTimeMillis();
        // Integer division truncates, so 1500 ms remaining is shown as 1, and an expired cooldown
        // is clamped to 0.
        return Math.max(0, timeLeft / 1000);
    }

    private void setCooldown(Player player, Skill skill) {
        if (skill.getCooldown() <= 0) return;
        // The per-player map is created the first time that player uses a cooldown skill.
        cooldowns.computeIfAbsent(player.getUniqueId(), k -> new HashMap<>()).put(skill.getId(), System.currentTimeMillis());
    }

    /**
     * Sends the block's drops and experience straight into the player's inventory, doubled when
     * doubleDrops is set; returns false only when the block is not in Allowed-Blocks.
     */
    private boolean handleTelepathy(BlockBreakEvent event, Skill skill, boolean doubleDrops) {
        // Check if block is allowed
        List<String> allowedBlocks = skill.getConfig().getStringList("Allowed-Blocks");
        if (allowedBlocks != null && !allowedBlocks.isEmpty()) {
            String blockType = event.getBlock().getType().name();
            if (!allowedBlocks.contains(blockType)) return false;
        }
        
        // Turning off the event's own drops stops the items from also falling to the ground.
        event.setDropItems(false);
        Player player = event.getPlayer();
        // Use the tool the player is actually holding for correct Fortune support
        java.util.Collection<org.bukkit.inventory.ItemStack> drops = event.getBlock().getDrops(player.getInventory().getItemInMainHand());
        // A copy is made so the same drop collection can be appended a second time for double
        // drops.
        List<org.bukkit.inventory.ItemStack> allDrops = new ArrayList<>(drops);
        // Doubling adds the same stacks again, so one diamond drop becomes two addItem calls of
        // one diamond each.
        if (doubleDrops) allDrops.addAll(drops);
        
        for (org.bukkit.inventory.ItemStack drop : allDrops) {
            java.util.HashMap<Integer, org.bukkit.inventory.ItemStack> left = player.getInventory().addItem(drop);
            for (org.bukkit.inventory.ItemStack item : left.values()) player.getWorld().dropItemNaturally(event.getBlock().getLocation(), item);
        }
        
        // The experience from the event is zeroed and given directly, so it is not also dropped as
        // orbs; 5 exp with double drops gives 10.
        int exp = event.getExpToDrop();
        if (exp > 0) {
            event.setExpToDrop(0);
            player.giveExp(doubleDrops ? exp * 2 : exp);
        }
        return true;
    }

    /**
     * Groups materials by name fragments into a mining category that area break uses to match
     * neighbours.
     */
    private boolean isMiningBlock(Material material) {
        String name = material.name();
        return name.contains("STONE") || name.contains("ORE") || name.contains("DEEPSLATE") || name.equals("NETHERRACK") || 
               name.contains("GRANITE") || name.contains("DIORITE") || name.contains("ANDESITE") || name.contains("BASALT") || name.contains("OBSIDIAN") ||
               name.contains("TERRACOTTA");
    }
    
    /**
     * Groups materials into a digging category by name fragments, for the same matching.
     */
    private boolean isDiggingBlock(Material material) {
        String name = material.name();
        return name.contains("DIRT") || name.contains("GRASS") || name.contains("SAND") || name.contains("GRAVEL") || name.contains("CLAY") || name.contains("SOIL") || name.equals("MYCELIUM");
    }

    /**
     * Breaks the blocks around center, up to Radius in each axis, that match its category. Returns
     * at once if this player's area break is already running.
     */
    private void handleAreaBreak(Player player, Block center, Skill skill) {
        UUID playerId = player.getUniqueId();
        if (!areaBreakProcessing.add(playerId)) return;
        
        try {
            // A Radius of 1 checks a 3x3x3 cube, which is 26 blocks once the center is skipped; a
            // Radius of 2 checks 124.
            int radius = skill.getConfig().getInt("Radius", 1);
            List<Block> blocksToBreak = new ArrayList<>();
            
            for (int x = -radius; x <= radius; x++) {
                for (int y = -radius; y <= radius; y++) {
                    for (int z = -radius; z <= radius; z++) {
                        if (x == 0 && y == 0 && z == 0) continue;
                        blocksToBreak.add(center.getRelative(x, y, z));
                    }
                }
            }

            for (Block b : blocksToBreak) {
                if (!b.getType().isAir()) {
                    // Check if they are the same general type.
                    // We check if they are in the same "category" if not immediately equal.
                    boolean match = false;
                    // A neighbour matches when it has the same material or when both are in the
                    // mining category or both in the digging category, so stone next to granite
                    // breaks but dirt next to stone does not.
                    if (center.getType() == b.getType()) {
                        match = true;
                    } else if (isMiningBlock(center.getType()) && isMiningBlock(b.getType())) {
                        match = true;
                    } else if (isDiggingBlock(center.getType()) && isDiggingBlock(b.getType())) {
                        match = true;
                    }
                    
                    if (match) {
                        // The block is queued before the event is fired, so onBlockBreak ignores
                        // the synthetic event it receives.
                        ignoreBlocks.add(b);
                        BlockBreakEvent newEvent = new BlockBreakEvent(b, player);
                        Bukkit.getPluginManager().callEvent(newEvent);
                        // Other listeners can cancel the synthetic event; when they do, the block
                        // stays and its ignore entry is removed so a later real break is handled
                        // normally.
                        if (!newEvent.isCancelled()) {
                            b.breakNaturally(player.getInventory().getItemInMainHand());
                        } else {
                            ignoreBlocks.remove(b);
                        }
                    }
                }
            }
        } finally {
            // The guard is cleared in finally, so an exception does not leave the player locked
            // out of area break.
            areaBreakProcessing.remove(playerId);
        }
    }

    /**
     * Finds the logs joined to startBlock, including diagonally, and breaks every one except
     * startBlock, which the original event is already breaking.
     */
    private void handleTreeFeller(Player player, Block startBlock, Skill skill) {
        if (!isLog(startBlock.getType())) return;
        int maxBlocks = skill.getConfig().getInt("Max-Blocks", 100);
        Set<Block> logs = new HashSet<>();
        Queue<Block> toCheck = new LinkedList<>();
        toCheck.add(startBlock);
        logs.add(startBlock);

        // The limit is checked only before each poll, so one block's 26 neighbours can carry the
        // set past Max-Blocks by a few entries.
        while (!toCheck.isEmpty() && logs.size() < maxBlocks) {
            Block current = toCheck.poll();
            for (int x = -1; x <= 1; x++) {
                for (int y = -1; y <= 1; y++) {
                    for (int z = -1; z <= 1; z++) {
                        if (x == 0 && y == 0 && z == 0) continue;
                        Block neighbor = current.getRelative(x, y, z);
                        // The logs set also serves as the visited set, so each block is queued
                        // once and the search cannot loop.
                        if (isLog(neighbor.getType()) && !logs.contains(neighbor)) {
                            logs.add(neighbor);
                            toCheck.add(neighbor);
                        }
                    }
                }
            }
        }

        // The set has no order, so logs are broken in no particular order; startBlock is skipped
        // here.
        for (Block log : logs) {
            if (log.equals(startBlock)) continue; 
            ignoreBlocks.add(log);
            BlockBreakEvent newEvent = new BlockBreakEvent(log, player);
            Bukkit.getPluginManager().callEvent(newEvent);
            if (!newEvent.isCancelled()) {
                log.breakNaturally(player.getInventory().getItemInMainHand());
            } else {
                ignoreBlocks.remove(log);
            }
        }
    }

    /**
     * Matches by name fragment, so stripped logs, wood, hyphae, stems and the older LOG and LOG2
     * names all count.
     */
    private boolean isLog(Material material) {
        String name = material.name();
        return name.contains("_LOG") || name.contains("LOG2") || name.equals("LOG") || 
               name.contains("_WOOD") || name.contains("_HYPHAE") || name.contains("_STEM");
    }

    /**
     * Uses Ageable block data where the API has it; any Throwable falls back to reading the legacy
     * data byte.
     */
    private boolean isFullyGrownCrop(Block block) {
        try {
            if (!(block.getBlockData() instanceof Ageable)) return false;
            Ageable ageable = (Ageable) block.getBlockData();
            return ageable.getAge() == ageable.getMaximumAge();
        } catch (Throwable t) {
            // The legacy path compares the raw data byte with the value the code treats as full
            // growth for each listed crop name; any other type returns false.
            byte data = block.getData();
            Material type = block.getType();
            if (type.name().equals("CROPS") || type.name().equals("CARROT") || type.name().equals("POTATO")) return data == 7;
            if (type.name().equals("NETHER_WARTS")) return data == 3;
            if (type.name().equals("BEETROOT_BLOCK")) return data == 3;
            return false;
        }
    }

    /**
     * Sets the crop back to age 0, using Ageable data first and the legacy Crops material data if
     * that throws.
     */
    private void replantCrop(Block block) {
        try {
            if (block.getBlockData() instanceof Ageable) {
                Ageable ageable = (Ageable) block.getBlockData();
                ageable.setAge(0);
                block.setBlockData(ageable);
            }
        } catch (Throwable t) {
             try {
                org.bukkit.block.BlockState state = block.getState();
                org.bukkit.material.MaterialData data = state.getData();
                // The legacy state is written back with a forced update; failures in this path are
                // ignored, so the crop may simply stay fully grown.
                if (data instanceof org.bukkit.material.Crops) {
                    org.bukkit.material.Crops crops = (org.bukkit.material.Crops) data;
                    crops.setState(org.bukkit.CropState.SEEDED);
                    state.setData(data);
                    state.update(true);
                }
            } catch (Throwable ignored) {}
        }
    }

    /**
     * A skill with no job applies to everyone; otherwise the player needs the job, the job's
     * skills must not be turned off, and the job level must be at least the skill level.
     */
    private boolean matchesJobAndLevel(Player player, Skill skill) {
        String job = skill.getJob();
        if (job == null || job.isEmpty()) return true;
        if (!plugin.getPlayerJobManager().hasJob(player, job)) return false;
        
        FileConfiguration jobConfig = plugin.getJobManager().getJobConfig(job);
        if (jobConfig != null) {
            // Either the namespaced or the short config path set to false turns off skills for the
            // job; a missing key leaves them on.
            if (jobConfig.contains("MrUltimateJobs.Job.Skills.Enabled") && !jobConfig.getBoolean("MrUltimateJobs.Job.Skills.Enabled", true)) return false;
            if (jobConfig.contains("Skills.Enabled") && !jobConfig.getBoolean("Skills.Enabled", true)) return false;
        }
        
        int playerLevel = plugin.getPlayerJobManager().getPlayerJobLevel(player, job);
        return playerLevel >= skill.getLevel();
    }
    
    /**
     * Tool requirements are a comma-separated list; an empty requirement accepts any hand item,
     * but an empty hand never satisfies a set one.
     */
    private boolean matchesTool(Player player, Skill skill) {
        String toolReq = skill.getTool();
        if (toolReq == null || toolReq.isEmpty()) return true;
        
        org.bukkit.inventory.ItemStack item = player.getInventory().getItemInMainHand();
        if (item == null || item.getType() == Material.AIR) return false;
        
        String type = item.getType().name();
        // A fragment starting with an underscore must end the material name, so _AXE matches
        // IRON_AXE but not IRON_PICKAXE; any other fragment only has to appear somewhere in it.
        for (String req : toolReq.split(",")) {
            req = req.trim();
            if (req.startsWith("_")) {
                if (type.endsWith(req)) return true;
            } else {
                if (type.contains(req)) return true;
            }
        }
        return false;
    }
}
