/*
 * Turns gameplay events into job rewards. Block breaking and placing, mob kills, enchanting,
 * fishing, breeding, bone meal and log stripping each resolve to a material or entity type and
 * pass filters such as active job, enabled action, disabled world, allowed tool and listed
 * material before reaching processJobAction, processJobActionForItem or processJobActionForEntity.
 * Those methods record the mission action and pick a balance system: OLD gives formula XP and
 * money per action, NEW pays job-wide formulas once per-player counters reach a required count.
 * Payouts are summed into per-player totals shown on the boss bar and action bar, which a
 * repeating timer hides and zeroes after 1.5 seconds without a reward. Break history and a
 * placed-block metadata tag stop a player-placed block from paying when broken again, except
 * inside CataMines mines, which are detected through reflection.
 */
package eu.fenvilix.mrultimatejobs.listeners;

import eu.fenvilix.mrultimatejobs.MrUltimateJobs;
import eu.fenvilix.mrultimatejobs.managers.JobManager;
import eu.fenvilix.mrultimatejobs.managers.PlayerJobManager;
import eu.fenvilix.mrultimatejobs.managers.TournamentManager;
import eu.fenvilix.mrultimatejobs.mrultimatelibrary.economy.MrLibEconomy;
import eu.fenvilix.mrultimatejobs.mrultimatelibrary.scheduler.MrLibScheduler;
import eu.fenvilix.mrultimatejobs.mrultimatelibrary.utils.MrLibColors;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

/**
 * One instance owns every per-player map below, and the two timers started in its constructor read
 * and reset those same maps, so handlers and timers must share this instance.
 */
public class JobListener implements Listener {

    /**
     * With ignoreCancelled, a fertilising that another listener cancelled pays nothing.
     */
    @EventHandler(ignoreCancelled = true)
    public void onBoneMeal(org.bukkit.event.block.BlockFertilizeEvent event) {
        // Bukkit reports no player when something other than a player applied the bone meal, such
        // as a dispenser, so only player-caused fertilising is rewarded.
        if (event.getPlayer() == null) return;
        // The reward target is the type of the block being fertilised, checked against the farmer
        // job's Bone-Meal list in processSpecialAction.
        processSpecialAction(event.getPlayer(), "farmer", "BONEMEAL", event.getBlock().getType());
    }

    /**
     * Runs at default priority on every interaction and narrows it down to an axe right-clicking a
     * log-like block.
     */
    @EventHandler(ignoreCancelled = true)
    public void onStripLog(PlayerInteractEvent event) {
        // Only a right click on an actual block qualifies; left clicks and clicks in the air end
        // here.
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK && event.getClickedBlock() != null) {
            // An empty hand gives a null item, which is mapped to AIR so the name check below
            // never dereferences null.
            Material tool = event.getItem() == null ? Material.AIR : event.getItem().getType();
            // The suffix test covers every axe material, for example IRON_AXE, while
            // DIAMOND_PICKAXE ends in "KAXE" and fails because the underscore must come directly
            // before AXE.
            if (!tool.name().endsWith("_AXE")) return;
            String block = event.getClickedBlock().getType().name();
            // Suffixes cover overworld logs and wood as well as nether stems and hyphae. An
            // already stripped log such as STRIPPED_OAK_LOG also passes here, but
            // "STRIPPED_STRIPPED_OAK_LOG" matches no material, so the null target makes
            // processSpecialAction return without a reward.
            if (!block.endsWith("_LOG") && !block.endsWith("_WOOD") && !block.endsWith("_STEM") && !block.endsWith("_HYPHAE")) return;
            // Bukkit names stripped variants with a STRIPPED_ prefix
            processSpecialAction(event.getPlayer(), "lumberjack", "STRIP", Material.matchMaterial("STRIPPED_" + block));
        }
    }

    /**
     * Shared path for bone meal and log stripping: it checks one fixed job name rather than every
     * active job, and a null target (no matching stripped material) ends it at once.
     */
    private void processSpecialAction(Player player, String jobName, String action, Material target) {
        // The player must hold the named job specifically; other jobs with the same action are not
        // consulted here.
        if (target == null || !plugin.getPlayerJobManager().isPlayerInJob(player, jobName)) return;
        JobManager jobs = plugin.getJobManager();
        // The job's action switch (for example BONEMEAL) must be on before its material list is
        // consulted.
        if (!jobs.jobHasAction(jobName, action)) return;
        org.bukkit.configuration.file.FileConfiguration cfg = jobs.getJobConfig(jobName);
        // Maps the action code to the config list name; any action other than BONEMEAL is looked
        // up in Strip-Logs.
        String list = action.equals("BONEMEAL") ? "Bone-Meal" : "Strip-Logs";
        // Unlike the other handlers, this path checks neither disabled worlds nor tools and bumps
        // no stat or tournament count; it only hands the material to processJobAction.
        if (cfg != null && jobs.hasMaterial(jobName, list, target)) {
            processJobAction(player, jobName, cfg, list, target);
        }
    }

    /**
     * Formats the player's accumulated points with two decimals and a US locale so the separator
     * is a dot whatever the server locale, for example 3.456 becomes "3.46"; a missing entry or
     * null player gives "0.00".
     */
    private String formatPoints(Player player) {
        if (player == null) return "0.00";
        return String.format(java.util.Locale.US, "%.2f", playerAccumulatedPoints.getOrDefault(player.getUniqueId(), 0.0d));
    }

    /**
     * Set before the lookups are attempted, so initCataMinesReflection runs its body at most once
     * per class load, even when it fails.
     */
    private static boolean cataMinesReflInitialized = false;
    /**
     * True only after every class, method and field lookup in initCataMinesReflection succeeded;
     * isInsideCataMine returns false while it is false.
     */
    private static boolean cataMinesReflAvailable = false;
    /**
     * These static handles are filled once by initCataMinesReflection and then reused by
     * isInsideCataMine for every block break.
     */
    private static Class<?> cataMinesClass;
    private static Class<?> blockVector3Class;
    private static Method cataMinesGetInstance;
    private static Method getMineManager;
    private static Method getMines;
    private static Method getRegionManager;
    private static Method getCurrentRegion;
    private static Method bv3At;
    private static java.lang.reflect.Field selectionRegionField;
    private static Method weRegionGetWorld;
    private static Method weWorldGetName;
    private static Method weRegionContains;
    private static java.lang.reflect.Field schematicWorldField;
    private static java.lang.reflect.Field schematicLocationField;
    private static java.lang.reflect.Field schematicClipboardField;
    private static Method clipboardGetRegion;
    private static Method clipboardGetOrigin;
    private static Method vectorGetX, vectorGetY, vectorGetZ;
    private static Method regionGetMinimumPoint, regionGetMaximumPoint;

    /**
     * Synchronized and static, and it marks itself initialized first, so a failure (CataMines not
     * enabled yet, or a class, method or field missing) is never retried; if CataMines becomes
     * enabled later, the integration stays off until the class is loaded again.
     */
    private static synchronized void initCataMinesReflection() {
        if (cataMinesReflInitialized) return;
        cataMinesReflInitialized = true;
        try {
            // Leaves cataMinesReflAvailable false, so mine detection is simply skipped.
            if (!Bukkit.getPluginManager().isPluginEnabled("CataMines")) return;
            cataMinesClass = Class.forName("me.catalysmrl.catamines.CataMines");
            cataMinesGetInstance = cataMinesClass.getMethod("getInstance");
            getMineManager = cataMinesClass.getMethod("getMineManager");
            Class<?> mineManagerClass = Class.forName("me.catalysmrl.catamines.managers.MineManager");
            getMines = mineManagerClass.getMethod("getMines");
            Class<?> cataMineClass = Class.forName("me.catalysmrl.catamines.api.mine.CataMine");
            getRegionManager = cataMineClass.getMethod("getRegionManager");
            Class<?> choiceManagerClass = Class.forName("me.catalysmrl.catamines.mine.components.manager.choice.ChoiceManager");
            getCurrentRegion = choiceManagerClass.getMethod("getCurrent");
            blockVector3Class = Class.forName("com.sk89q.worldedit.math.BlockVector3");
            // The lookup picks the at overload that takes three doubles, so callers must pass
            // boxed doubles, which isInsideCataMine does by casting the block coordinates.
            bv3At = blockVector3Class.getMethod("at", double.class, double.class, double.class);
            vectorGetX = blockVector3Class.getMethod("getX");
            vectorGetY = blockVector3Class.getMethod("getY");
            vectorGetZ = blockVector3Class.getMethod("getZ");
            Class<?> selectionRegionClass = Class.forName("me.catalysmrl.catamines.mine.components.region.impl.SelectionRegion");
            // The region field is private, and setAccessible lets isInsideCataMine read it with
            // Field.get.
            selectionRegionField = selectionRegionClass.getDeclaredField("region");
            selectionRegionField.setAccessible(true);
            Class<?> weRegionClass = Class.forName("com.sk89q.worldedit.regions.Region");
            weRegionGetWorld = weRegionClass.getMethod("getWorld");
            // contains takes a block vector, so the lookup needs the BlockVector3 class found
            // above, which is why that class is resolved first.
            weRegionContains = weRegionClass.getMethod("contains", blockVector3Class);
            regionGetMinimumPoint = weRegionClass.getMethod("getMinimumPoint");
            regionGetMaximumPoint = weRegionClass.getMethod("getMaximumPoint");
            Class<?> weWorldClass = Class.forName("com.sk89q.worldedit.world.World");
            weWorldGetName = weWorldClass.getMethod("getName");
            Class<?> schematicRegionClass = Class.forName("me.catalysmrl.catamines.mine.components.region.impl.SchematicRegion");
            // SchematicRegion stores its world, paste location and clipboard in private fields,
            // each opened the same way as the selection region field.
            schematicWorldField = schematicRegionClass.getDeclaredField("world");
            schematicWorldField.setAccessible(true);
            schematicLocationField = schematicRegionClass.getDeclaredField("location");
            schematicLocationField.setAccessible(true);
            schematicClipboardField = schematicRegionClass.getDeclaredField("clipboard");
            schematicClipboardField.setAccessible(true);
            Class<?> clipboardClass = Class.forName("com.sk89q.worldedit.extent.clipboard.Clipboard");
            clipboardGetRegion = clipboardClass.getMethod("getRegion");
            clipboardGetOrigin = clipboardClass.getMethod("getOrigin");
            // Reached only when every lookup above succeeded; any Throwable skips this line and
            // leaves the integration off.
            cataMinesReflAvailable = true;
        } catch (Throwable t) { }
    }

    /**
     * Maps a block key (world name and block coordinates) to {result, timestamp}. The result is 1
     * for inside and 0 for outside, and the timestamp is in epoch milliseconds. Only negative
     * results are ever written below, so positive lookups always repeat the reflective scan.
     */
    private final Map<String, long[]> cataMineLocationCache = new HashMap<>();
    /**
     * One second is both the freshness limit for cache hits in isInsideCataMine and the age after
     * which the history cleanup task purges entries.
     */
    private static final long CATAMINE_CACHE_TTL_MS = 1000;
    /**
     * Keyed by expression text plus "|" plus level, for example "0.3*[Level]|10"; entries
     * accumulate per distinct expression and level until invalidateDisabledWorldsCache clears
     * them.
     */
    private final Map<String, Double> exprCache = new HashMap<>();
    private final Map<String, Object[]> bossBarStyleCache = new HashMap<>();
    /**
     * Null means not loaded yet; isWorldDisabledFast builds it from config on first use and
     * invalidateDisabledWorldsCache resets it.
     */
    private java.util.Set<String> disabledWorldsCache = null;

    /**
     * The maps are created before the timers start, since both timer bodies read them.
     */
    public JobListener(MrUltimateJobs plugin) {
        this.plugin = plugin;
        this.playerBossBars = new HashMap<>();
        this.lastActivityTime = new HashMap<>();
        this.playerMoneyActionCounts = new HashMap<>();
        this.playerXPActionCounts = new HashMap<>();
        this.playerPointsActionCounts = new HashMap<>();
        this.playerAccumulatedPoints = new HashMap<>();
        this.playerAccumulatedXP = new HashMap<>();
        this.playerAccumulatedMoney = new HashMap<>();
        this.brokenBlocksHistory = new HashMap<>();
        // Repeats every 10 ticks to hide idle boss bars and zero the displayed totals.
        startBossBarCleanupTask();
        // Repeats every 200 ticks to purge break history and CataMines cache entries.
        startHistoryCleanupTask();
    }

    /**
     * Meant to follow a config reload: the next isWorldDisabledFast rereads the world list, and
     * formulas are evaluated afresh instead of served from exprCache.
     */
    public void invalidateDisabledWorldsCache() {
        disabledWorldsCache = null;
        bossBarStyleCache.clear();
        exprCache.clear();
    }

    /**
     * The task runs on the main thread every 200 ticks (10 s), like the block events that use the
     * same maps. It drops break history older than 10 s and CataMines cache entries older than 1 s.
     */
    private void startHistoryCleanupTask() {
        MrLibScheduler.runTaskTimer(plugin, () -> {
            long now = System.currentTimeMillis();
            // A break older than 10 seconds can no longer block a reward, because onBlockPlace
            // only looks back 5 seconds, so purging it changes no outcome.
            brokenBlocksHistory.entrySet().removeIf(e -> now - e.getValue() > 10000);
            // Uses the same one-second TTL as lookups, so only entries that would already be
            // treated as stale are removed.
            cataMineLocationCache.entrySet().removeIf(e -> now - e.getValue()[1] > CATAMINE_CACHE_TTL_MS);
        }, 200L, 200L);
    }

    private final MrUltimateJobs plugin;
    /**
     * One boss bar per player shared by all of that player's jobs, so the job rewarded last sets
     * its title, colour and progress.
     */
    private final Map<UUID, BossBar> playerBossBars;
    /**
     * Time of the player's last reward in epoch milliseconds; the boss bar timer hides the bar and
     * resets totals once it is more than 1.5 seconds old.
     */
    private final Map<UUID, Long> lastActivityTime;
    /**
     * Actions counted toward the next NEW-system money payout; reset to 0 when the Money.Required
     * threshold is met.
     */
    private final Map<UUID, Integer> playerMoneyActionCounts;
    /**
     * Actions counted toward the next NEW-system XP payout; reset to 0 when the XP.Required
     * threshold is met.
     */
    private final Map<UUID, Integer> playerXPActionCounts;
    /**
     * Actions counted toward the next NEW-system points payout; reset to 0 when the
     * Points.Required threshold is met.
     */
    private final Map<UUID, Integer> playerPointsActionCounts;
    /**
     * Points, XP and money gained since the last idle reset, shown in the [POINTS], [XP] and
     * [MONEY] placeholders.
     */
    private final Map<UUID, Double> playerAccumulatedPoints;
    private final Map<UUID, Double> playerAccumulatedXP;
    private final Map<UUID, Double> playerAccumulatedMoney;
    /**
     * Keyed by Block.getLocation in both the break and place handlers, so a place at the same
     * block finds the time of the last break there.
     */
    private final Map<org.bukkit.Location, Long> brokenBlocksHistory;

    /**
     * Player data is loaded synchronously before anything that follows reads it.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        plugin.getPlayerDataManager().loadPlayerData(player);

        // Auto-join runs only when enabled in the main config.
        if (plugin.getConfig().getBoolean("MrUltimateJobs.Auto-Join.Enabled")) {
            boolean firstJoinOnly = plugin.getConfig().getBoolean("MrUltimateJobs.Auto-Join.First-Join-Only");
            // Runs for everyone when First-Join-Only is off, otherwise only for a player who has
            // never played before.
            if (!firstJoinOnly || !player.hasPlayedBefore()) {
                // Each listed job the player lacks is added on a later tick through the scheduler.
                List<String> autoJobs = plugin.getConfig().getStringList("MrUltimateJobs.Auto-Join.Jobs");
                for (String job : autoJobs) {
                    // The hasJob check runs now, but addJob runs in the scheduled task, after the
                    // data load above.
                    if (!plugin.getPlayerJobManager().hasJob(player, job)) {
                        MrLibScheduler.runTask(plugin, () -> plugin.getPlayerJobManager().addJob(player, job));
                    }
                }
            }
        }
        
        // Restore job from PlayerData if player has one saved
        MrLibScheduler.runTask(plugin, () -> plugin.getPlayerJobManager().restorePlayerJobFromData(player));
    }

    /**
     * Data is saved before the per-player entries are dropped, so offline players leave nothing
     * behind in these maps; break history and caches are not per player and remain.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        plugin.getPlayerDataManager().savePlayerData(player);

        UUID playerId = player.getUniqueId();
        BossBar bossBar = playerBossBars.get(playerId);
        // The bar is detached from the player and all viewers before the map entry goes, so no
        // orphaned bar stays attached.
        if (bossBar != null) {
            bossBar.removePlayer(player);
            bossBar.removeAll();
            playerBossBars.remove(playerId);
        }
        // With this entry gone, the boss bar timer no longer visits this player.
        lastActivityTime.remove(playerId);
        playerMoneyActionCounts.remove(playerId);
        playerXPActionCounts.remove(playerId);
        playerPointsActionCounts.remove(playerId);
        playerAccumulatedPoints.remove(playerId);
        playerAccumulatedXP.remove(playerId);
        playerAccumulatedMoney.remove(playerId);
    }

    /**
     * Order matters: the break is recorded first, the placed-block tag is checked next, crop
     * maturity after that, and only then are jobs rewarded.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Material blockType = event.getBlock().getType();
        org.bukkit.Location loc = event.getBlock().getLocation();
        
        // Debug trace of the raw break: player, material and block coordinates.
        plugin.debug("Jobs", "onBlockBreak: player=" + player.getName() + ", block=" + blockType + 
            ", loc=" + loc.getWorld().getName() + "," + loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ());

        // Fully grown crops are not recorded as broken blocks,
        // so replanting on the same spot is still rewarded.
        boolean isFullyGrownCrop = false;
        // A crop counts as fully grown when its age has reached the maximum age, for example wheat
        // at age 7 of 7.
        if (isStageCrop(blockType) && event.getBlock().getBlockData() instanceof org.bukkit.block.data.Ageable) {
            org.bukkit.block.data.Ageable ageable = (org.bukkit.block.data.Ageable) event.getBlock().getBlockData();
            if (ageable.getAge() >= ageable.getMaximumAge()) {
                isFullyGrownCrop = true;
            }
        }

        // Immature crops and ordinary blocks are stamped with the break time, which onBlockPlace
        // uses to treat a placement within 5 seconds as a replacement.
        if (!isFullyGrownCrop) {
            brokenBlocksHistory.put(loc, System.currentTimeMillis());
        }

        // Blocks inside a CataMines mine skip the placed-block check
        boolean insideCata = isInsideCataMine(loc);
        // Debug trace of the mine check result.
        plugin.debug("Jobs", "onBlockBreak: isInsideCataMine=" + insideCata);
        // onBlockPlace stores the placed material name as this tag; outside mines, a tag equal to
        // the current type means the player placed this block, so it pays nothing, for example
        // placing STONE and then breaking that STONE.
        if (!insideCata && event.getBlock().hasMetadata("mrultimatejobs:placed")) {
            List<org.bukkit.metadata.MetadataValue> meta = event.getBlock().getMetadata("mrultimatejobs:placed");
            // The first metadata value is compared, case-insensitively, against the current
            // material name.
            if (!meta.isEmpty()) {
                String placedMaterial = meta.get(0).asString();
                if (placedMaterial.equalsIgnoreCase(blockType.name())) {
                    plugin.debug("Jobs", "onBlockBreak: Block placement detected (metadata match), skipping rewards.");
                    // The tag is removed before returning so this spot does not keep a stale tag.
                    event.getBlock().removeMetadata("mrultimatejobs:placed", plugin);
                    return;
                }
            }
            // If the tag does not match the current type, it is dropped and the break goes on to
            // be rewarded.
            event.getBlock().removeMetadata("mrultimatejobs:placed", plugin);
        }

        // Only reward for stage crops if they are FULLY grown
        if (isStageCrop(blockType)) {
            if (event.getBlock().getBlockData() instanceof org.bukkit.block.data.Ageable) {
                org.bukkit.block.data.Ageable ageable = (org.bukkit.block.data.Ageable) event.getBlock().getBlockData();
                if (ageable.getAge() < ageable.getMaximumAge()) {
                    plugin.debug("Jobs", "onBlockBreak: Crop is not fully grown, skipping rewards.");
                    return;
                }
            }
        }

        PlayerJobManager playerJobManager = plugin.getPlayerJobManager();
        // Players without any job get no reward.
        if (!playerJobManager.hasJob(player)) {
            plugin.debug("Jobs", "onBlockBreak: Player has no jobs active.");
            return;
        }

        // World and main-hand tool are read once, outside the job loop.
        JobManager jobManager = plugin.getJobManager();
        String worldName = player.getWorld().getName();
        Material handType = player.getInventory().getItemInMainHand().getType();

        // Each active job is judged separately, so a block listed by two jobs pays in both.
        for (String jobName : playerJobManager.getActiveJobs(player)) {
            if (!jobManager.jobHasAction(jobName, "MINE")) continue;
            // The disabled-world list is global and applies to every job alike.
            if (isWorldDisabledFast(worldName)) continue;
            // The job's tool rule is tested against the main-hand material.
            if (!jobManager.isToolAllowed(jobName, handType)) continue;
            // The broken block's material must be in this job's Mine-Blocks list.
            if (!jobManager.hasMaterial(jobName, "Mine-Blocks", blockType)) continue;

            FileConfiguration jobConfig = jobManager.getJobConfig(jobName);
            if (jobConfig == null) continue;
            // Reward first, then one blocks_broken stat and one MOSTMINED tournament unit per job.
            processJobAction(player, jobName, jobConfig, "Mine-Blocks", blockType);
            plugin.getPlayerDataManager().incrementJobStat(player, jobName, "blocks_broken", 1);
            plugin.getTournamentManager().onJobAction(player, TournamentManager.TournamentType.MOSTMINED, blockType.name(), 1);
        }
    }

    /**
     * Every placed block is tagged before any reward logic, including blocks placed by players
     * with no job.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        Material blockType = event.getBlock().getType();
        org.bukkit.Location loc = event.getBlock().getLocation();

        // Always tag the block so we can skip replacements later
        event.getBlock().setMetadata("mrultimatejobs:placed", new org.bukkit.metadata.FixedMetadataValue(plugin, blockType.name()));

        // Skip rewards if a block was recently broken at this location (replacement)
        Long lastBreak = brokenBlocksHistory.get(loc);
        // A placement within 5 s of a break at the same location is treated as a replacement and
        // pays nothing. History entries older than 10 s are purged by the cleanup task.
        if (lastBreak != null && System.currentTimeMillis() - lastBreak < 5000) {
            return;
        }

        // Players without any job get no reward after the tag is set.
        PlayerJobManager playerJobManager = plugin.getPlayerJobManager();
        if (!playerJobManager.hasJob(player)) {
            return;
        }

        JobManager jobManager = plugin.getJobManager();
        // Disabled-world check uses the player's current world.
        String placeWorld = player.getWorld().getName();
        for (String jobName : playerJobManager.getActiveJobs(player)) {
            if (!jobManager.jobHasAction(jobName, "PLACE")) continue;
            if (isWorldDisabledFast(placeWorld)) continue;

            FileConfiguration jobConfig = jobManager.getJobConfig(jobName);
            if (jobConfig == null) continue;

            // The placed block's type is tried first; failing that, the item in hand is tried,
            // which covers items whose placed block has another material name, such as WHEAT_SEEDS
            // placing WHEAT.
            if (jobManager.hasMaterial(jobName, "Place-Blocks", blockType)) {
                processJobAction(player, jobName, jobConfig, "Place-Blocks", blockType);
                plugin.getPlayerDataManager().incrementJobStat(player, jobName, "blocks_placed", 1);
                plugin.getTournamentManager().onJobAction(player, TournamentManager.TournamentType.MOSTPLACED, blockType.name(), 1);
            } else {
                // A missing hand item becomes AIR, which a Place-Blocks list would have to name
                // explicitly to pay.
                Material placeHandType = event.getItemInHand() != null ? event.getItemInHand().getType() : Material.AIR;
                if (jobManager.hasMaterial(jobName, "Place-Blocks", placeHandType)) {
                    // The hand item goes through processJobActionForItem, which can also fall back
                    // to parsing the job's own config list.
                    processJobActionForItem(player, jobName, jobConfig, "Place-Blocks", placeHandType);
                    plugin.getPlayerDataManager().incrementJobStat(player, jobName, "blocks_placed", 1);
                    plugin.getTournamentManager().onJobAction(player, TournamentManager.TournamentType.MOSTPLACED, placeHandType.name(), 1);
                }
            }
        }
    }

    /**
     * Only kills credited to a player pay; getKiller gives null otherwise.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityDeath(EntityDeathEvent event) {
        Player player = event.getEntity().getKiller();
        if (player == null) return;

        EntityType entityType = event.getEntity().getType();
        PlayerJobManager playerJobManager = plugin.getPlayerJobManager();
        // Players without any job get no reward.
        if (!playerJobManager.hasJob(player)) return;

        JobManager jobManager = plugin.getJobManager();
        String killWorld = player.getWorld().getName();
        // The main-hand tool at the moment of the kill is tested against each job's tool rule.
        Material killHand = player.getInventory().getItemInMainHand().getType();

        for (String jobName : playerJobManager.getActiveJobs(player)) {
            if (!jobManager.jobHasAction(jobName, "KILL")) continue;
            if (isWorldDisabledFast(killWorld)) continue;
            if (!jobManager.isToolAllowed(jobName, killHand)) continue;
            // The killed entity type must be in this job's Kill-Mobs list.
            if (!jobManager.hasEntity(jobName, "Kill-Mobs", entityType)) continue;

            FileConfiguration jobConfig = jobManager.getJobConfig(jobName);
            if (jobConfig == null) continue;
            // Entity rewards follow their own path because the config entries name entity types,
            // not materials.
            processJobActionForEntity(player, jobName, jobConfig, "Kill-Mobs", entityType);
            plugin.getPlayerDataManager().incrementJobStat(player, jobName, "mobs_killed", 1);
            plugin.getTournamentManager().onJobAction(player, TournamentManager.TournamentType.MOSTKILLED, entityType.name(), 1);
        }
    }

    /**
     * The item type is read from the event, i.e. the item on the enchanting table.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEnchantItem(EnchantItemEvent event) {
        Player player = event.getEnchanter();
        ItemStack item = event.getItem();

        PlayerJobManager playerJobManager = plugin.getPlayerJobManager();
        // Players without any job get no reward.
        if (!playerJobManager.hasJob(player)) return;

        JobManager jobManager = plugin.getJobManager();
        Material enchantType = item.getType();
        String enchantWorld = player.getWorld().getName();

        for (String jobName : playerJobManager.getActiveJobs(player)) {
            if (!jobManager.jobHasAction(jobName, "ENCHANT")) continue;
            if (isWorldDisabledFast(enchantWorld)) continue;
            // The enchanted item's type must be in the job's Enchant-Items list.
            if (!jobManager.hasMaterial(jobName, "Enchant-Items", enchantType)) continue;

            FileConfiguration jobConfig = jobManager.getJobConfig(jobName);
            if (jobConfig == null) continue;
            processJobActionForItem(player, jobName, jobConfig, "Enchant-Items", enchantType);
            plugin.getPlayerDataManager().incrementJobStat(player, jobName, "items_enchanted", 1);
            plugin.getTournamentManager().onJobAction(player, TournamentManager.TournamentType.MOSTENCHANTED, enchantType.name(), 1);
        }
    }

    /**
     * Other fishing states, such as casting or reeling in nothing, end here.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerFish(PlayerFishEvent event) {
        if (event.getState() != PlayerFishEvent.State.CAUGHT_FISH) return;
        Player player = event.getPlayer();
        // Players without any job get no reward.
        if (!plugin.getPlayerJobManager().hasJob(player)) return;

        org.bukkit.entity.Entity caught = event.getCaught();
        // The caught entity must be a dropped item; the pattern variable gives access to its stack
        // type.
        if (!(caught instanceof org.bukkit.entity.Item caughtItem)) return;
        Material itemType = caughtItem.getItemStack().getType();

        JobManager jobManager = plugin.getJobManager();
        String fishWorld = player.getWorld().getName();
        for (String jobName : plugin.getPlayerJobManager().getActiveJobs(player)) {
            if (!jobManager.jobHasAction(jobName, "CATCH")) continue;
            if (isWorldDisabledFast(fishWorld)) continue;
            // The caught item's type must be in the job's Catch-Items list.
            if (!jobManager.hasMaterial(jobName, "Catch-Items", itemType)) continue;

            FileConfiguration jobConfig = jobManager.getJobConfig(jobName);
            if (jobConfig == null) continue;
            processJobActionForItem(player, jobName, jobConfig, "Catch-Items", itemType);
            plugin.getPlayerDataManager().incrementJobStat(player, jobName, "fish_caught", 1);
            plugin.getTournamentManager().onJobAction(player, TournamentManager.TournamentType.MOSTCAUGHT, itemType.name(), 1);
        }
    }

    /**
     * Fires when an animal is fed into love mode; no human is involved for some causes, and
     * instanceof rejects both null and non-player humans.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityEnterLoveMode(org.bukkit.event.entity.EntityEnterLoveModeEvent event) {
        if (!(event.getHumanEntity() instanceof Player)) return;
        Player player = (Player) event.getHumanEntity();
        if (!plugin.getPlayerJobManager().hasJob(player)) return;

        // The main-hand type is taken as the food used; a null stack becomes AIR.
        Material handType = player.getInventory().getItemInMainHand() != null 
                ? player.getInventory().getItemInMainHand().getType() 
                : Material.AIR;

        JobManager jobManager = plugin.getJobManager();
        String breedWorld = player.getWorld().getName();
        for (String jobName : plugin.getPlayerJobManager().getActiveJobs(player)) {
            if (!jobManager.jobHasAction(jobName, "FEED")) continue;
            if (isWorldDisabledFast(breedWorld)) continue;
            // The food material must be in the job's Feed list; no stat or tournament count
            // follows.
            if (!jobManager.hasMaterial(jobName, "Feed", handType)) continue;

            FileConfiguration jobConfig = jobManager.getJobConfig(jobName);
            if (jobConfig == null) continue;
            processJobActionForItem(player, jobName, jobConfig, "Feed", handType);
        }
    }

    /**
     * Crops checked for full growth on break: named vanilla crops, any material ending in "_CROP",
     * and TORCHFLOWER and PITCHER_PLANT, which are matched by name so no enum constant is
     * referenced for them.
     */
    private boolean isStageCrop(Material mat) {
        if (mat == null) return false;
        String name = mat.name();
        return mat == Material.WHEAT || mat == Material.CARROTS || mat == Material.POTATOES || 
               mat == Material.BEETROOTS || mat == Material.NETHER_WART || mat == Material.COCOA ||
               mat == Material.SWEET_BERRY_BUSH || name.endsWith("_CROP") || name.equals("TORCHFLOWER") || name.equals("PITCHER_PLANT");
    }

    /**
     * Builds the disabled-world set lazily from the main config once, then answers by set lookup;
     * changes to the config are seen only after invalidateDisabledWorldsCache.
     */
    private boolean isWorldDisabledFast(String worldName) {
        if (disabledWorldsCache == null) {
            disabledWorldsCache = new java.util.HashSet<>(plugin.getConfig().getStringList("MrUltimateJobs.Config.DisabledWorlds.Worlds"));
        }
        return disabledWorldsCache.contains(worldName);
    }

    /**
     * The mission action is recorded before any reward, so it counts even when the chosen balance
     * system pays nothing; BalanceSystem defaults to OLD and "new" in any case selects NEW.
     */
    private void processJobAction(Player player, String jobName, FileConfiguration jobConfig, String actionList, Material blockType) {
        plugin.getMissionManager().recordAction(player, jobName, actionList, blockType.name());
        String balanceSystem = jobConfig.getString("MrUltimateJobs.Job.System.Actions.BalanceSystem", "OLD");
        
        if ("NEW".equalsIgnoreCase(balanceSystem)) {
            processNewSystemAction(player, jobName, jobConfig, actionList, blockType);
        } else {
            processOldSystemAction(player, jobName, jobConfig, actionList, blockType);
        }
    }

    /**
     * NEW system: each action adds one to three independent counters, and a reward is paid only
     * when a counter reaches its formula-based requirement; amounts come from job-wide formulas
     * and the player's level, not from the material.
     */
    private void processNewSystemAction(Player player, String jobName, FileConfiguration jobConfig, String actionList, Material blockType) {
        UUID playerId = player.getUniqueId();

        // Missing counters start at 0, so a player's first action makes each count 1.
        int moneyCount = playerMoneyActionCounts.getOrDefault(playerId, 0);
        int xpCount = playerXPActionCounts.getOrDefault(playerId, 0);
        int pointsCount = playerPointsActionCounts.getOrDefault(playerId, 0);

        moneyCount++;
        xpCount++;
        pointsCount++;

        // Counters are stored before the threshold checks, which may then reset them to 0.
        playerMoneyActionCounts.put(playerId, moneyCount);
        playerXPActionCounts.put(playerId, xpCount);
        playerPointsActionCounts.put(playerId, pointsCount);

        // The current level feeds every Required and amount formula below.
        int playerLevel = plugin.getPlayerJobManager().getPlayerJobLevel(player, jobName);

        double pointsGained = 0.0;
        String pointsBase = "MrUltimateJobs.Job.System.Actions.Points.";
        String pointsReqFormula = jobConfig.getString(pointsBase + "Required", "1");
        // The requirement is floored and kept at least 1; for example "2+[Level]" at level 3 gives
        // 5, so points pay on every fifth action.
        int pointsRequired = Math.max(1, (int) Math.floor(evaluateExpression(pointsReqFormula, playerLevel)));
        // Reaching the requirement resets the counter to 0 and pays points for this action.
        if (pointsCount >= pointsRequired) {
            playerPointsActionCounts.put(playerId, 0);
            pointsGained = evaluateExpression(jobConfig.getString(pointsBase + "Points", "0"), playerLevel);
            if (pointsGained > 0) {
                // The job stores whole points (2.7 adds 2), while the displayed total below keeps
                // the fraction.
                plugin.getPlayerJobManager().addJobPoints(player, jobName, (int) Math.floor(pointsGained));
            }
            // The total is raised even when the gain is zero or negative.
            playerAccumulatedPoints.put(playerId, playerAccumulatedPoints.getOrDefault(playerId, 0.0) + pointsGained);
        }

        double xpGained = 0;
        // Any exception in the XP step is swallowed, and the money step still runs.
        try {
            String xpRequiredFormula = jobConfig.getString("MrUltimateJobs.Job.System.Actions.XP.Required", "1");
            double xpRequiredRaw = evaluateExpression(xpRequiredFormula, playerLevel);
            // Unlike points, this requirement has no lower bound of 1: "0.5" floors to 0, so the
            // count of at least 1 pays XP on every action.
            int xpRequired = (int) Math.floor(xpRequiredRaw);
            if (xpCount >= xpRequired) {
                playerXPActionCounts.put(playerId, 0);
                // The default XP formula is 0.3*[Level], so level 10 gives 3.0 before multipliers.
                String xpFormula = jobConfig.getString("MrUltimateJobs.Job.System.Actions.XP.XP", "0.3*[Level]");
                xpGained = evaluateExpression(xpFormula, playerLevel);
                // The event multiplier and the player's booster multiplier are multiplied, for
                // example 2.0 * 1.5 = 3.0, turning 3.0 XP into 9.0.
                double xpMultiplier = plugin.getEventManager().getXPMultiplier() * plugin.getBoosterManager().getXPMultiplier(player);
                xpGained *= xpMultiplier;
                // XP is stored before the bars are drawn, so the display below already reflects
                // it.
                plugin.getPlayerJobManager().addPlayerJobXP(player, jobName, xpGained);
                // With a tournament active, the XP is added to the MOSTXPGAINED score.
                if (plugin.getTournamentManager().isTournamentActive()) {
                    plugin.getTournamentManager().addScore(player, xpGained, TournamentManager.TournamentType.MOSTXPGAINED);
                }
            }
        } catch (Exception e) { }

        double moneyGained = 0;
        // Any exception in the money step is swallowed, and the display still updates with
        // whatever was gained.
        try {
            String moneyRequiredFormula = jobConfig.getString("MrUltimateJobs.Job.System.Actions.Money.Required", "10");
            double moneyRequiredRaw = evaluateExpression(moneyRequiredFormula, playerLevel);
            // The default requirement of "10" pays money on every tenth action.
            int moneyRequired = (int) Math.floor(moneyRequiredRaw);
            if (moneyCount >= moneyRequired) {
                playerMoneyActionCounts.put(playerId, 0);
                String moneyFormula = jobConfig.getString("MrUltimateJobs.Job.System.Actions.Money.Money", "0.3*[Level]");
                moneyGained = evaluateExpression(moneyFormula, playerLevel);
                double moneyMultiplier = plugin.getEventManager().getMoneyMultiplier() * plugin.getBoosterManager().getMoneyMultiplier(player);
                moneyGained *= moneyMultiplier;
                // Earned money is recorded whatever its sign; only a positive amount is deposited.
                plugin.getPlayerJobManager().addPlayerMoneyEarned(player, jobName, moneyGained);
                if (moneyGained > 0) {
                    // Use per-job economy from job config
                    String providerStr = jobConfig.getString("MrUltimateJobs.Job.Economy.Provider", "VAULT");
                    String currencyStr = jobConfig.getString("MrUltimateJobs.Job.Economy.Currency", "");
                    
                    MrLibEconomy.EconomyType economyType;
                    // The name is upper-cased first, so "vault" works; a name with no matching
                    // EconomyType makes valueOf throw, and VAULT is used.
                    try { 
                        economyType = MrLibEconomy.EconomyType
                                .valueOf(providerStr.toUpperCase()); 
                    } catch (IllegalArgumentException e) { 
                        economyType = MrLibEconomy.EconomyType.VAULT; 
                    }
                    
                    // The NEW path deposits through MrLibEconomy with the job's provider, while
                    // the OLD paths use plugin.getEconomyProvider.
                    MrLibEconomy.deposit(
                        player, economyType, currencyStr, moneyGained);
                }
                // The money score is added whenever a tournament is active, without the
                // positive-amount check the OLD paths apply.
                if (plugin.getTournamentManager().isTournamentActive()) {
                    plugin.getTournamentManager().addScore(player, moneyGained, TournamentManager.TournamentType.MOSTMONEYEARNED);
                }
            }
        } catch (Exception e) { }

        // XP or money not paid on this action adds 0, so the totals change only when a threshold
        // was met.
        double accumulatedXP = playerAccumulatedXP.getOrDefault(playerId, 0.0) + xpGained;
        double accumulatedMoney = playerAccumulatedMoney.getOrDefault(playerId, 0.0) + moneyGained;
        playerAccumulatedXP.put(playerId, accumulatedXP);
        playerAccumulatedMoney.put(playerId, accumulatedMoney);

        // The bars show the totals, and the activity stamp keeps the boss bar from being hidden by
        // the idle timer.
        updateBossBarWithXPProgress(player, jobName, jobConfig, accumulatedXP, accumulatedMoney);
        sendActionBar(player, jobName, jobConfig, accumulatedXP, accumulatedMoney);
        lastActivityTime.put(player.getUniqueId(), System.currentTimeMillis());
    }

    /**
     * OLD system: the job manager supplies a two-formula entry for the exact material, XP first
     * and money second, and every matching action pays.
     */
    private void processOldSystemAction(Player player, String jobName, FileConfiguration jobConfig, String actionList, Material blockType) {
        String[] formulas = plugin.getJobManager().getEntryFormulas(jobName, actionList, blockType);
        // A missing or short entry pays nothing, though processJobAction has already recorded the
        // mission action.
        if (formulas == null || formulas.length < 2) return;
        
        double xpGained = 0;
        double moneyGained = 0;
        try {
            // Level is read inside the try, so any failure here or in evaluation ends the method
            // before anything is paid.
            int playerLevel = plugin.getPlayerJobManager().getPlayerJobLevel(player, jobName);
            // Evaluated through exprCache, so the same formula at the same level is parsed only
            // once.
            xpGained = evaluateExpressionCached(formulas[0], playerLevel);
            moneyGained = evaluateExpressionCached(formulas[1], playerLevel);
        } catch (Exception e) {
            return;
        }
        
        // Event and booster multipliers apply the same way as in the NEW path.
        double xpMultiplier = plugin.getEventManager().getXPMultiplier() * plugin.getBoosterManager().getXPMultiplier(player);
        xpGained *= xpMultiplier;
        double moneyMultiplier = plugin.getEventManager().getMoneyMultiplier() * plugin.getBoosterManager().getMoneyMultiplier(player);
        moneyGained *= moneyMultiplier;
        
        PlayerJobManager playerJobManager = plugin.getPlayerJobManager();
        // XP and earned money are recorded even when zero or negative.
        playerJobManager.addPlayerJobXP(player, jobName, xpGained);
        playerJobManager.addPlayerMoneyEarned(player, jobName, moneyGained);
        if (moneyGained > 0) {
            // Only a positive amount reaches the economy provider.
            plugin.getEconomyProvider().deposit(player, moneyGained);
        }
        // With a tournament active, XP and money are each added as score when positive, each only
        // in a tournament of its kind.
        if (plugin.getTournamentManager().isTournamentActive()) {
            if (xpGained > 0) plugin.getTournamentManager().addScore(player, xpGained, TournamentManager.TournamentType.MOSTXPGAINED);
            if (moneyGained > 0) plugin.getTournamentManager().addScore(player, moneyGained, TournamentManager.TournamentType.MOSTMONEYEARNED);
        }
        
        // Totals since the last idle reset feed the [XP] and [MONEY] placeholders.
        UUID playerId = player.getUniqueId();
        double accumulatedXP = playerAccumulatedXP.getOrDefault(playerId, 0.0) + xpGained;
        double accumulatedMoney = playerAccumulatedMoney.getOrDefault(playerId, 0.0) + moneyGained;
        playerAccumulatedXP.put(playerId, accumulatedXP);
        playerAccumulatedMoney.put(playerId, accumulatedMoney);
        
        // The display and activity stamp match the NEW path, so both systems keep the bar alive
        // the same way.
        updateBossBarWithXPProgress(player, jobName, jobConfig, accumulatedXP, accumulatedMoney);
        sendActionBar(player, jobName, jobConfig, accumulatedXP, accumulatedMoney);
        lastActivityTime.put(player.getUniqueId(), System.currentTimeMillis());
    }

    /**
     * In the NEW system the entity is irrelevant and null is passed as material; in the OLD system
     * the job's own list is parsed for entries of the form "TYPE,xpFormula,moneyFormula".
     */
    private void processJobActionForEntity(Player player, String jobName, FileConfiguration jobConfig, String actionList, EntityType entityType) {
        // The entity name (or null) is recorded as the mission target before any reward.
        plugin.getMissionManager().recordAction(player, jobName, actionList, entityType == null ? null : entityType.name());
        String balanceSystem = jobConfig.getString("MrUltimateJobs.Job.System.Actions.BalanceSystem", "OLD");
        if ("NEW".equalsIgnoreCase(balanceSystem)) {
            processNewSystemAction(player, jobName, jobConfig, actionList, null);
            return;
        }

        // Entries are read straight from the job config rather than through the job manager.
        List<String> entityList = jobConfig.getStringList("MrUltimateJobs.Job.System.Actions." + actionList);
        String[] formulas = null;
        for (String entry : entityList) {
            // Commas separate the fields, so formulas cannot contain commas; entries with fewer
            // than three parts are skipped and parts after the third are ignored.
            String[] parts = entry.split(",");
            if (parts.length < 3) continue;
            try {
                // "zombie, 2*[Level], 1.5" matches ZOMBIE after trimming and upper-casing, giving
                // formulas "2*[Level]" and "1.5"; the first matching entry wins and unknown type
                // names are skipped.
                if (EntityType.valueOf(parts[0].trim().toUpperCase()) == entityType) {
                    formulas = new String[] { parts[1].trim(), parts[2].trim() };
                    break;
                }
            } catch (IllegalArgumentException ignored) { }
        }
        // An entity with no entry in the list pays nothing.
        if (formulas == null) return;

        double xpGained = 0;
        double moneyGained = 0;
        try {
            int playerLevel = plugin.getPlayerJobManager().getPlayerJobLevel(player, jobName);
            // Same cached evaluation, multipliers, deposits and display as processOldSystemAction
            // from here on.
            xpGained = evaluateExpressionCached(formulas[0], playerLevel);
            moneyGained = evaluateExpressionCached(formulas[1], playerLevel);
        } catch (Exception e) {
            return;
        }

        double xpMultiplier = plugin.getEventManager().getXPMultiplier() * plugin.getBoosterManager().getXPMultiplier(player);
        xpGained *= xpMultiplier;
        double moneyMultiplier = plugin.getEventManager().getMoneyMultiplier() * plugin.getBoosterManager().getMoneyMultiplier(player);
        moneyGained *= moneyMultiplier;

        PlayerJobManager playerJobManager = plugin.getPlayerJobManager();
        playerJobManager.addPlayerJobXP(player, jobName, xpGained);
        playerJobManager.addPlayerMoneyEarned(player, jobName, moneyGained);
        if (moneyGained > 0) plugin.getEconomyProvider().deposit(player, moneyGained);
        if (plugin.getTournamentManager().isTournamentActive()) {
            if (xpGained > 0) plugin.getTournamentManager().addScore(player, xpGained, TournamentManager.TournamentType.MOSTXPGAINED);
            if (moneyGained > 0) plugin.getTournamentManager().addScore(player, moneyGained, TournamentManager.TournamentType.MOSTMONEYEARNED);
        }

        UUID playerId = player.getUniqueId();
        double accumulatedXP = playerAccumulatedXP.getOrDefault(playerId, 0.0) + xpGained;
        double accumulatedMoney = playerAccumulatedMoney.getOrDefault(playerId, 0.0) + moneyGained;
        playerAccumulatedXP.put(playerId, accumulatedXP);
        playerAccumulatedMoney.put(playerId, accumulatedMoney);
        updateBossBarWithXPProgress(player, jobName, jobConfig, accumulatedXP, accumulatedMoney);
        sendActionBar(player, jobName, jobConfig, accumulatedXP, accumulatedMoney);
        lastActivityTime.put(player.getUniqueId(), System.currentTimeMillis());
    }

    /**
     * Items try the job manager's entry first and fall back to parsing the job's own list, so
     * items listed only in the config still pay in the OLD system.
     */
    private void processJobActionForItem(Player player, String jobName, FileConfiguration jobConfig, String actionList, Material itemType) {
        // The item name (or null) is recorded as the mission target before any reward.
        plugin.getMissionManager().recordAction(player, jobName, actionList, itemType == null ? null : itemType.name());
        String balanceSystem = jobConfig.getString("MrUltimateJobs.Job.System.Actions.BalanceSystem", "OLD");
        if ("NEW".equalsIgnoreCase(balanceSystem)) {
            processNewSystemAction(player, jobName, jobConfig, actionList, itemType);
            return;
        }

        // The job manager's lookup is tried first; only if it finds nothing is the config list
        // parsed.
        String[] formulas = plugin.getJobManager().getEntryFormulas(jobName, actionList, itemType);
        if (formulas == null) {
            // The fallback uses the same "NAME,xpFormula,moneyFormula" entry format as the entity
            // path.
            List<String> itemList = jobConfig.getStringList("MrUltimateJobs.Job.System.Actions." + actionList);
            for (String entry : itemList) {
                String[] parts = entry.split(",");
                if (parts.length >= 3) {
                    try {
                        // The name must equal a Material constant after upper-casing; unknown
                        // names are skipped and the first match wins.
                        if (Material.valueOf(parts[0].trim().toUpperCase()) == itemType) {
                            formulas = new String[] { parts[1].trim(), parts[2].trim() };
                            break;
                        }
                    } catch (IllegalArgumentException ignored) { }
                }
            }
        }
        // An item with no entry in either source pays nothing.
        if (formulas == null) return;

        double xpGained = 0;
        double moneyGained = 0;
        // A formula array shorter than two makes the indexing throw inside this try, so the method
        // returns without reward.
        try {
            int playerLevel = plugin.getPlayerJobManager().getPlayerJobLevel(player, jobName);
            xpGained = evaluateExpressionCached(formulas[0], playerLevel);
            moneyGained = evaluateExpressionCached(formulas[1], playerLevel);
        } catch (Exception e) {
            return;
        }

        double xpMultiplier = plugin.getEventManager().getXPMultiplier() * plugin.getBoosterManager().getXPMultiplier(player);
        xpGained *= xpMultiplier;
        double moneyMultiplier = plugin.getEventManager().getMoneyMultiplier() * plugin.getBoosterManager().getMoneyMultiplier(player);
        moneyGained *= moneyMultiplier;

        PlayerJobManager playerJobManager = plugin.getPlayerJobManager();
        playerJobManager.addPlayerJobXP(player, jobName, xpGained);
        playerJobManager.addPlayerMoneyEarned(player, jobName, moneyGained);
        if (moneyGained > 0) plugin.getEconomyProvider().deposit(player, moneyGained);
        if (plugin.getTournamentManager().isTournamentActive()) {
            if (xpGained > 0) plugin.getTournamentManager().addScore(player, xpGained, TournamentManager.TournamentType.MOSTXPGAINED);
            if (moneyGained > 0) plugin.getTournamentManager().addScore(player, moneyGained, TournamentManager.TournamentType.MOSTMONEYEARNED);
        }

        UUID playerId = player.getUniqueId();
        double accumulatedXP = playerAccumulatedXP.getOrDefault(playerId, 0.0) + xpGained;
        double accumulatedMoney = playerAccumulatedMoney.getOrDefault(playerId, 0.0) + moneyGained;
        playerAccumulatedXP.put(playerId, accumulatedXP);
        playerAccumulatedMoney.put(playerId, accumulatedMoney);
        updateBossBarWithXPProgress(player, jobName, jobConfig, accumulatedXP, accumulatedMoney);
        sendActionBar(player, jobName, jobConfig, accumulatedXP, accumulatedMoney);
        lastActivityTime.put(player.getUniqueId(), System.currentTimeMillis());
    }

    /**
     * Draws the shared boss bar with XP progress toward the next level: at max level [XP] shows
     * "MAX" and the bar is full, otherwise progress is stored XP over the next level's
     * requirement, capped at 1, so 50 of 200 gives 0.25.
     */
    private void updateBossBar(Player player, String jobName, FileConfiguration jobConfig, double xpGained, double moneyGained) {
        // Off unless the job enables the boss bar; the default is false.
        if (!jobConfig.getBoolean("MrUltimateJobs.Job.Progress.Bossbar.Enabled", false)) {
            return;
        }

        UUID playerId = player.getUniqueId();
        BossBar bossBar = playerBossBars.get(playerId);
        if (bossBar == null) {
            // Created once per player and then reused, whichever job draws on it.
            bossBar = Bukkit.createBossBar("", BarColor.GREEN, BarStyle.SOLID);
            playerBossBars.put(playerId, bossBar);
        }

        String title = jobConfig.getString("MrUltimateJobs.Job.Progress.Bossbar.Text", "");
        
        String colorStr = jobConfig.getString("MrUltimateJobs.Job.Progress.Bossbar.Color", "GREEN");
        String styleStr = jobConfig.getString("MrUltimateJobs.Job.Progress.Bossbar.Style", "SOLID");
        
        BarColor color = BarColor.GREEN;
        BarStyle style = BarStyle.SOLID;
        
        // Unknown colour or style names keep GREEN and SOLID.
        try {
            color = BarColor.valueOf(colorStr.toUpperCase());
        } catch (IllegalArgumentException e) { }
        
        try {
            style = BarStyle.valueOf(styleStr.toUpperCase());
        } catch (IllegalArgumentException e) { }
        
        bossBar.setColor(color);
        bossBar.setStyle(style);

        PlayerJobManager playerJobManager = plugin.getPlayerJobManager();
        int level = playerJobManager.getPlayerJobLevel(player, jobName);
        int maxLevel = playerJobManager.getMaxLevelForJob(jobName);

        // Level at or above the job's max switches to the full-bar form.
        if (level >= maxLevel) {
            title = title.replace("[Level]", String.valueOf(level));
            title = title.replace("[XP]", "MAX");
            title = title.replace("[MONEY]", String.format("%.2f", moneyGained));
            title = title.replace("[POINTS]", formatPoints(player));
            title = title.replace("[POINTS]", formatPoints(player));
            title = title.replace("[PlayerName]", player.getName());
            bossBar.setTitle(MrLibColors.colorize(title));
            bossBar.setProgress(1.0);
        } else {
            title = title.replace("[Level]", String.valueOf(level));
            title = title.replace("[XP]", String.format("%.2f", xpGained));
            title = title.replace("[MONEY]", String.format("%.2f", moneyGained));
            title = title.replace("[PlayerName]", player.getName());
            bossBar.setTitle(MrLibColors.colorize(title));
            double currentXP = playerJobManager.getPlayerJobXP(player, jobName);
            int currentLevel = playerJobManager.getPlayerJobLevel(player, jobName);
            double xpNeededForNextLevel = getXPNeededForNextLevel(jobConfig, currentLevel);
            // The divisor comes from getXPNeededForNextLevel, which falls back to 100.
            double progress = Math.min(1.0, currentXP / xpNeededForNextLevel);
            bossBar.setProgress(progress);
        }

        // The player is added only once, so repeated updates do not duplicate viewers.
        if (!bossBar.getPlayers().contains(player)) {
            bossBar.addPlayer(player);
        }

        // Visibility is restored here after the idle timer may have hidden the bar.
        bossBar.setVisible(true);
    }

    /**
     * Draws action-count progress: [Progress] becomes "current/required" and the bar fills by
     * their ratio, so 3 of 10 shows "3/10" at 0.3.
     */
    private void updateBossBarWithProgress(Player player, String jobName, FileConfiguration jobConfig, double xpGained, double moneyGained, int currentCount, int requiredActions) {
        if (!jobConfig.getBoolean("MrUltimateJobs.Job.Progress.Bossbar.Enabled", false)) {
            return;
        }

        UUID playerId = player.getUniqueId();
        BossBar bossBar = playerBossBars.get(playerId);
        if (bossBar == null) {
            bossBar = Bukkit.createBossBar("", BarColor.GREEN, BarStyle.SOLID);
            playerBossBars.put(playerId, bossBar);
        }

        String title = jobConfig.getString("MrUltimateJobs.Job.Progress.Bossbar.Text", "");
        
        String colorStr = jobConfig.getString("MrUltimateJobs.Job.Progress.Bossbar.Color", "GREEN");
        String styleStr = jobConfig.getString("MrUltimateJobs.Job.Progress.Bossbar.Style", "SOLID");
        
        BarColor color = BarColor.GREEN;
        BarStyle style = BarStyle.SOLID;
        try { color = BarColor.valueOf(colorStr.toUpperCase()); } catch (IllegalArgumentException e) { }
        try { style = BarStyle.valueOf(styleStr.toUpperCase()); } catch (IllegalArgumentException e) { }
        bossBar.setColor(color);
        bossBar.setStyle(style);

        PlayerJobManager playerJobManager = plugin.getPlayerJobManager();
        int level = playerJobManager.getPlayerJobLevel(player, jobName);

        title = title.replace("[Level]", String.valueOf(level));
        title = title.replace("[XP]", String.format("%.2f", xpGained));
        title = title.replace("[MONEY]", String.format("%.2f", moneyGained));
        title = title.replace("[POINTS]", formatPoints(player));
        title = title.replace("[PlayerName]", player.getName());
        title = title.replace("[Progress]", currentCount + "/" + requiredActions);
        
        bossBar.setTitle(MrLibColors.colorize(title));

        // Bukkit rejects progress outside 0 to 1, so callers must pass 0 <= currentCount <=
        // requiredActions with requiredActions above 0.
        double progress = (double) currentCount / requiredActions;
        bossBar.setProgress(progress);

        if (!bossBar.getPlayers().contains(player)) {
            bossBar.addPlayer(player);
        }

        bossBar.setVisible(true);
    }

    /**
     * Like the count-based variant, but the requirement is the job's RequiredAction setting
     * (default 10), the ratio is capped at 1, and [Progress] shows only the count, so 4 gives 0.4
     * and "4".
     */
    private void updateBossBarWithAccumulatedValues(Player player, String jobName, FileConfiguration jobConfig, double accumulatedXP, double accumulatedMoney, int currentCount) {
        if (!jobConfig.getBoolean("MrUltimateJobs.Job.Progress.Bossbar.Enabled", false)) {
            return;
        }

        UUID playerId = player.getUniqueId();
        BossBar bossBar = playerBossBars.get(playerId);
        if (bossBar == null) {
            bossBar = Bukkit.createBossBar("", BarColor.GREEN, BarStyle.SOLID);
            playerBossBars.put(playerId, bossBar);
        }

        String title = jobConfig.getString("MrUltimateJobs.Job.Progress.Bossbar.Text", "");
        
        String colorStr = jobConfig.getString("MrUltimateJobs.Job.Progress.Bossbar.Color", "GREEN");
        String styleStr = jobConfig.getString("MrUltimateJobs.Job.Progress.Bossbar.Style", "SOLID");
        
        BarColor color = BarColor.GREEN;
        BarStyle style = BarStyle.SOLID;
        try { color = BarColor.valueOf(colorStr.toUpperCase()); } catch (IllegalArgumentException e) { }
        try { style = BarStyle.valueOf(styleStr.toUpperCase()); } catch (IllegalArgumentException e) { }
        bossBar.setColor(color);
        bossBar.setStyle(style);

        PlayerJobManager playerJobManager = plugin.getPlayerJobManager();
        int level = playerJobManager.getPlayerJobLevel(player, jobName);

        title = title.replace("[Level]", String.valueOf(level));
        title = title.replace("[XP]", String.format("%.2f", accumulatedXP));
        title = title.replace("[MONEY]", String.format("%.2f", accumulatedMoney));
        title = title.replace("[POINTS]", formatPoints(player));
        title = title.replace("[PlayerName]", player.getName());
        title = title.replace("[Progress]", String.valueOf(currentCount));
        
        bossBar.setTitle(MrLibColors.colorize(title));

        int requiredActions = jobConfig.getInt("MrUltimateJobs.Job.System.Actions.RequiredAction", 10);
        // The cap keeps a count above the requirement from exceeding the bar's maximum, for
        // example 12 of 10 shows full.
        double progress = Math.min(1.0, (double) currentCount / requiredActions);
        bossBar.setProgress(progress);

        if (!bossBar.getPlayers().contains(player)) {
            bossBar.addPlayer(player);
        }

        bossBar.setVisible(true);
    }


    /**
     * The variant the reward paths call: [XP] and [MONEY] show totals since the last idle reset,
     * while [CURRENT_XP] and [MAX_XP] show stored job XP and the next level's requirement.
     */
    private void updateBossBarWithXPProgress(Player player, String jobName, FileConfiguration jobConfig, double accumulatedXP, double accumulatedMoney) {
        if (!jobConfig.getBoolean("MrUltimateJobs.Job.Progress.Bossbar.Enabled", false)) {
            return;
        }

        UUID playerId = player.getUniqueId();
        BossBar bossBar = playerBossBars.get(playerId);
        if (bossBar == null) {
            bossBar = Bukkit.createBossBar("", BarColor.GREEN, BarStyle.SOLID);
            playerBossBars.put(playerId, bossBar);
        }

        String title = jobConfig.getString("MrUltimateJobs.Job.Progress.Bossbar.Text", "");
        
        String colorStr = jobConfig.getString("MrUltimateJobs.Job.Progress.Bossbar.Color", "GREEN");
        String styleStr = jobConfig.getString("MrUltimateJobs.Job.Progress.Bossbar.Style", "SOLID");
        
        BarColor color = BarColor.GREEN;
        BarStyle style = BarStyle.SOLID;
        try { color = BarColor.valueOf(colorStr.toUpperCase()); } catch (IllegalArgumentException e) { }
        try { style = BarStyle.valueOf(styleStr.toUpperCase()); } catch (IllegalArgumentException e) { }
        bossBar.setColor(color);
        bossBar.setStyle(style);

        PlayerJobManager playerJobManager = plugin.getPlayerJobManager();
        int level = playerJobManager.getPlayerJobLevel(player, jobName);
        int maxLevel = playerJobManager.getMaxLevelForJob(jobName);
        // Read after the reward was stored, so the bar includes this action's XP.
        double currentXP = playerJobManager.getPlayerJobXP(player, jobName);

        // At max level the bar is full and every XP placeholder reads "MAX".
        if (level >= maxLevel) {
            title = title.replace("[Level]", String.valueOf(level));
            title = title.replace("[XP]", "MAX");
            title = title.replace("[MONEY]", String.format("%.2f", accumulatedMoney));
            title = title.replace("[POINTS]", formatPoints(player));
            title = title.replace("[POINTS]", formatPoints(player));
            title = title.replace("[PlayerName]", player.getName());
            title = title.replace("[CURRENT_XP]", "MAX");
            title = title.replace("[MAX_XP]", "MAX");
            bossBar.setTitle(MrLibColors.colorize(title));
            bossBar.setProgress(1.0);
        } else {
            // The requirement is the Levels entry for level + 1.
            double xpNeededForNextLevel = getXPNeededForNextLevel(jobConfig, level);
            
            title = title.replace("[Level]", String.valueOf(level));
            title = title.replace("[XP]", String.format("%.2f", accumulatedXP));
            title = title.replace("[MONEY]", String.format("%.2f", accumulatedMoney));
            title = title.replace("[POINTS]", formatPoints(player));
            title = title.replace("[POINTS]", formatPoints(player));
            title = title.replace("[PlayerName]", player.getName());
            title = title.replace("[CURRENT_XP]", String.format("%.2f", currentXP));
            title = title.replace("[MAX_XP]", String.format("%.2f", xpNeededForNextLevel));
            bossBar.setTitle(MrLibColors.colorize(title));

            double progress = 0.0;
            // A requirement of zero or less leaves progress at 0; otherwise the ratio is clamped
            // to 0..1, so 150 of 100 shows full.
            if (xpNeededForNextLevel > 0) {
                progress = Math.min(1.0, Math.max(0.0, currentXP / xpNeededForNextLevel));
            }
            bossBar.setProgress(progress);
        }

        if (!bossBar.getPlayers().contains(player)) {
            bossBar.addPlayer(player);
        }

        bossBar.setVisible(true);
    }

    /**
     * Action-bar counterpart of the XP boss bar with the same placeholders except [POINTS];
     * disabled or empty text sends nothing.
     */
    private void sendActionBar(Player player, String jobName, FileConfiguration jobConfig, double accumulatedXP, double accumulatedMoney) {
        if (!jobConfig.getBoolean("MrUltimateJobs.Job.Progress.ActionBar.Enabled", false)) {
            return;
        }

        String message = jobConfig.getString("MrUltimateJobs.Job.Progress.ActionBar.Text", "");
        if (message.isEmpty()) return;

        PlayerJobManager playerJobManager = plugin.getPlayerJobManager();
        int level = playerJobManager.getPlayerJobLevel(player, jobName);
        int maxLevel = playerJobManager.getMaxLevelForJob(jobName);
        double currentXP = playerJobManager.getPlayerJobXP(player, jobName);

        // Max level replaces every XP placeholder with "MAX", as on the boss bar.
        if (level >= maxLevel) {
            message = message.replace("[Level]", String.valueOf(level));
            message = message.replace("[XP]", "MAX");
            message = message.replace("[MONEY]", String.format("%.2f", accumulatedMoney));
            message = message.replace("[PlayerName]", player.getName());
            message = message.replace("[CURRENT_XP]", "MAX");
            message = message.replace("[MAX_XP]", "MAX");
        } else {
            double xpNeededForNextLevel = getXPNeededForNextLevel(jobConfig, level);
            
            message = message.replace("[Level]", String.valueOf(level));
            message = message.replace("[XP]", String.format("%.2f", accumulatedXP));
            message = message.replace("[MONEY]", String.format("%.2f", accumulatedMoney));
            message = message.replace("[PlayerName]", player.getName());
            message = message.replace("[CURRENT_XP]", String.format("%.2f", currentXP));
            message = message.replace("[MAX_XP]", String.format("%.2f", xpNeededForNextLevel));
        }

        // Colour codes are translated first and then split into chat components, which the action
        // bar slot displays.
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(MrLibColors.colorize(message)));
    }

    /**
     * Every 10 ticks (half a second at normal tick rate) players idle for over 1.5 seconds lose
     * their bar and totals, so a bar disappears 1.5 to 2 seconds after the last reward.
     */
    private void startBossBarCleanupTask() {
        MrLibScheduler.runTaskTimer(plugin, () -> {
            long currentTime = System.currentTimeMillis();
            double hideDelaySeconds = 1.5;
            
            // Iterates a snapshot copy, so removing entries inside the loop does not disturb the
            // iteration.
            for (UUID playerId : new HashMap<>(lastActivityTime).keySet()) {
                Long lastActivity = lastActivityTime.get(playerId);
                if (lastActivity == null) continue;
                if (currentTime - lastActivity > hideDelaySeconds * 1000) {
                    BossBar bossBar = playerBossBars.get(playerId);
                    if (bossBar != null) {
                        // The bar is only hidden, not removed, and the next reward shows it again.
                        bossBar.setVisible(false);
                    }
                    // The NEW-system action counters are left alone, so progress toward the next
                    // payout survives idling.
                    playerAccumulatedXP.put(playerId, 0.0);
                    playerAccumulatedMoney.put(playerId, 0.0);
                    playerAccumulatedPoints.put(playerId, 0.0);
                    // Once removed, the player is skipped until the next reward stamps a new time.
                    lastActivityTime.remove(playerId);
                }
            }
        }, 10L, 10L);
    }

    /**
     * Reads MrUltimateJobs.Job.System.Levels.<level + 1> from the job config, so level 4 uses the
     * "5" key; a missing key gives 100.0.
     */
    private double getXPNeededForNextLevel(FileConfiguration jobConfig, int currentLevel) {
        int nextLevel = currentLevel + 1;
        return jobConfig.getDouble("MrUltimateJobs.Job.System.Levels." + nextLevel, 100.0);
    }

    /**
     * Substitutes the level, evaluates, and memoises: "0.3*[Level]" at level 10 becomes "0.3*10",
     * gives 3.0, and is stored under "0.3*[Level]|10"; blank input gives 0.0 and a failed
     * evaluation returns 0.0 without caching.
     */
    private double evaluateExpressionCached(String expression, int level) {
        if (expression == null || expression.trim().isEmpty()) return 0.0;
        
        // The key contains the raw expression, so the same formula at different levels is cached
        // separately.
        String cacheKey = expression + "|" + level;
        Double cached = exprCache.get(cacheKey);
        if (cached != null) return cached;
        
        try {
            // Only the exact token [Level] is substituted; any other bracketed text stays and
            // makes parsing fail.
            String parsedExpression = expression.replace("[Level]", String.valueOf(level));
            double result = evaluateWithParentheses(parsedExpression);
            exprCache.put(cacheKey, result);
            return result;
        } catch (Exception e) {
            return 0.0;
        }
    }

    /**
     * Shares the cache with evaluateExpressionCached, so both names give identical results.
     */
    private double evaluateExpression(String expression, int level) {
        return evaluateExpressionCached(expression, level);
    }

    /**
     * Evaluates a flat expression without parentheses in two passes. The first pass folds every *
     * and / left to right, and the second folds + and -. For example, "2+3*4" becomes "2+12.0",
     * which becomes 14.0. Each partial result is written back into the string as plain decimal
     * text without an exponent, so later passes reparse text such as "12.0" or "0.00010".
     */
    private double evaluateSimpleMath(String expression) {
        // Removing whitespace lets "2 * 3" parse the same as "2*3".
        expression = expression.replaceAll("\\s+", "");
        while (expression.contains("*") || expression.contains("/")) {
            int multIndex = expression.indexOf("*");
            int divIndex = expression.indexOf("/");
            int opIndex = -1;
            char operator = ' ';
            
            // The leftmost operator is folded first, giving left-to-right order: "8/2*3" becomes
            // "4.0*3" and then 12.0.
            if (multIndex != -1 && divIndex != -1) {
                opIndex = Math.min(multIndex, divIndex);
                operator = expression.charAt(opIndex);
            } else if (multIndex != -1) {
                opIndex = multIndex;
                operator = '*';
            } else if (divIndex != -1) {
                opIndex = divIndex;
                operator = '/';
            }
            
            if (opIndex == -1) break;
            
            // Operand bounds come from scanning digits and dots outward; findNumberStart also
            // takes a sign in front of the left operand.
            int leftStart = findNumberStart(expression, opIndex - 1);
            int rightEnd = findNumberEnd(expression, opIndex + 1);
            
            double left = Double.parseDouble(expression.substring(leftStart, opIndex));
            double right = Double.parseDouble(expression.substring(opIndex + 1, rightEnd + 1));
            double result = (operator == '*') ? left * right : left / right;
            
            // The operator and its two operands are replaced by their result before the next
            // search.
            expression = expression.substring(0, leftStart) + PlayerJobManager.plain(result) + expression.substring(rightEnd + 1);
        }

        // A '-' at index 0 is a sign, not subtraction, so a lone negative number such as "-3.0"
        // ends the loop and is parsed directly, while "-1.0-3" still subtracts.
        while (expression.contains("+") || expression.indexOf("-", 1) > 0) {
            int addIndex = expression.indexOf("+");
            // Starting at index 1 matches the loop condition, so a leading sign is never taken as
            // subtraction.
            int subIndex = expression.indexOf("-", 1);
            int opIndex = -1;
            char operator = ' ';
            
            if (addIndex != -1 && subIndex != -1) {
                // As in the first pass, the leftmost of + and - is folded first: "5-2+1" becomes
                // "3.0+1" and then 4.0.
                opIndex = Math.min(addIndex, subIndex);
                operator = expression.charAt(opIndex);
            } else if (addIndex != -1) {
                opIndex = addIndex;
                operator = '+';
            } else if (subIndex != -1) {
                opIndex = subIndex;
                operator = '-';
            }
            
            if (opIndex == -1) break;
            
            // For "-1.0-3" the left operand reaches back to the leading sign, giving -1.0 - 3 =
            // -4.0.
            int leftStart = findNumberStart(expression, opIndex - 1);
            int rightEnd = findNumberEnd(expression, opIndex + 1);
            
            double left = Double.parseDouble(expression.substring(leftStart, opIndex));
            double right = Double.parseDouble(expression.substring(opIndex + 1, rightEnd + 1));
            double result = (operator == '+') ? left + right : left - right;
            
            expression = expression.substring(0, leftStart) + PlayerJobManager.plain(result) + expression.substring(rightEnd + 1);
        }
        
        // Whatever remains must be a single number; stray characters make parseDouble throw, which
        // evaluateExpressionCached turns into 0.0.
        return Double.parseDouble(expression);
    }
    
    /**
     * Folds the innermost parentheses first: "2*(3+(1+1))" becomes "2*(3+2.0)", then "2*5.0", then
     * 10.0.
     */
    private double evaluateWithParentheses(String expression) {
        expression = expression.replaceAll("\\s+", "");
        while (expression.contains("(")) {
            // The last '(' has no '(' after it, so the next ')' closes a group without nested
            // parentheses.
            int open = expression.lastIndexOf('(');
            int close = expression.indexOf(')', open);
            // A '(' with no ')' after it throws, and evaluateExpressionCached returns 0.0 for it.
            if (close < 0) throw new IllegalArgumentException("Unclosed parenthesis");
            double inner = evaluateSimpleMath(expression.substring(open + 1, close));
            // The group is replaced by its value; in "(0-3.5)*4" this gives "-3.5*4", which
            // evaluates to -14.0.
            expression = expression.substring(0, open) + PlayerJobManager.plain(inner) + expression.substring(close + 1);
        }
        return evaluateSimpleMath(expression);
    }
    
    /**
     * Walks left from startIndex over digits and dots, then takes a '-' only if it begins the
     * string or follows a non-digit, so it is read as a sign and not as subtraction; returns the
     * operand's first index.
     */
    private int findNumberStart(String expression, int startIndex) {
        int index = startIndex;
        while (index >= 0 && (Character.isDigit(expression.charAt(index)) || expression.charAt(index) == '.')) {
            index--;
        }
        // In "-3.5*4" the scan stops at index 0 on '-', which is taken as the sign, so the operand
        // starts at 0 and reads -3.5.
        if (index >= 0 && expression.charAt(index) == '-' && (index == 0 || !Character.isDigit(expression.charAt(index - 1)))) {
            index--;
        }
        return index + 1;
    }

    /**
     * Walks right from startIndex over digits and dots and returns the last index consumed; if the
     * first character is neither, it returns startIndex - 1, leaving an empty operand that
     * parseDouble rejects.
     */
    private int findNumberEnd(String expression, int startIndex) {
        int index = startIndex;
        while (index < expression.length() && (Character.isDigit(expression.charAt(index)) || expression.charAt(index) == '.')) {
            index++;
        }
        return index - 1;
    }

    /**
     * Clears all boss bars and per-player data.
     */
    public void cleanup() {
        // Remove all BossBars
        for (BossBar bb : playerBossBars.values()) {
            // Each viewer is detached before removeAll, and the bars are then dropped from the
            // map.
            for (Player p : bb.getPlayers()) bb.removePlayer(p);
            bb.removeAll();
        }
        // Break history, the CataMines cache and the expression cache are not cleared, and the
        // repeating tasks are not cancelled here.
        playerBossBars.clear();
        lastActivityTime.clear();
        playerMoneyActionCounts.clear();
        playerXPActionCounts.clear();
        playerPointsActionCounts.clear();
        playerAccumulatedPoints.clear();
        playerAccumulatedXP.clear();
        playerAccumulatedMoney.clear();
    }

    /**
     * Resets job-related accumulated values (Points, XP, Money) for a player.
     * @param player The player whose accumulated values to reset
     */
    public void resetPlayerAccumulatedValues(Player player) {
        // Writes zeros rather than removing entries, and leaves the action counters and activity
        // time alone, so the bar stays visible until the idle timer hides it.
        UUID playerId = player.getUniqueId();
        playerAccumulatedXP.put(playerId, 0.0);
        playerAccumulatedMoney.put(playerId, 0.0);
        playerAccumulatedPoints.put(playerId, 0.0);
    }
    // ------------------------------------------------------------------
    // Integration - CataMines (Reflection)
    // ------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    private boolean isInsideCataMine(Location loc) {
        // Returns false for a null location or world, before any reflection is attempted.
        if (loc == null || loc.getWorld() == null) return false;
        
        // The first call sets up reflection; later calls skip it because initialization is marked
        // done.
        if (!cataMinesReflInitialized) initCataMinesReflection();
        // With reflection unavailable, every block counts as outside a mine and the placed-block
        // check applies.
        if (!cataMinesReflAvailable) return false;

        // Use a location cache to avoid repeated reflection calls for the same spot
        String posKey = loc.getWorld().getName() + "," + loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ();
        // One timestamp serves both the freshness test and a negative entry written at the end.
        long now = System.currentTimeMillis();
        long[] cached = cataMineLocationCache.get(posKey);
        // A hit counts only while younger than the TTL; older entries fall through to a fresh
        // scan.
        if (cached != null && (now - cached[1]) < CATAMINE_CACHE_TTL_MS) {
            return cached[0] == 1;
        }

        try {
            // getInstance is static, so it is invoked with a null receiver.
            Object cataMines = cataMinesGetInstance.invoke(null);
            if (cataMines == null) return false;
            Object mineManagerObj = getMineManager.invoke(cataMines);
            if (mineManagerObj == null) return false;
            List<?> mines = (List<?>) getMines.invoke(mineManagerObj);
            if (mines == null) return false;

            // Mines are scanned in list order, and the first region containing the block returns
            // true.
            for (Object mine : mines) {
                Object regionManagerObj = getRegionManager.invoke(mine);
                if (regionManagerObj == null) continue;
                // The region manager's current choice is an Optional; an empty one means the mine
                // is skipped.
                Optional<?> currentRegionOpt = (Optional<?>) getCurrentRegion.invoke(regionManagerObj);

                if (currentRegionOpt.isPresent()) {
                    Object regionObj = currentRegionOpt.get();
                    // Dispatch is by exact class name, so subclasses and other region kinds are
                    // skipped.
                    String className = regionObj.getClass().getName();

                    if ("me.catalysmrl.catamines.mine.components.region.impl.SelectionRegion".equals(className)) {
                        Object weRegion = selectionRegionField.get(regionObj);
                        if (weRegion == null) continue;
                        Object weWorld = weRegionGetWorld.invoke(weRegion);
                        if (weWorld == null) continue;
                        String worldName = (String) weWorldGetName.invoke(weWorld);
                        // The region's world name must equal the Bukkit world name of the broken
                        // block.
                        if (worldName == null || !worldName.equals(loc.getWorld().getName())) continue;
                        // Block coordinates are passed as doubles to match the at overload found
                        // during setup.
                        Object bv3 = bv3At.invoke(null, (double)loc.getBlockX(), (double)loc.getBlockY(), (double)loc.getBlockZ());
                        Boolean contains = (Boolean) weRegionContains.invoke(weRegion, bv3);
                        if (contains != null && contains) return true;
                    }
                    else if ("me.catalysmrl.catamines.mine.components.region.impl.SchematicRegion".equals(className)) {
                        Object weWorld = schematicWorldField.get(regionObj);
                        if (weWorld == null) continue;
                        String worldName = (String) weWorldGetName.invoke(weWorld);
                        // The world stored in the schematic region must also match the block's
                        // world by name.
                        if (worldName == null || !worldName.equals(loc.getWorld().getName())) continue;

                        Object locationVector = schematicLocationField.get(regionObj);
                        Object clipboard = schematicClipboardField.get(regionObj);
                        // Regions without a paste location or clipboard are skipped.
                        if (locationVector == null || clipboard == null) continue;

                        Object clipboardRegion = clipboardGetRegion.invoke(clipboard);
                        Object originVector = clipboardGetOrigin.invoke(clipboard);
                        if (clipboardRegion == null || originVector == null) continue;

                        Object minPoint = regionGetMinimumPoint.invoke(clipboardRegion);
                        Object maxPoint = regionGetMaximumPoint.invoke(clipboardRegion);
                        if (minPoint == null || maxPoint == null) continue;

                        // Vector components are read as Number, so either integer or double
                        // getters are accepted.
                        double locX = ((Number)vectorGetX.invoke(locationVector)).doubleValue();
                        double locY = ((Number)vectorGetY.invoke(locationVector)).doubleValue();
                        double locZ = ((Number)vectorGetZ.invoke(locationVector)).doubleValue();
                        double origX = ((Number)vectorGetX.invoke(originVector)).doubleValue();
                        double origY = ((Number)vectorGetY.invoke(originVector)).doubleValue();
                        double origZ = ((Number)vectorGetZ.invoke(originVector)).doubleValue();

                        double offsetX = locX - origX;
                        double offsetY = locY - origY;
                        double offsetZ = locZ - origZ;

                        double minX = ((Number)vectorGetX.invoke(minPoint)).doubleValue() + offsetX;
                        double minY = ((Number)vectorGetY.invoke(minPoint)).doubleValue() + offsetY;
                        double minZ = ((Number)vectorGetZ.invoke(minPoint)).doubleValue() + offsetZ;
                        double maxX = ((Number)vectorGetX.invoke(maxPoint)).doubleValue() + offsetX;
                        double maxY = ((Number)vectorGetY.invoke(maxPoint)).doubleValue() + offsetY;
                        double maxZ = ((Number)vectorGetZ.invoke(maxPoint)).doubleValue() + offsetZ;

                        double blockX = loc.getBlockX();
                        double blockY = loc.getBlockY();
                        double blockZ = loc.getBlockZ();

                        // Bounds are inclusive on both ends, so a block on the box's edge counts
                        // as inside.
                        if (blockX >= minX && blockX <= maxX && blockY >= minY && blockY <= maxY && blockZ >= minZ && blockZ <= maxZ) {
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // If reflection fails at runtime, just skip this check
        }
        // Cache negative result
        cataMineLocationCache.put(posKey, new long[]{ 0, now });
        // Reached when no mine contained the block or the scan threw; either way the block counts
        // as outside a mine.
        return false;
    }
}
