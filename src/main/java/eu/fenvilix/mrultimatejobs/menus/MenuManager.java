/*
 * Builds and opens the plugin's inventory menus through MrLibGUI: the job head menu, a per-job
 * manage menu, paged rewards and top-player menus, and mission and shop menus. Most menus read a
 * YAML layout chosen by the configured language and build items with createConfiguredItem. Their
 * text goes through replaceCommonPlaceholders and stripMessageTags. Click handlers open another
 * menu, run a jobs join, leave or claim command, or call the mission and shop managers. The
 * rewards and top menus keep each player's page and job in UUID-keyed maps that their navigation
 * keys read back.
 */
package eu.fenvilix.mrultimatejobs.menus;

import eu.fenvilix.mrultimatejobs.MrUltimateJobs;
import eu.fenvilix.mrultimatejobs.mrultimatelibrary.gui.MrLibGUI;
import eu.fenvilix.mrultimatejobs.mrultimatelibrary.utils.MrLibColors;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

public class MenuManager {

    /**
     * Source of the data folder, the main config and every manager this class queries, from job
     * configs to messages, missions and the shop.
     */
    private final MrUltimateJobs plugin;
    /**
     * Parsed menu files. Each stays null until its loader finds a file, and a loader that finds
     * nothing leaves the previous value in place, so the openers test for null and retry the load
     * before giving up.
     */
    private FileConfiguration menuConfig;
    private FileConfiguration rewardsConfig;
    private FileConfiguration topConfig;
    private FileConfiguration manageConfig;
    private FileConfiguration shopConfig;
    /**
     * Page index (0 or more) and job of the rewards menu each player last opened, keyed by UUID.
     * openRewardsMenu writes both, and the next and previous keys read the page back at click
     * time; nothing in this class removes entries.
     */
    private final ConcurrentHashMap<UUID, Integer> rewardsPage = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, String> currentRewardsJob = new ConcurrentHashMap<>();
    /**
     * Same per-player page and job tracking for the top menu, written by openTopMenu each time it
     * draws.
     */
    private final ConcurrentHashMap<UUID, Integer> topPage = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, String> currentTopJob = new ConcurrentHashMap<>();
    /**
     * Matches a whole material string of the form head(<value>), ignoring case, and captures the
     * value; for example "HEAD(abc)" captures "abc".
     */
    private static final Pattern HEAD_PATTERN = Pattern.compile("(?i)^head\\((.+)\\)$");
    /**
     * Base64 skin texture value that createConfiguredItem substitutes for one fixed head value
     * before building the head.
     */
    private static final String MINER_HELMET_ON_ORE_TEXTURE =
            "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvOGZmM2VkMTM0MzIyOWY4YmM5ZTE5NjFhZGViNWIwYjBkMTlkYjkyNjQwMzk3OGQ5NTAyZGVlNTc4ZDc2NDM1NSJ9fX0=";

    /**
     * Loads the head, rewards and top menu files up front. The manage file is read on the first
     * openManageMenu call or by reloadMenus, and the shop file only by reloadMenus.
     */
    public MenuManager(MrUltimateJobs plugin) {
        this.plugin = plugin;
        loadMenuConfig();
        loadRewardsConfig();
        loadTopConfig();
    }

    /**
     * Resolves headmenu.yml for the language set in the main config, "english" by default. For
     * example, language "german" gives language/german/Menus/headmenu.yml under the data folder,
     * and the shared Menus/headmenu.yml is tried when that file is absent.
     */
    public void loadMenuConfig() {
        String language = plugin.getConfig().getString("MrUltimateJobs.Engine.Language", "english");
        File menuFile = new File(plugin.getDataFolder(), "language/" + language + "/Menus/headmenu.yml");

        if (!menuFile.exists()) {

            menuFile = new File(plugin.getDataFolder(), "Menus/headmenu.yml");
        }

        // If neither file exists the field is not touched, so a reload after deleting the file
        // keeps the menu that was already loaded.
        if (menuFile.exists()) {
            menuConfig = YamlConfiguration.loadConfiguration(menuFile);

        }
    }

    /**
     * Same language-first, then shared-folder lookup as loadMenuConfig, for rewards.yml; when
     * neither file exists, rewardsConfig is left unchanged.
     */
    public void loadRewardsConfig() {
        String language = plugin.getConfig().getString("MrUltimateJobs.Engine.Language", "english");
        File rewardsFile = new File(plugin.getDataFolder(), "language/" + language + "/Menus/rewards.yml");

        if (!rewardsFile.exists()) {

            rewardsFile = new File(plugin.getDataFolder(), "Menus/rewards.yml");
        }

        if (rewardsFile.exists()) {
            rewardsConfig = YamlConfiguration.loadConfiguration(rewardsFile);

        }
    }

    /**
     * Same language-first, then shared-folder lookup for top.yml; when neither file exists,
     * topConfig is left unchanged.
     */
    public void loadTopConfig() {
        String language = plugin.getConfig().getString("MrUltimateJobs.Engine.Language", "english");
        File topFile = new File(plugin.getDataFolder(), "language/" + language + "/Menus/top.yml");

        if (!topFile.exists()) {

            topFile = new File(plugin.getDataFolder(), "Menus/top.yml");
        }

        if (topFile.exists()) {
            topConfig = YamlConfiguration.loadConfiguration(topFile);

        }
    }

    /**
     * Looks for manage.yml in three places in order: the configured language folder, the shared
     * Menus folder, then the English language folder, so a language without its own manage.yml
     * still finds the English layout.
     */
    public void loadManageConfig() {
        String language = plugin.getConfig().getString("MrUltimateJobs.Engine.Language", "english");
        File file = new File(plugin.getDataFolder(), "language/" + language + "/Menus/manage.yml");
        if (!file.exists()) file = new File(plugin.getDataFolder(), "Menus/manage.yml");
        if (!file.exists()) file = new File(plugin.getDataFolder(), "language/english/Menus/manage.yml");
        if (file.exists()) manageConfig = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * Reads shop.yml straight from the data folder with no language lookup; when it is absent,
     * shopConfig keeps its old value. openShop takes its layout from the shop manager's config,
     * not from this field.
     */
    public void loadShopConfig() {
        File file = new File(plugin.getDataFolder(), "shop.yml");
        if (file.exists()) shopConfig = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * Opens the job selection menu. Decorations are placed first, then job items come either from
     * the configured items section or, when that section is missing, from an automatic grid. A
     * missing headmenu.yml triggers one reload attempt and otherwise a chat error instead of a
     * menu.
     */
    public void openHeadMenu(Player player) {
        if (menuConfig == null) {
            loadMenuConfig();
            if (menuConfig == null) {
                plugin.sendMessage(player, "&cMenu configuration not found!");
                return;
            }
        }

        String title = menuConfig.getString("MrUltimateJobs.HeadMenu.title", "Jobs Menu");
        int size = menuConfig.getInt("MrUltimateJobs.HeadMenu.size", 54);
        // Integer division turns the configured slot count into rows, so 54 gives 6 rows and a
        // value such as 50 is cut down to 5 rows.
        int rows = size / 9;

        MrLibGUI gui = new MrLibGUI(MrLibColors.colorize(title), rows);

        boolean globalDisableItemInfo = menuConfig.getBoolean("MrUltimateJobs.HeadMenu.disable-item-info", false);

        if (menuConfig.contains("MrUltimateJobs.HeadMenu.decorations")) {
            for (String decorationKey : menuConfig.getConfigurationSection("MrUltimateJobs.HeadMenu.decorations").getKeys(false)) {
                addDecoration(gui, decorationKey, "headmenu", player, null);
            }
        }

        // Without an items section every loaded job is laid out automatically; with one, only the
        // jobs listed there appear.
        if (!menuConfig.contains("MrUltimateJobs.HeadMenu.items")) {
            Set<String> jobNames = plugin.getJobManager().getJobNames();
            // Automatic grid: slots run from 19 to 24, jump to 28 when 25 is reached, run from 28
            // to 33, then jump to 37, which fails the slot < 36 test and ends the loop. At most 12
            // jobs are shown, in two rows of six inside the 9-wide inventory, in the order of the
            // job manager's name set.
            int slot = 19;
            for (String jobName : jobNames) {
                if (slot < 36) {
                    addJobItem(gui, jobName, slot, player);
                    slot++;
                    if (slot == 25) slot = 28;
                    if (slot == 34) slot = 37;
                } else {
                    break;
                }
            }
        } else {
            addConfiguredHeadItems(gui, player);
        }

        gui.open(player);
    }

    /**
     * Places one item per entry under HeadMenu.items. Each entry names a job, its own key by
     * default, which must match a loaded job ignoring case. The item gets the job's name and
     * material unless overridden, per-player lore, optional glow and custom model data, and a
     * click handler that opens the manage menu.
     */
    private void addConfiguredHeadItems(MrLibGUI gui, Player player) {
        Inventory inv = gui.getInventory();
        ConfigurationSection itemsSec = menuConfig.getConfigurationSection("MrUltimateJobs.HeadMenu.items");
        if (itemsSec == null) return;

        boolean globalDisableItemInfo = menuConfig.getBoolean("MrUltimateJobs.HeadMenu.disable-item-info", false);

        for (String key : itemsSec.getKeys(false)) {
            String base = "MrUltimateJobs.HeadMenu.items." + key;
            // The .job value lets an entry key differ from the job it shows; without it the key
            // itself is taken as the job name.
            String configuredJob = menuConfig.getString(base + ".job", key);
            String jobName = null;

            // Case-insensitive match against the loaded jobs, so "farmer" in the menu file finds a
            // job registered as "Farmer", and the registered spelling is used from here on.
            // Entries naming no loaded job are skipped by the check below.
            for (String j : plugin.getJobManager().getJobNames()) {
                if (j.equalsIgnoreCase(configuredJob)) {
                    jobName = j;
                    break;
                }
            }

            if (jobName == null) continue;

            String displayName = menuConfig.getString(base + ".display-name", plugin.getJobManager().getJobConfig(jobName).getString("MrUltimateJobs.Job.Name", "&f" + jobName));
            // Falls back to a built-in material picked from the job name by getJobMaterial, which
            // gives PAPER for names it does not list.
            String materialName = menuConfig.getString(base + ".material", getJobMaterial(jobName));
            // The default of -1 fails the bounds check at the end of the loop, so an entry without
            // a slot is built but never placed.
            int slot = menuConfig.getInt(base + ".slot", -1);
            List<String> customLore = menuConfig.getStringList(base + ".lore");
            boolean glowing = menuConfig.getBoolean(base + ".glowing", false);
            boolean cmdEnabled = menuConfig.getBoolean(base + ".custom-model-data.enabled", false);
            int cmdValue = menuConfig.getInt(base + ".custom-model-data.value", 0);
            // A per-item disable-item-info overrides the menu-wide value read above.
            boolean disableItemInfo = menuConfig.getBoolean(base + ".disable-item-info", globalDisableItemInfo);

            FileConfiguration jobConfig = plugin.getJobManager().getJobConfig(jobName);
            if (jobConfig == null) continue;
            boolean isInJob = plugin.getPlayerJobManager().isPlayerInJob(player, jobName);
            // Jobs the viewer holds get a green prefix and the general.your-job message appended
            // to the name.
            if (isInJob) displayName = "&a" + displayName + " " + plugin.getMessageManager().getMessage("general.your-job");

            // PAPER is used when the material string is neither a head(...) form nor a known
            // material.
            ItemStack item = createConfiguredItem(materialName, Material.PAPER);
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(MrLibColors.colorize(stripMessageTags(replaceCommonPlaceholders(displayName, player, jobName, jobConfig))));

                try {
                    // Tags the item with the job name under the plugin's "job" key in its
                    // persistent data. Any error while doing so is swallowed and the item is still
                    // shown.
                    NamespacedKey jobKey = new NamespacedKey(plugin, "job");
                    PersistentDataContainer pdc = meta.getPersistentDataContainer();
                    pdc.set(jobKey, PersistentDataType.STRING, jobName);
                } catch (Throwable ignored) {}

                // Hides the attribute, unbreakable and enchantment lines of the tooltip; errors
                // from setting the flags are ignored.
                if (disableItemInfo) {
                    try {
                        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_UNBREAKABLE, ItemFlag.HIDE_ENCHANTS);
                    } catch (Throwable ignored) {}
                }

                List<String> lore = new ArrayList<>();
                // Configured lore replaces the built-in lore entirely. The values it needs are
                // computed once per item before the lines are processed.
                if (customLore != null && !customLore.isEmpty()) {

                    int employed = plugin.getPlayerJobManager().getEmployedCount(jobName);
                    int playerLevel = plugin.getPlayerJobManager().isPlayerInJob(player, jobName)
                            ? plugin.getPlayerJobManager().getPlayerJobLevel(player, jobName)
                            : 0;

                    // Highest numeric key under System.Levels, never below 1, with non-numeric
                    // keys skipped. For keys 1, 2, 5 and "abc" this gives 5.
                    int maxLevel = 1;
                    if (jobConfig.contains("MrUltimateJobs.Job.System.Levels")) {
                        Set<String> levels = jobConfig.getConfigurationSection("MrUltimateJobs.Job.System.Levels").getKeys(false);
                        for (String levelStr : levels) {
                            try {
                                int lvl = Integer.parseInt(levelStr);
                                if (lvl > maxLevel) maxLevel = lvl;
                            } catch (NumberFormatException ignored) {}
                        }
                    }

                    double jobXPval = plugin.getPlayerJobManager().isPlayerInJob(player, jobName)
                            ? plugin.getPlayerJobManager().getPlayerJobXP(player, jobName)
                            : 0.0D;
                    // Next level capped at the highest level: a level 3 player with maxLevel 10
                    // reads Levels.4, while a level 10 player reads Levels.10 again. A missing key
                    // reads as 0 XP needed, and XP to next is clamped at 0, so needing 500 with
                    // 320.5 held shows 179.5.
                    int targetLevel = Math.min(playerLevel + 1, maxLevel);
                    int jobXPneedVal = jobConfig.getInt("MrUltimateJobs.Job.System.Levels." + targetLevel, 0);
                    double xpToNextVal = Math.max(0.0D, jobXPneedVal - jobXPval);

                    // Item-specific tokens are substituted first, so replaceCommonPlaceholders
                    // afterwards only fills the tokens still left, such as [CurrentJobs] or
                    // [PlayerName].
                    for (String loreLine : customLore) {
                        String processedLine = loreLine.replace("[Job]", jobName)
                                                      .replace("[Employed]", String.valueOf(employed))
                                                      .replace("[PlayerLevel]", String.valueOf(playerLevel))
                                                      .replace("[MaxLevel]", String.valueOf(maxLevel))
                                                      .replace("[JobXP]", String.format("%.1f", jobXPval))
                                                      .replace("[JobXPNeed]", String.valueOf(jobXPneedVal))
                                                      .replace("[XPToNext]", String.format("%.1f", xpToNextVal));

                        processedLine = replaceCommonPlaceholders(processedLine, player, jobName, jobConfig);
                        lore.add(MrLibColors.colorize(stripMessageTags(processedLine)));
                    }
                } else {

                    // Built-in lore used when none is configured. It starts with a blank line,
                    // then shows level and XP details for a job the viewer holds, or employment
                    // and max level for one they do not, followed by click hints.
                    lore.add("");
                    if (isInJob) {
                        int level = plugin.getPlayerJobManager().getPlayerJobLevel(player, jobName);
                        int maxLevel = 1;
                        if (jobConfig.contains("MrUltimateJobs.Job.System.Levels")) {
                            Set<String> levels = jobConfig.getConfigurationSection("MrUltimateJobs.Job.System.Levels").getKeys(false);
                            for (String levelStr : levels) {
                                try {
                                    int lvl = Integer.parseInt(levelStr);
                                    if (lvl > maxLevel) maxLevel = lvl;
                                } catch (NumberFormatException ignored) {}
                            }
                        }

                        // Unlike the configured-lore path, level + 1 is not capped here. At the
                        // top level, Levels.<max+1> is absent and reads as 0, so XP to next shows
                        // 0.
                        int xpNeededForNextLevel = jobConfig.getInt("MrUltimateJobs.Job.System.Levels." + (level + 1), 0);
                        double playerXP = plugin.getPlayerJobManager().getPlayerJobXP(player, jobName);
                        double xpToNextLevel = xpNeededForNextLevel - playerXP;
                        if (xpToNextLevel < 0) xpToNextLevel = 0;

                        int employed = plugin.getPlayerJobManager().getEmployedCount(jobName);
                        lore.add(MrLibColors.colorize("&7Employed: &e" + employed));
                        lore.add(MrLibColors.colorize("&7Level: &e" + level + "&7/&e" + maxLevel));
                        lore.add(MrLibColors.colorize("&7XP: &c" + String.format("%.1f", playerXP) + "&7/&c" + xpNeededForNextLevel));
                        lore.add(MrLibColors.colorize("&7XP to next level: &c" + String.format("%.1f", xpToNextLevel)));
                        lore.add("");
                        lore.add(MrLibColors.colorize("&cRight click &7| &fTo leave this job!"));
                        lore.add(MrLibColors.colorize("&eDrop (Q) &7| &fTo view rewards!"));
                    } else {
                        int maxLevel = 1;
                        if (jobConfig.contains("MrUltimateJobs.Job.System.Levels")) {
                            Set<String> levels = jobConfig.getConfigurationSection("MrUltimateJobs.Job.System.Levels").getKeys(false);
                            for (String levelStr : levels) {
                                try {
                                    int lvl = Integer.parseInt(levelStr);
                                    if (lvl > maxLevel) maxLevel = lvl;
                                } catch (NumberFormatException ignored) {}
                            }
                        }

                        int employed = plugin.getPlayerJobManager().getEmployedCount(jobName);
                        lore.add(MrLibColors.colorize("&7Employed: &e" + employed));
                        lore.add(MrLibColors.colorize("&7Max Level: &e" + maxLevel));
                        lore.add(MrLibColors.colorize("&eLeft click &7| &fTo join this job!"));
                        lore.add(MrLibColors.colorize("&cRight click &7| &fTo view details!"));
                        lore.add(MrLibColors.colorize("&eDrop (Q) &7| &fTo view rewards!"));
                    }
                }

                meta.setLore(lore);

                // Custom model data and glow are optional, and each is wrapped so a failure leaves
                // the rest of the item intact.
                if (cmdEnabled) {
                    try { meta.setCustomModelData(cmdValue); } catch (Throwable ignored) {}
                }

                // Glow comes from a level-1 enchantment plus HIDE_ENCHANTS, so only the shimmer is
                // visible; when getGlowEnchant finds no enchantment the item stays plain.
                if (glowing) {
                    try {
                        Enchantment glow = getGlowEnchant();
                        if (glow != null) {
                            meta.addEnchant(glow, 1, true);
                            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                        }
                    } catch (Throwable ignored) {}
                }

                item.setItemMeta(meta);
            }

            // Only slots inside the inventory get the item and its click handler; out-of-range and
            // unset slots are dropped without a message.
            if (slot >= 0 && slot < inv.getSize()) {
                final String finalJobName = jobName;
                final boolean finalIsInJob = isInJob;
                gui.setItem(slot, item, event -> {
                    Player p = (Player) event.getWhoClicked();
                    event.setCancelled(true);

                    event.getClick();
                    // Every click type opens the job's manage menu
                    openManageMenu(p, finalJobName);
                });
            }
        }
    }

    public void openRewardsMenu(Player player, String jobName) {
        openRewardsMenu(player, jobName, 0);
    }

    /**
     * Opens one page of a job's rewards menu. The page is clamped to 0 or more and stored with the
     * job for this player before anything is drawn, so the navigation keys and later
     * getRewardsPage calls see the page now shown. Decorations, navigation keys and reward items
     * are added in that order.
     */
    public void openRewardsMenu(Player player, String jobName, int page) {
        if (rewardsConfig == null) {
            loadRewardsConfig();
            if (rewardsConfig == null) {
                plugin.sendMessage(player, "&cRewards configuration not found!");
                return;
            }
        }

        // An unknown job sends general.job-not-found with the job name and opens nothing.
        FileConfiguration jobConfig = plugin.getJobManager().getJobConfig(jobName);
        if (jobConfig == null) {
            plugin.getMessageManager().sendMessage(player, "general.job-not-found", "Job", jobName);
            return;
        }

        String title = rewardsConfig.getString("MrUltimateJobs.Rewards.title", "Jobs Rewards");

        // Both [Job] and [JobName] in the title become the job's JobConfigName value, or the raw
        // job name when that key is absent.
        String jobDisplayName = jobConfig.getString("MrUltimateJobs.Job.JobConfigName", jobName);
        title = title.replace("[Job]", jobDisplayName).replace("[JobName]", jobDisplayName);
        int size = rewardsConfig.getInt("MrUltimateJobs.Rewards.size", 54);
        int rows = size / 9;

        MrLibGUI gui = new MrLibGUI(MrLibColors.colorize(title), rows);

        rewardsPage.put(player.getUniqueId(), Math.max(0, page));
        currentRewardsJob.put(player.getUniqueId(), jobName);

        if (rewardsConfig.contains("MrUltimateJobs.Rewards.decorations")) {
            for (String decorationKey : rewardsConfig.getConfigurationSection("MrUltimateJobs.Rewards.decorations").getKeys(false)) {
                addDecoration(gui, decorationKey, "rewards", player, jobName);
            }
        }

        if (rewardsConfig.contains("MrUltimateJobs.Rewards.keys")) {
            for (String keyKey : rewardsConfig.getConfigurationSection("MrUltimateJobs.Rewards.keys").getKeys(false)) {
                addKeyItem(gui, keyKey, player, jobName);
            }
        }

        // Reads back the clamped page stored above rather than the raw argument, so a negative
        // page draws page 0.
        addRewardItems(gui, jobName, player, rewardsPage.get(player.getUniqueId()));

        gui.open(player);
    }

    /**
     * Places one decoration from the head, top or rewards menu file into every slot it lists, with
     * placeholders filled in its name and lore. jobName is null for the head menu, so placeholders
     * there fall back to the viewer's first active job.
     */
    private void addDecoration(MrLibGUI gui, String decorationKey, String menuType, Player player, String jobName) {
        Inventory inv = gui.getInventory();
        // menuType picks both the path root and the config. "headmenu" uses HeadMenu in
        // menuConfig, "top" uses tops in topConfig, and any other value uses Rewards in
        // rewardsConfig.
        String basePath = "MrUltimateJobs." + (menuType.equals("headmenu") ? "HeadMenu" : (menuType.equals("top") ? "tops" : "Rewards")) + ".decorations." + decorationKey;
        FileConfiguration config = menuType.equals("headmenu") ? menuConfig : (menuType.equals("top") ? topConfig : rewardsConfig);

        String materialName = config.getString(basePath + ".material", "STONE");

        String displayName = config.getString(basePath + ".display-name", " ");
        // slots uses parseSlots syntax, for example "0-8,45-53" for the top and bottom rows of a
        // six-row menu; an empty or missing value places nothing.
        List<Integer> slots = parseSlots(config.getString(basePath + ".slots", ""));
        boolean glowing = config.getBoolean(basePath + ".glowing", false);
        List<String> lore = config.getStringList(basePath + ".lore");
        boolean cmdEnabled = config.getBoolean(basePath + ".custom-model-data.enabled", false);
        int cmdValue = config.getInt(basePath + ".custom-model-data.value", 0);
        String action = config.getString(basePath + ".action", "");

        // STONE is both the default material string and the fallback when the configured string
        // does not resolve.
        ItemStack item = createConfiguredItem(materialName, Material.STONE);

        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            // The job config is only looked up when a job is known; replaceCommonPlaceholders
            // fetches it itself when this stays null.
            FileConfiguration jobConfig = null;
            if (jobName != null) {
                jobConfig = plugin.getJobManager().getJobConfig(jobName);
            }

            meta.setDisplayName(MrLibColors.colorize(stripMessageTags(replaceCommonPlaceholders(displayName, player, jobName, jobConfig))));
            if (lore != null && !lore.isEmpty()) {
                List<String> coloredLore = new ArrayList<>();
                for (String line : lore) {
                    coloredLore.add(MrLibColors.colorize(stripMessageTags(replaceCommonPlaceholders(line, player, jobName, jobConfig))));
                }
                meta.setLore(coloredLore);
            }
            if (cmdEnabled) {
                try { meta.setCustomModelData(cmdValue); } catch (Throwable ignored) {}
            }
            if (glowing) {
                try {
                    Enchantment glow = getGlowEnchant();
                    if (glow != null) {
                        meta.addEnchant(glow, 1, true);
                        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                    }
                } catch (Throwable ignored) {}
            }
            item.setItemMeta(meta);
        }

        // The same ItemStack is passed for every listed slot, and slots outside the inventory are
        // skipped.
        for (int slot : slots) {
            if (slot >= 0 && slot < inv.getSize()) {
                gui.setItem(slot, item, event -> {
                    event.setCancelled(true);
                    // A decoration can carry an action that runs through the same dispatcher as
                    // manage items. jobName is null in the head menu, so only the actions that need
                    // no job (shop, main menu) run there.
                    if (!action.isEmpty() && (jobName != null || action.toUpperCase().matches("OPEN_SHOP|OPEN_MAINMENU|OPEN_MAIN_MENU"))) {
                        performManageAction((Player) event.getWhoClicked(), jobName, action.toUpperCase());
                    }
                });
            }
        }
    }

    /**
     * Fills player-wide tokens first. It then fills job tokens for jobName, or for the first job
     * in the viewer's active set when jobName is null. When neither gives a job, the job tokens
     * are left as written.
     */
    private String replaceCommonPlaceholders(String text, Player player, String jobName, FileConfiguration jobConfig) {
        // Null and empty text are returned unchanged without querying any manager.
        if (text == null || text.isEmpty()) return text;

        String processed = text;

        // [TotalMoneyMaked] is shown with two decimals, so 1234.5 becomes "1234.50"; the other
        // three values are whole numbers.
        int currentJobs = plugin.getPlayerJobManager().getPlayerJobCount(player);
        int maxJobs = plugin.getPlayerJobManager().getMaxJobsForPlayer(player);
        double totalMoney = plugin.getPlayerDataManager().getTotalMoneyEarned(player.getUniqueId());
        int totalJobLevels = plugin.getPlayerJobManager().getTotalJobLevels(player);

        processed = processed.replace("[CurrentJobs]", String.valueOf(currentJobs))
                           .replace("[MaxJobs]", String.valueOf(maxJobs))
                           .replace("[TotalMoneyMaked]", String.format("%.2f", totalMoney))
                           .replace("[PlayerName]", player.getName())
                           .replace("[JobLevel]", String.valueOf(totalJobLevels));

        // With a shop manager present, [Points] is filled here as the total over all jobs and
        // [Refresh] as the shop's remaining time. Because the token is then gone, the per-job
        // [Points] below only applies when there is no shop manager.
        if (plugin.getShopManager() != null) {
            processed = processed.replace("[Points]", String.valueOf(plugin.getPlayerJobManager().getTotalJobPoints(player)))
                                 .replace("[Refresh]", formatRefresh(plugin.getShopManager().getSecondsLeft()));
        }

        // Job chosen for the job tokens: the given job, otherwise the first element the
        // active-jobs set yields.
        String targetJob = jobName;
        if (targetJob == null) {
            Set<String> active = plugin.getPlayerJobManager().getActiveJobs(player);
            if (!active.isEmpty()) {
                targetJob = active.iterator().next();
            }
        }

        if (targetJob != null) {
            int playerLevel = plugin.getPlayerJobManager().isPlayerInJob(player, targetJob)
                    ? plugin.getPlayerJobManager().getPlayerJobLevel(player, targetJob)
                    : 0;
            int maxLevel = plugin.getPlayerJobManager().getMaxLevelForJob(targetJob);
            double jobXPval = plugin.getPlayerJobManager().isPlayerInJob(player, targetJob)
                    ? plugin.getPlayerJobManager().getPlayerJobXP(player, targetJob)
                    : 0.0D;

            // A null jobConfig from the caller is filled from the chosen job, so the XP and reward
            // counts still resolve.
            if (jobConfig == null) {
                jobConfig = plugin.getJobManager().getJobConfig(targetJob);
            }

            // min(a, max(b, a)) is always a, so level is playerLevel + 1: a level 4 player reads
            // Levels.5. A player already at maxLevel reads a level past the top, which is absent
            // and gives 0, so [XPToNext] shows 0.0.
            int level = Math.min(playerLevel + 1, Math.max(maxLevel, playerLevel + 1));
            int jobXPneedVal = jobConfig != null
                    ? jobConfig.getInt("MrUltimateJobs.Job.System.Levels." + level, 0)
                    : 0;
            double xpToNextVal = Math.max(0.0D, jobXPneedVal - jobXPval);

            processed = processed.replace("[Job]", targetJob)
                               .replace("[PlayerLevel]", String.valueOf(playerLevel))
                               .replace("[MaxLevel]", String.valueOf(maxLevel))
                               .replace("[JobXP]", String.format("%.1f", jobXPval))
                               .replace("[JobXPNeed]", String.valueOf(jobXPneedVal))
                               .replace("[XPToNext]", String.format("%.1f", xpToNextVal));

            // [MyTOPPosition] is empty for a job the viewer does not hold. Both spellings of the
            // mission and reward tokens are accepted. [MissionMax] is the number of mission ids
            // defined for the job, and [RewardsMax] counts the keys of its Levels-Rewards section.
            processed = processed.replace("[Points]", String.valueOf(plugin.getPlayerJobManager().getJobPoints(player, targetJob)))
                               .replace("[MissionAvaible]", String.valueOf(plugin.getMissionManager().getAvailableMissions(player, targetJob)))
                               .replace("[MissionAvailable]", String.valueOf(plugin.getMissionManager().getAvailableMissions(player, targetJob)))
                               .replace("[MissionMax]", String.valueOf(plugin.getMissionManager().getMissionIds(targetJob).size()))
                               .replace("[RewardsAvaible]", String.valueOf(getAvailableRewards(player, targetJob, jobConfig)))
                               .replace("[RewardsAvailable]", String.valueOf(getAvailableRewards(player, targetJob, jobConfig)))
                               .replace("[RewardsMax]", String.valueOf(getMaxRewards(jobConfig)))
                               .replace("[MyTOPPosition]", plugin.getPlayerJobManager().isPlayerInJob(player, targetJob)
                                       ? String.valueOf(plugin.getPlayerJobManager().getTopPosition(player, targetJob))
                                       : "");

            // Action, money and XP tokens are filled last, on text whose job tokens are already
            // replaced.
            processed = replaceNewBalancePlaceholders(processed, targetJob, jobConfig, player);
        }

        return processed;
    }

    /**
     * Counts every key under Levels-Rewards, numeric or not; gives 0 when the job config or the
     * section is missing.
     */
    private int getMaxRewards(FileConfiguration jobConfig) {
        if (jobConfig == null) return 0;
        ConfigurationSection rewardsSec = jobConfig.getConfigurationSection("MrUltimateJobs.Job.System.Levels-Rewards");
        return rewardsSec == null ? 0 : rewardsSec.getKeys(false).size();
    }

    /**
     * Counts reward levels at or below the player's current level that are not yet marked claimed.
     * With keys 5, 10, 20 and ALL-Levels, a level 12 player who claimed 5 gets 1: only 10
     * qualifies, and non-numeric keys are skipped.
     */
    private int getAvailableRewards(Player player, String jobName, FileConfiguration jobConfig) {
        if (jobConfig == null) return 0;
        ConfigurationSection rewardsSec = jobConfig.getConfigurationSection("MrUltimateJobs.Job.System.Levels-Rewards");
        if (rewardsSec == null) return 0;

        int playerLevel = plugin.getPlayerJobManager().getPlayerJobLevel(player, jobName);
        int available = 0;
        for (String levelKey : rewardsSec.getKeys(false)) {
            try {
                int rewardLevel = Integer.parseInt(levelKey);
                if (rewardLevel <= playerLevel && !plugin.getPlayerDataManager().isRewardClaimed(player, jobName, rewardLevel)) {
                    available++;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return available;
    }

    /**
     * Formats a countdown. With an hour or more it shows hours and minutes, so 3725 gives "1h 2m".
     * Otherwise it shows minutes and seconds, so 125 gives "2m 5s" and 0 gives "0m 0s".
     */
    private String formatRefresh(long seconds) {
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        return hours > 0 ? hours + "h " + minutes + "m" : minutes + "m " + secs + "s";
    }

    /**
     * Replaces money and XP tokens with values from the job's Actions formulas, evaluated at the
     * player's level in this job. Required values are cut to whole numbers by an int cast, so 12.9
     * shows "12", and rewards keep two decimals, so 3 shows "3.00". The text is returned unchanged
     * when there is no job config.
     */
    private String replaceNewBalancePlaceholders(String text, String jobName, FileConfiguration jobConfig, Player player) {
        if (jobConfig == null) return text;
        int level = plugin.getPlayerJobManager().getPlayerJobLevel(player, jobName);
        String base = "MrUltimateJobs.Job.System.Actions.";
        String[] actions = {"Mine-Blocks", "Place-Blocks", "Catch-Items", "Kill-Mobs", "Enchant-Items"};

        for (String action : actions) {
            // The short token prefix is the part before the first hyphen: "Mine-Blocks" gives
            // "Mine", so both [MineMoney] and [Mine-BlocksMoneyReward] are recognised.
            String prefix = action.split("-")[0];
            // All four values are read from the shared Actions.Money and Actions.XP paths, so each
            // action name receives the same numbers; only the token names differ from one loop
            // pass to the next. Missing formulas default to "0".
            String moneyReq = String.valueOf((int) plugin.getPlayerJobManager().evaluateJobFormula(jobConfig.getString(base + "Money.Required", "0"), level));
            String moneyReward = String.format("%.2f", plugin.getPlayerJobManager().evaluateJobFormula(jobConfig.getString(base + "Money.Money", "0"), level));
            String xpReq = String.valueOf((int) plugin.getPlayerJobManager().evaluateJobFormula(jobConfig.getString(base + "XP.Required", "0"), level));
            String xpReward = String.format("%.2f", plugin.getPlayerJobManager().evaluateJobFormula(jobConfig.getString(base + "XP.XP", "0"), level));

            text = text.replace("[" + prefix + "MoneyRequired]", moneyReq)
                    .replace("[" + prefix + "MoneyReward]", moneyReward)
                    .replace("[" + prefix + "XPRequired]", xpReq)
                    .replace("[" + prefix + "XPReward]", xpReward)
                    .replace("[" + action + "MoneyRequired]", moneyReq)
                    .replace("[" + action + "MoneyReward]", moneyReward)
                    .replace("[" + action + "XPRequired]", xpReq)
                    .replace("[" + action + "XPReward]", xpReward);
            text = text.replace("[" + prefix + "Money]", moneyReward)
                    .replace("[" + prefix + "XP]", xpReward)
                    .replace("[MoneyPer" + prefix + "]", moneyReward)
                    .replace("[XPPer" + prefix + "]", xpReward);
        }

        // The generic tokens that name no action use the same four formulas again.
        String moneyReq = String.valueOf((int) plugin.getPlayerJobManager().evaluateJobFormula(jobConfig.getString(base + "Money.Required", "0"), level));
        String moneyReward = String.format("%.2f", plugin.getPlayerJobManager().evaluateJobFormula(jobConfig.getString(base + "Money.Money", "0"), level));
        String xpReq = String.valueOf((int) plugin.getPlayerJobManager().evaluateJobFormula(jobConfig.getString(base + "XP.Required", "0"), level));
        String xpReward = String.format("%.2f", plugin.getPlayerJobManager().evaluateJobFormula(jobConfig.getString(base + "XP.XP", "0"), level));
        // [Action] shows a list value joined with ", ", so [STONE, COAL_ORE] gives "STONE,
        // COAL_ORE". A plain string is shown as is, and UNKNOWN is shown when the key is unset.
        String action = jobConfig.isList(base + "Action") ? String.join(", ", jobConfig.getStringList(base + "Action")) : jobConfig.getString(base + "Action", "UNKNOWN");

        return text.replace("[Action]", action)
                .replace("[ActionRequired]", moneyReq)
                .replace("[ActionMoney]", moneyReward)
                .replace("[ActionMoneyRequired]", moneyReq)
                .replace("[ActionMoneyReward]", moneyReward)
                .replace("[ActionXPRequired]", xpReq)
                .replace("[ActionXPReward]", xpReward)
                .replace("[MoneyRequired]", moneyReq)
                .replace("[MoneyReward]", moneyReward)
                .replace("[XPRequired]", xpReq)
                .replace("[XPReward]", xpReward)
                .replace("[FarmMoney]", moneyReward)
                .replace("[FarmXP]", xpReward)
                .replace("[LumberMoney]", moneyReward)
                .replace("[LumberXP]", xpReward);
    }

    /**
     * Builds one navigation key of the rewards menu. Its type (back, next or previous) decides
     * both the default look and the click behaviour. A configured material overrides the look, and
     * the name and lore go through the common placeholders.
     */
    private void addKeyItem(MrLibGUI gui, String keyKey, Player player, String jobName) {
        Inventory inv = gui.getInventory();
        String basePath = "MrUltimateJobs.Rewards.keys." + keyKey;
        String type = rewardsConfig.getString(basePath + ".type", "");
        List<Integer> slots = new ArrayList<>();
        // slots may be a number such as 4, a slot string such as "45,53" or "45-47", or a YAML
        // list mixing numbers and numeric strings. List strings that fail to parse are skipped,
        // and any other shape gives no slots.
        Object slotsConfig = rewardsConfig.get(basePath + ".slots");
        if (slotsConfig instanceof Number) {
            slots.add(((Number) slotsConfig).intValue());
        } else if (slotsConfig instanceof String) {
            String slotsStr = (String) slotsConfig;
            slots.addAll(parseSlots(slotsStr));
        } else if (slotsConfig instanceof java.util.List<?>) {
            java.util.List<?> rawList = (java.util.List<?>) slotsConfig;
            for (Object o : rawList) {
                if (o instanceof Number) {
                    slots.add(((Number) o).intValue());
                } else if (o instanceof String) {
                    try {
                        slots.add(Integer.parseInt(((String) o).trim()));
                    } catch (NumberFormatException ignored) {}
                }
            }
        }
        boolean glowing = rewardsConfig.getBoolean(basePath + ".glowing", false);
        boolean cmdEnabled = rewardsConfig.getBoolean(basePath + ".custom-model-data.enabled", false);
        int cmdValue = rewardsConfig.getInt(basePath + ".custom-model-data.value", 0);

        String customName = rewardsConfig.getString(basePath + ".name", "");
        List<String> customLore = rewardsConfig.getStringList(basePath + ".lore");

        String materialName = rewardsConfig.getString(basePath + ".material", "");

        ItemStack item = null;
        String displayName = "";

        if (materialName != null && !materialName.isEmpty()) {
            // A null fallback makes an unresolvable material return null, so the type defaults
            // below take over instead of a generic item.
            item = createConfiguredItem(materialName, null);
        }

        // Type defaults: back is an ARROW named &cBack, next and previous are PAPER, and anything
        // else is a BARRIER named &cUnknown whose click does nothing.
        if (item == null) {
            switch (type.toLowerCase()) {
                case "back":
                    item = new ItemStack(Material.ARROW);
                    displayName = "&cBack";
                    break;
                case "next":
                    item = new ItemStack(Material.PAPER);
                    displayName = "&aNext Page";
                    break;
                case "previous":
                    item = new ItemStack(Material.PAPER);
                    displayName = "&aPrevious Page";
                    break;
                default:
                    item = new ItemStack(Material.BARRIER);
                    displayName = "&cUnknown";
            }
        }

        if (item != null) {
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                // A configured name wins. Otherwise the type's default name is used, which stays
                // empty when a configured material was used, leaving the item's own name.
                String finalName = (customName != null && !customName.isEmpty()) ? customName : (displayName.isEmpty() ? "" : displayName);

                FileConfiguration jobConfig = jobName != null ? plugin.getJobManager().getJobConfig(jobName) : null;

                if (!finalName.isEmpty()) {
                    meta.setDisplayName(MrLibColors.colorize(stripMessageTags(replaceCommonPlaceholders(finalName, player, jobName, jobConfig))));
                }

                try {
                    PersistentDataContainer pdc = meta.getPersistentDataContainer();
                    // Stores the lowercase key type under "rewards-nav" in the item's persistent
                    // data; errors are ignored.
                    pdc.set(new NamespacedKey(plugin, "rewards-nav"), PersistentDataType.STRING, type.toLowerCase());
                } catch (Throwable ignored) {}

                if (customLore != null && !customLore.isEmpty()) {
                    List<String> coloredLore = new ArrayList<>();
                    for (String line : customLore) {
                        coloredLore.add(MrLibColors.colorize(stripMessageTags(replaceCommonPlaceholders(line, player, jobName, jobConfig))));
                    }
                    meta.setLore(coloredLore);
                }

                if (cmdEnabled) {
                    try { meta.setCustomModelData(cmdValue); } catch (Throwable ignored) {}
                }

                if (glowing) {
                    try {
                        Enchantment glow = getGlowEnchant();
                        if (glow != null) {
                            meta.addEnchant(glow, 1, true);
                            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                        }
                    } catch (Throwable ignored) {}
                }

                item.setItemMeta(meta);
            }

            final String finalType = type.toLowerCase();
            final String finalJobName = jobName;
            for (int slot : slots) {
                if (slot >= 0 && slot < inv.getSize()) {
                    gui.setItem(slot, item, event -> {
                        Player p = (Player) event.getWhoClicked();
                        event.setCancelled(true);

                        // The handlers read the player's stored page at click time, not the page
                        // the menu was built with.
                        switch (finalType) {
                            case "back":
                                openManageMenu(p, finalJobName);
                                break;
                            case "next":
                                // Next has no upper bound here. A page past the last reward level
                                // shows no reward items, because addRewardItems then finds an
                                // empty range.
                                int currentPage = rewardsPage.getOrDefault(p.getUniqueId(), 0);
                                openRewardsMenu(p, finalJobName, currentPage + 1);
                                break;
                            case "previous":
                                // Previous does nothing on page 0, so this key never takes the
                                // page below 0.
                                int currPage = rewardsPage.getOrDefault(p.getUniqueId(), 0);
                                if (currPage > 0) {
                                    openRewardsMenu(p, finalJobName, currPage - 1);
                                }
                                break;
                        }
                    });
                }
            }
        }
    }

    /**
     * Builds one job item for the automatic head-menu grid. Its built-in lore and click rules
     * depend on whether the viewer held the job when the menu was drawn.
     */
    private void addJobItem(MrLibGUI gui, String jobName, int slot, Player player) {
        Inventory inv = gui.getInventory();
        FileConfiguration jobConfig = plugin.getJobManager().getJobConfig(jobName);
        if (jobConfig == null) return;

        String displayName = jobConfig.getString("MrUltimateJobs.Job.Name", "&f" + jobName);
        String materialName = getJobMaterial(jobName);

        boolean isInJob = plugin.getPlayerJobManager().isPlayerInJob(player, jobName);

        if (isInJob) {
            displayName = "&a" + displayName + " " + plugin.getMessageManager().getMessage("general.your-job");
        }

        ItemStack item = createConfiguredItem(materialName, Material.PAPER);

        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(MrLibColors.colorize(stripMessageTags(displayName)));

            try {
                NamespacedKey jobKey = new NamespacedKey(plugin, "job");
                PersistentDataContainer pdc = meta.getPersistentDataContainer();
                pdc.set(jobKey, PersistentDataType.STRING, jobName);
            } catch (Throwable ignored) {}

            List<String> lore = new ArrayList<>();
            lore.add("");

            if (isInJob) {
                int level = plugin.getPlayerJobManager().getPlayerJobLevel(player, jobName);
                int maxLevel = 1;

                if (jobConfig.contains("MrUltimateJobs.Job.System.Levels")) {
                    Set<String> levels = jobConfig.getConfigurationSection("MrUltimateJobs.Job.System.Levels").getKeys(false);
                    for (String levelStr : levels) {
                        try {
                            int lvl = Integer.parseInt(levelStr);
                            if (lvl > maxLevel) maxLevel = lvl;
                        } catch (NumberFormatException ignored) {}
                    }
                }

                int xpNeededForNextLevel = 0;
                // XP for the next level is read only when that level key exists; at the highest
                // level it stays 0 and XP to next is clamped to 0.
                if (jobConfig.contains("MrUltimateJobs.Job.System.Levels." + (level + 1))) {
                    xpNeededForNextLevel = jobConfig.getInt("MrUltimateJobs.Job.System.Levels." + (level + 1));
                }

                double playerXP = plugin.getPlayerJobManager().getPlayerJobXP(player, jobName);
                double xpToNextLevel = xpNeededForNextLevel - playerXP;
                if (xpToNextLevel < 0) xpToNextLevel = 0;

                int employed = plugin.getPlayerJobManager().getEmployedCount(jobName);
                lore.add(MrLibColors.colorize("&7Employed: &e" + employed));
                lore.add(MrLibColors.colorize("&7Level: &e" + level + "&7/&e" + maxLevel));
                lore.add(MrLibColors.colorize("&7XP: &c" + String.format("%.1f", playerXP) + "&7/&c" + xpNeededForNextLevel));
                lore.add(MrLibColors.colorize("&7XP to next level: &c" + String.format("%.1f", xpToNextLevel)));
                lore.add("");
                lore.add(MrLibColors.colorize("&cRight click &7| &fTo leave this job!"));
                lore.add(MrLibColors.colorize("&eDrop (Q) &7| &fTo view rewards!"));
            } else {

                int maxLevel = 1;
                if (jobConfig.contains("MrUltimateJobs.Job.System.Levels")) {
                    Set<String> levels = jobConfig.getConfigurationSection("MrUltimateJobs.Job.System.Levels").getKeys(false);
                    for (String levelStr : levels) {
                        try {
                            int lvl = Integer.parseInt(levelStr);
                            if (lvl > maxLevel) maxLevel = lvl;
                        } catch (NumberFormatException ignored) {}
                    }
                }

                int employed = plugin.getPlayerJobManager().getEmployedCount(jobName);
                lore.add(MrLibColors.colorize("&7Employed: &e" + employed));
                lore.add(MrLibColors.colorize("&7Max Level: &e" + maxLevel));
                lore.add(MrLibColors.colorize("&eLeft click &7| &fTo join this job!"));
                lore.add(MrLibColors.colorize("&cRight click &7| &fTo view details!"));
                lore.add(MrLibColors.colorize("&eDrop (Q) &7| &fTo view rewards!"));
            }

            meta.setLore(lore);
            item.setItemMeta(meta);
        }

        if (slot >= 0 && slot < inv.getSize()) {
            final String finalJobName = jobName;
            // Membership is captured when the menu is built; a click after joining or leaving
            // elsewhere still follows the old state until the menu is reopened.
            final boolean finalIsInJob = isInJob;
            gui.setItem(slot, item, event -> {
                Player p = (Player) event.getWhoClicked();
                event.setCancelled(true);

                ClickType clickType = event.getClick();

                // Checked before the plain left-click test because a shift-left click also counts
                // as a left click. Q, Ctrl+Q and shift-left each open the job's rewards.
                if (clickType == ClickType.DROP || clickType == ClickType.CONTROL_DROP || (event.isShiftClick() && event.isLeftClick())) {

                    openRewardsMenu(p, finalJobName);
                    return;
                }

                // A left click on a held job only sends general.already-in-job with [Job] filled.
                // Otherwise the inventory is closed and the player runs "jobs join <job>", so that
                // command applies its own join rules.
                if (event.isLeftClick()) {
                    if (finalIsInJob) {

                        String alreadyInJob = plugin.getMessageManager().getMessage("general.already-in-job");
                        alreadyInJob = alreadyInJob.replace("[Job]", finalJobName);
                        plugin.sendMessage(p, alreadyInJob);
                    } else {

                        p.closeInventory();
                        p.performCommand("jobs join " + finalJobName);
                    }
                } else if (event.isRightClick()) {
                    // A right click leaves a held job through "jobs leave <job>"; for a job not
                    // held it redraws the head menu.
                    if (finalIsInJob) {

                        p.closeInventory();
                        p.performCommand("jobs leave " + finalJobName);
                    } else {

                        openHeadMenu(p);
                    }
                }
            });
        }
    }

    /**
     * Places one page of reward levels into the reward slots. Only numeric keys of Levels-Rewards
     * count, sorted ascending, and page n covers the n-th block of as many levels as there are
     * slots.
     */
    private void addRewardItems(MrLibGUI gui, String jobName, Player player, int page) {
        Inventory inv = gui.getInventory();
        FileConfiguration jobConfig = plugin.getJobManager().getJobConfig(jobName);
        if (jobConfig == null) return;

        String rewardSlotsBasePath = "MrUltimateJobs.Rewards.rewards.rewardslots";

        // The slot list comes from parseSlots, and its length is the page size, so an empty list
        // shows no rewards.
        List<Integer> rewardSlots = parseSlots(rewardsConfig.getString(rewardSlotsBasePath + ".slots", ""));

        if (jobConfig.contains("MrUltimateJobs.Job.System.Levels-Rewards")) {
            Set<String> rewardLevels = jobConfig.getConfigurationSection("MrUltimateJobs.Job.System.Levels-Rewards").getKeys(false);
            List<Integer> levels = new ArrayList<>();
            for (String s : rewardLevels) {
                // ALL-Levels is skipped by name, and any other key that is not a number is dropped
                // by the failed parse.
                if ("ALL-Levels".equalsIgnoreCase(s)) continue;
                try {
                    levels.add(Integer.parseInt(s));
                } catch (NumberFormatException ignored) {}
            }
            // Sorting numerically keeps the pages in level order whatever order the YAML keys come
            // in, so "10" follows "5".
            Collections.sort(levels);

            // Example with 7 slots and 15 levels: page 0 shows indexes 0-6 and page 1 shows 7-13.
            // Page 2 shows index 14 in the first slot only. Page 3 gives startIndex 21, past
            // endIndex 15, so nothing is drawn.
            int pageSize = rewardSlots.size();
            int startIndex = Math.max(0, page) * pageSize;
            int endIndex = Math.min(levels.size(), startIndex + pageSize);

            int slotIndex = 0;
            for (int i = startIndex; i < endIndex; i++) {
                int level = levels.get(i);
                int slot = rewardSlots.get(slotIndex);
                addRewardItem(gui, jobName, level, slot, player);
                slotIndex++;
            }
        }
    }

    /**
     * Builds the item for one reward level. Its state comes from the viewer's level in the job, 0
     * when not a member: reached and claimed, reached and unclaimed, next level, or further away.
     * The state picks the default pane colour, the configured material key, the status text and
     * what a click does.
     */
    private void addRewardItem(MrLibGUI gui, String jobName, int level, int slot, Player player) {
        Inventory inv = gui.getInventory();
        FileConfiguration jobConfig = plugin.getJobManager().getJobConfig(jobName);
        if (jobConfig == null) return;

        String rewardSlotsBasePath = "MrUltimateJobs.Rewards.rewards.rewardslots";

        Material material = Material.BLACK_STAINED_GLASS_PANE;
        String materialType = "Unclaimed";

        int playerLevel = 0;
        if (plugin.getPlayerJobManager().isPlayerInJob(player, jobName)) {
            playerLevel = plugin.getPlayerJobManager().getPlayerJobLevel(player, jobName);
        }

        boolean isClaimed = plugin.getPlayerDataManager().isRewardClaimed(player, jobName, level);

        // For a player at level 4: level 3 is Claimed or Unclaimed depending on the saved flag,
        // level 5 is NextLevel (orange), and level 8 is NotAvaible (red).
        if (playerLevel >= level) {
            if (isClaimed) {
                materialType = "Claimed";
                material = Material.GREEN_STAINED_GLASS_PANE;
            } else {
                materialType = "Unclaimed";
                material = Material.BLACK_STAINED_GLASS_PANE;
            }
        } else if (playerLevel + 1 == level) {

            material = Material.ORANGE_STAINED_GLASS_PANE;
            materialType = "NextLevel";
        } else if (playerLevel < level) {
            material = Material.RED_STAINED_GLASS_PANE;
            materialType = "NotAvaible";
        }

        // A configured material under material.<State>, such as material.Claimed, replaces the
        // pane colour; an unresolvable name still falls back to that colour.
        String materialPath = rewardSlotsBasePath + ".material." + materialType;
        ItemStack configuredRewardItem = null;
        if (rewardsConfig.contains(materialPath)) {
            String materialName = rewardsConfig.getString(materialPath, material.name());
            configuredRewardItem = createConfiguredItem(materialName, material);
        }

        // [Level] in the display name becomes the reward level; no other placeholders are filled
        // in the name.
        String displayName = rewardsConfig.getString(rewardSlotsBasePath + ".display-name", "&eReward &7| &fLevel [Level]");
        displayName = displayName.replace("[Level]", String.valueOf(level));

        ItemStack item = (configuredRewardItem != null) ? configuredRewardItem : new ItemStack(material);

        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(MrLibColors.colorize(stripMessageTags(displayName)));

            // The job name and level are stored in the item's persistent data under "job" and
            // "level"; errors are ignored.
            try {
                PersistentDataContainer pdc = meta.getPersistentDataContainer();
                pdc.set(new NamespacedKey(plugin, "job"), PersistentDataType.STRING, jobName);
                pdc.set(new NamespacedKey(plugin, "level"), PersistentDataType.INTEGER, level);
            } catch (Throwable ignored) {}

            // Glow is a single switch for all reward items, not per state.
            boolean rewardSlotsGlow = rewardsConfig.getBoolean(rewardSlotsBasePath + ".glowing", false);
            if (rewardSlotsGlow) {
                try {
                    Enchantment glow = getGlowEnchant();
                    if (glow != null) {
                        meta.addEnchant(glow, 1, true);
                        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                    }
                } catch (Throwable ignored) {}
            }

            // Custom model data for reward items sits under material.custom-model-data, next to
            // the per-state material names, and applies to every state alike.
            boolean rewardSlotsCmdEnabled = rewardsConfig.getBoolean(rewardSlotsBasePath + ".material.custom-model-data.enabled", false);
            int rewardSlotsCmdValue = rewardsConfig.getInt(rewardSlotsBasePath + ".material.custom-model-data.value", 0);
            if (rewardSlotsCmdEnabled) {
                try { meta.setCustomModelData(rewardSlotsCmdValue); } catch (Throwable ignored) {}
            }

            List<String> lore = new ArrayList<>();
            List<String> customLore = rewardsConfig.getStringList(rewardSlotsBasePath + ".lore");

            // With configured lore, each line gets [Level], then [Status] from the reward-status
            // messages, then [Rewards], then the common placeholders.
            if (customLore != null && !customLore.isEmpty()) {

                for (String loreLine : customLore) {
                    loreLine = loreLine.replace("[Level]", String.valueOf(level));

                    String status = "";
                    if (playerLevel >= level) {
                        if (isClaimed) {
                            status = plugin.getMessageManager().getMessage("reward-status.claimed");
                        } else {
                            status = plugin.getMessageManager().getMessage("reward-status.available");
                        }
                    } else if (playerLevel + 1 == level) {
                        status = plugin.getMessageManager().getMessage("reward-status.next-level");
                    } else {
                        status = plugin.getMessageManager().getMessage("reward-status.locked");
                    }

                    loreLine = loreLine.replace("[Status]", status);

                    // getRewardsText is only called for lines that actually contain [Rewards].
                    if (loreLine.contains("[Rewards]")) {
                        String rewardsText = getRewardsText(jobConfig, level);
                        loreLine = loreLine.replace("[Rewards]", rewardsText);
                    }

                    loreLine = replaceCommonPlaceholders(loreLine, player, jobName, jobConfig);
                    lore.add(MrLibColors.colorize(stripMessageTags(loreLine)));
                }
            } else {
                // Built-in lore: a blank line, the reward names or commands, another blank line,
                // then the status line.
                lore.add("");

                String base = "MrUltimateJobs.Job.System.Levels-Rewards." + level;
                if (jobConfig.contains(base)) {
                    // A Name list gives one lore line per entry and a non-empty Name string gives
                    // one line. Only when Name is neither does the Commands list show.
                    if (jobConfig.isList(base + ".Name")) {
                        for (String rewardName : jobConfig.getStringList(base + ".Name")) {
                            lore.add(MrLibColors.colorize(stripMessageTags("&7" + rewardName)));
                        }
                    } else if (jobConfig.isString(base + ".Name")) {
                        String rewardName = jobConfig.getString(base + ".Name", "");
                        if (!rewardName.isEmpty()) {
                            lore.add(MrLibColors.colorize(stripMessageTags("&7" + rewardName)));
                        }
                    } else {
                        // Each command expands into every line of the Rewards.placeholders.Reward
                        // template, with [Reward] set to the command text. Without a template, the
                        // commands become "Reward 1", "Reward 2" and so on.
                        List<String> commandsList = jobConfig.getStringList(base + ".Commands");
                        List<String> placeholderList = rewardsConfig.getStringList("MrUltimateJobs.Rewards.placeholders.Reward");

                        int rewardCount = 1;
                        for (String command : commandsList) {
                            if (placeholderList != null && !placeholderList.isEmpty()) {
                                for (String placeholder : placeholderList) {
                                    String processedPlaceholder = placeholder.replace("[Reward]", command);
                                    lore.add(MrLibColors.colorize(stripMessageTags(processedPlaceholder)));
                                }
                            } else {
                                lore.add(MrLibColors.colorize(stripMessageTags("&7Reward " + rewardCount)));
                            }
                            rewardCount++;
                        }
                    }
                }

                lore.add("");

                // Status text may be overridden per state under rewardslots.status-messages;
                // otherwise the matching reward-status message is used.
                String statusMessage = "";
                if (playerLevel >= level) {
                    if (isClaimed) {
                        statusMessage = rewardsConfig.getString(rewardSlotsBasePath + ".status-messages.claimed",
                            plugin.getMessageManager().getMessage("reward-status.claimed"));
                    } else {
                        statusMessage = rewardsConfig.getString(rewardSlotsBasePath + ".status-messages.available",
                            plugin.getMessageManager().getMessage("reward-status.available"));
                    }
                } else if (playerLevel + 1 == level) {
                    statusMessage = rewardsConfig.getString(rewardSlotsBasePath + ".status-messages.next-level",
                        plugin.getMessageManager().getMessage("reward-status.next-level"));
                } else {
                    statusMessage = rewardsConfig.getString(rewardSlotsBasePath + ".status-messages.locked",
                        plugin.getMessageManager().getMessage("reward-status.locked"));
                }

                lore.add(MrLibColors.colorize(stripMessageTags(statusMessage)));
            }

            meta.setLore(lore);
            item.setItemMeta(meta);
        }

        if (slot >= 0 && slot < inv.getSize()) {
            final String finalJobName = jobName;
            final int finalLevel = level;
            final boolean finalClaimed = isClaimed;
            final int finalPlayerLevel = playerLevel;
            gui.setItem(slot, item, event -> {
                Player p = (Player) event.getWhoClicked();
                event.setCancelled(true);

                // The click result follows the state captured when the item was built. A reached,
                // unclaimed reward closes the menu and runs "jobs claim <job> <level>", for
                // example "jobs claim Farmer 10". Claimed or unreached rewards only send a
                // message.
                if (finalPlayerLevel >= finalLevel) {

                    if (finalClaimed) {

                        String alreadyClaimed = plugin.getMessageManager().getMessage("general.reward-already-claimed");
                        plugin.sendMessage(p, alreadyClaimed);
                    } else {

                        p.closeInventory();
                        p.performCommand("jobs claim " + finalJobName + " " + finalLevel);
                    }
                } else {

                    String notAvailable = plugin.getMessageManager().getMessage("general.reward-not-available");
                    plugin.sendMessage(p, notAvailable);
                }
            });
        }
    }

    /**
     * Default icon for the automatic head menu and for configured items without a material, chosen
     * by the lowercase job name; names outside this list get PAPER.
     */
    private String getJobMaterial(String jobName) {
        switch (jobName.toLowerCase()) {
            case "farmer": return "WHEAT";
            case "builder": return "BRICKS";
            case "fisher": return "FISHING_ROD";
            case "lumberjack": return "WOODEN_AXE";
            case "enchanter": return "ENCHANTED_BOOK";
            case "warrior": return "IRON_SWORD";
            default: return "PAPER";
        }
    }

    /**
     * Parses a comma-separated slot list with inclusive ranges, so "10-16, 19" gives 10 through 16
     * and 19. Parts that are not numbers are ignored, and null or empty input gives an empty list.
     */
    private List<Integer> parseSlots(String slotsString) {
        List<Integer> slots = new ArrayList<>();
        if (slotsString == null || slotsString.isEmpty()) {
            return slots;
        }

        String[] parts = slotsString.split(",");
        for (String part : parts) {
            part = part.trim();
            if (part.contains("-")) {
                // A negative start such as "-3" splits into an empty first part, and a missing end
                // such as "10-" into an empty second part; that NumberFormatException drops the
                // whole entry.
                String[] range = part.split("-", -1);
                try {
                    int start = Integer.parseInt(range[0].trim());
                    int end = Integer.parseInt(range[1].trim());
                    // A reversed range such as "16-10" adds nothing, and anything after the second
                    // number is ignored, so "1-2-3" gives 1 and 2.
                    for (int i = start; i <= end; i++) {
                        slots.add(i);
                    }
                } catch (NumberFormatException e) {
                }
            } else {
                try {
                    slots.add(Integer.parseInt(part));
                } catch (NumberFormatException e) {
                }
            }
        }

        return slots;
    }

    /**
     * Finds an enchantment for the glow effect by legacy name, trying three names in turn. Each
     * lookup is isolated, so a missing name or a throwing lookup moves on to the next; null means
     * none was found.
     */
    @SuppressWarnings("deprecation")
    private Enchantment getGlowEnchant() {
        try {
            Enchantment ench = Enchantment.getByName("DURABILITY");
            if (ench != null) return ench;
        } catch (Throwable ignored) {}
        try {
            Enchantment ench = Enchantment.getByName("PROTECTION_ENVIRONMENTAL");
            if (ench != null) return ench;
        } catch (Throwable ignored) {}
        try {
            return Enchantment.getByName("DAMAGE_ALL");
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * Lazy accessor; the result is still null when no headmenu.yml exists in either location.
     */
    public FileConfiguration getMenuConfig() {
        if (menuConfig == null) {
            loadMenuConfig();
        }
        return menuConfig;
    }

    /**
     * Lazy accessor used by getMaxRewardsPages; the result is still null when no rewards.yml
     * exists in either location.
     */
    public FileConfiguration getRewardsConfig() {
        if (rewardsConfig == null) {
            loadRewardsConfig();
        }
        return rewardsConfig;
    }

    /**
     * Page last stored for the player's rewards menu, or 0 when they have not opened one.
     */
    public int getRewardsPage(Player player) {
        return rewardsPage.getOrDefault(player.getUniqueId(), 0);
    }

    /**
     * Job of the player's last rewards menu, or null when they have not opened one.
     */
    public String getCurrentRewardsJob(Player player) {
        return currentRewardsJob.get(player.getUniqueId());
    }

    /**
     * Pages of reward levels of the job, as addRewardItems splits them; at least 1.
     */
    public int getMaxRewardsPages(String jobName) {
        // Uses the same reward-slot list as addRewardItems for the page size.
        FileConfiguration jobConfig = plugin.getJobManager().getJobConfig(jobName);
        int pageSize = parseSlots(getRewardsConfig().getString("MrUltimateJobs.Rewards.rewards.rewardslots.slots", "")).size();
        if (jobConfig == null || pageSize == 0 || !jobConfig.isConfigurationSection("MrUltimateJobs.Job.System.Levels-Rewards")) return 1;
        int levels = 0;
        for (String s : jobConfig.getConfigurationSection("MrUltimateJobs.Job.System.Levels-Rewards").getKeys(false)) {
            // Counts only keys made entirely of digits, so ALL-Levels and other names are
            // excluded.
            if (s.matches("\\d+")) levels++;
        }
        // Ceiling division: 15 levels over 7 slots gives (15 + 6) / 7 = 3 pages, and 0 levels
        // still gives 1.
        return Math.max(1, (levels + pageSize - 1) / pageSize);
    }

    /**
     * Re-reads all five menu files. A loader leaves its field alone when no file is found, so old
     * values survive a missing file. The manage config is the exception: it is cleared and loaded
     * again, so openManageMenu can restore the default file when none is found.
     */
    public void reloadMenus() {
        loadMenuConfig();
        loadRewardsConfig();
        loadTopConfig();
        loadManageConfig();
        loadShopConfig();
        manageConfig = null;
        loadManageConfig();
        loadShopConfig();
    }

    /**
     * Text for the [Rewards] token of one reward level: the Name list joined with ", ", a Name
     * string, or a summary of the Commands list. It gives "No rewards" when the level is absent or
     * nothing was produced.
     */
    private String getRewardsText(FileConfiguration jobConfig, int level) {
        String base = "MrUltimateJobs.Job.System.Levels-Rewards." + level;
        if (!jobConfig.contains(base)) return "No rewards";

        StringBuilder rewardsText = new StringBuilder();

        if (jobConfig.isList(base + ".Name")) {
            List<String> rewardNames = jobConfig.getStringList(base + ".Name");
            for (int i = 0; i < rewardNames.size(); i++) {
                if (i > 0) rewardsText.append(", ");
                rewardsText.append(rewardNames.get(i));
            }
        } else if (jobConfig.isString(base + ".Name")) {
            String rewardName = jobConfig.getString(base + ".Name", "");
            if (!rewardName.isEmpty()) rewardsText.append(rewardName);
        } else {
            List<String> commands = jobConfig.getStringList(base + ".Commands");
            for (int i = 0; i < commands.size(); i++) {
                if (i > 0) rewardsText.append(", ");
                String command = commands.get(i);

                // "give <player> <item> [amount]" commands are shown as "item xamount", with
                // amount 1 when it is left out. Anything shorter, or any other command, becomes
                // "Reward N", where N counts from 1.
                if (command.startsWith("give ")) {
                    String[] parts = command.split(" ");
                    if (parts.length > 2) {
                        String itemName = parts[2];
                        String amount = parts.length > 3 ? parts[3] : "1";
                        rewardsText.append(itemName).append(" x").append(amount);
                    } else {
                        rewardsText.append("Reward ").append(i + 1);
                    }
                } else {
                    rewardsText.append("Reward ").append(i + 1);
                }
            }
        }

        return rewardsText.length() > 0 ? rewardsText.toString() : "No rewards";
    }

    /**
     * Turns a configured material string into an item. A head(<value>) string gives a textured
     * player head, or a plain PLAYER_HEAD if the texture cannot be applied; any other string is
     * matched as a material name. When nothing matches, the fallback is used, and a null fallback
     * returns null.
     */
    private ItemStack createConfiguredItem(String configuredMaterial, Material fallback) {
        if (configuredMaterial != null) {
            Matcher matcher = HEAD_PATTERN.matcher(configuredMaterial.trim());
            if (matcher.matches()) {
                String headValue = matcher.group(1).trim();
                // One fixed head value is swapped for the built-in texture constant before
                // decoding.
                if (headValue.equals("121448")) {
                    headValue = MINER_HELMET_ON_ORE_TEXTURE;
                }
                ItemStack head = createTexturedHead(headValue);
                return head != null ? head : new ItemStack(Material.PLAYER_HEAD);
            }

            // Bukkit's matchMaterial accepts names such as "diamond_sword" as well as
            // "DIAMOND_SWORD".
            Material parsed = Material.matchMaterial(configuredMaterial.trim());
            if (parsed != null) {
                return new ItemStack(parsed);
            }
        }
        return fallback == null ? null : new ItemStack(fallback);
    }

    /**
     * Opens a job's manage menu from manage.yml, with [Job] in the title replaced by the job name.
     * Parts are added in a fixed order: decorations, keys, the mission slots, then the configured
     * items.
     */
    public void openManageMenu(Player player, String jobName) {
        // When no manage config is loaded, the default English manage.yml is saved to the data
        // folder first and the lookup is repeated; the third fallback in loadManageConfig then
        // finds it.
        if (manageConfig == null) { plugin.saveDefaultFile("language/english/Menus/manage.yml"); loadManageConfig(); }
        String root = "MrUltimateJobs.ManageMenu";
        int size = manageConfig.getInt(root + ".size", 27);
        // At least one row, so a size below 9 still builds a one-row menu.
        int rows = Math.max(1, size / 9);
        String title = manageConfig.getString(root + ".title", "&8Manage: &f" + jobName);
        MrLibGUI gui = new MrLibGUI(MrLibColors.colorize(title.replace("[Job]", jobName)), rows);
        ConfigurationSection decorations = manageConfig.getConfigurationSection(root + ".decorations");
        if (decorations != null) for (String key : decorations.getKeys(false)) addManageDecoration(gui, key, root + ".decorations." + key, player, jobName);
        addMenuKeys(gui, manageConfig, root + ".keys", player, jobName);
        addManageMissions(gui, player, jobName, root + ".missions");
        ConfigurationSection items = manageConfig.getConfigurationSection(root + ".items");
        // An items entry keyed "missions", in any case, is skipped because the missions are drawn
        // by addManageMissions.
        if (items != null) for (String key : items.getKeys(false)) if (!key.equalsIgnoreCase("missions")) addManageConfiguredItem(gui, key, root + ".items." + key, player, jobName);
        gui.open(player);
    }

    /**
     * Fills the mission slots of the manage menu with the job's unclaimed missions, in the order
     * the mission manager lists them. It then pads the remaining slots with a no-mission filler
     * when one is configured.
     */
    private void addManageMissions(MrLibGUI gui, Player player, String jobName, String path) {
        List<Integer> slots = parseSlots(manageConfig.getString(path + ".slots", "20,21,22,23,24"));
        // Missions flagged claimed in the player's data are left out, so the remaining ones fill
        // the slots from the first.
        var ids = plugin.getMissionManager().getMissionIds(jobName).stream().filter(id -> !isMissionClaimed(player, jobName, id)).toList();
        int i = 0;
        for (String id : ids) {
            if (i >= slots.size()) break;
            String mpath = plugin.getMissionManager().getMissionPath(jobName, id);
            ItemStack item = createConfiguredItem(plugin.getMissionManager().getConfig().getString(mpath + ".display.material", "BOOK"), Material.BOOK);
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                String name = plugin.getMissionManager().getConfig().getString(mpath + ".display.name", plugin.getMissionManager().getConfig().getString(mpath + ".name", id));
                meta.setDisplayName(MrLibColors.colorize(replaceMissionPlaceholders(name, player, jobName, id)));
                List<String> lore = new ArrayList<>();
                for (String s : plugin.getMissionManager().getConfig().getStringList(mpath + ".display.lore")) lore.add(MrLibColors.colorize(replaceMissionPlaceholders(s, player, jobName, id)));
                meta.setLore(lore);
                if (plugin.getMissionManager().getConfig().getBoolean(mpath + ".display.custom-model-data.enabled", false)) meta.setCustomModelData(plugin.getMissionManager().getConfig().getInt(mpath + ".display.custom-model-data.value"));
                item.setItemMeta(meta);
            }
            // Clicking claims through the mission manager, then redraws the manage menu so
            // progress and claim state are read again.
            gui.setItem(slots.get(i++), item, event -> { event.setCancelled(true); plugin.getMissionManager().claim(player, jobName, id); openManageMenu(player, jobName); });
        }
        // The filler material is always read under the given path, even when the name and lore
        // come from the fallback path below.
        String noMaterial = manageConfig.getString(path + ".no-mission.material", "GRAY_DYE");
        String noPath = path + ".no-mission";
        String noName = manageConfig.getString(noPath + ".display-name", null);
        // Without a display name under the menu's missions section, the filler is looked up under
        // ManageMenu.missions.no-mission at the top level of the file.
        if (noName == null) { noPath = "ManageMenu.missions.no-mission"; noName = manageConfig.getString(noPath + ".display-name", null); }
        for (; i < slots.size(); i++) {
            // With no display name at either path, the loop only advances i and no filler is
            // placed.
            if (noName == null) continue;
            ItemStack item = createConfiguredItem(noMaterial, Material.GRAY_DYE);
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(MrLibColors.colorize(replaceCommonPlaceholders(noName, player, jobName, plugin.getJobManager().getJobConfig(jobName))));
                List<String> lore = manageConfig.getStringList(noPath + ".lore").stream().map(s -> MrLibColors.colorize(replaceCommonPlaceholders(s, player, jobName, plugin.getJobManager().getJobConfig(jobName)))).toList();
                if (!lore.isEmpty()) meta.setLore(lore);
                // Glow adds LUCK_OF_THE_SEA at level 1 without setting any item flag.
                if (manageConfig.getBoolean(noPath + ".glowing", false)) meta.addEnchant(Enchantment.LUCK_OF_THE_SEA, 1, true);
                if (manageConfig.getBoolean(noPath + ".custom-model-data.enabled", false)) meta.setCustomModelData(manageConfig.getInt(noPath + ".custom-model-data.value"));
                item.setItemMeta(meta);
            }
            // Filler items have no click handler registered; a slot outside the menu is skipped.
            gui.setItem(slots.get(i), item);
        }
    }

    /**
     * Reads the claimed flag from the player's data at missions.<job in lower case>.<id>.claimed;
     * missing data or a missing key counts as not claimed.
     */
    private boolean isMissionClaimed(Player player, String jobName, String missionId) {
        org.bukkit.configuration.file.FileConfiguration data = plugin.getPlayerDataManager().getPlayerData(player.getUniqueId());
        return data != null && data.getBoolean("missions." + jobName.toLowerCase() + "." + missionId + ".claimed", false);
    }

    /**
     * Common placeholders are filled first. Then [Progress] comes from the mission manager,
     * [Required] from the mission's amount (0 when unset), and [TimeLeft] from the raw duration
     * string, or "-" when unset.
     */
    private String replaceMissionPlaceholders(String text, Player player, String jobName, String id) {
        String path = plugin.getMissionManager().getMissionPath(jobName, id);
        int progress = plugin.getMissionManager().getProgress(player, jobName, id);
        int amount = plugin.getMissionManager().getConfig().getInt(path + ".amount", 0);
        return replaceCommonPlaceholders(text, player, jobName, plugin.getJobManager().getJobConfig(jobName))
                .replace("[Progress]", String.valueOf(progress))
                .replace("[Required]", String.valueOf(amount))
                .replace("[TimeLeft]", plugin.getMissionManager().getConfig().getString(path + ".duration", "-"));
    }

    /**
     * Manage-menu decoration with only a material and a display name, without placeholders, lore
     * or click handler, placed in each listed slot.
     */
    private void addManageDecoration(MrLibGUI gui, String key, String path, Player player, String jobName) {
        String materialName = manageConfig.getString(path + ".material", "STONE");
        ItemStack item = createConfiguredItem(materialName, Material.STONE);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) { meta.setDisplayName(MrLibColors.colorize(manageConfig.getString(path + ".display-name", " "))); item.setItemMeta(meta); }
        for (int slot : parseSlots(manageConfig.getString(path + ".slots", ""))) gui.setItem(slot, item);
    }

    /**
     * Adds navigation keys from any config root, for both the manage menu and the shop. Each key
     * takes one slot. Only type back, the default, reacts, by reopening the head menu; other types
     * just cancel the click.
     */
    private void addMenuKeys(MrLibGUI gui, FileConfiguration cfg, String root, Player player, String jobName) {
        ConfigurationSection keys = cfg.getConfigurationSection(root);
        if (keys == null) return;
        for (String key : keys.getKeys(false)) {
            String path = root + "." + key;
            ItemStack item = createConfiguredItem(cfg.getString(path + ".material", "BARRIER"), Material.BARRIER);
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                FileConfiguration keyJobConfig = jobName == null ? null : plugin.getJobManager().getJobConfig(jobName);
                meta.setDisplayName(MrLibColors.colorize(replaceCommonPlaceholders(cfg.getString(path + ".name", key), player, jobName, keyJobConfig)));
                meta.setLore(cfg.getStringList(path + ".lore").stream().map(MrLibColors::colorize).toList());
                if (cfg.getBoolean(path + ".custom-model-data.enabled", false)) meta.setCustomModelData(cfg.getInt(path + ".custom-model-data.value"));
                item.setItemMeta(meta);
            }
            List<Integer> parsed = parseSlots(cfg.getString(path + ".slots", ""));
            // The first parsed slot is used. If the string parses to nothing, the value is read as
            // an int, with -1 meaning unset, and the bounds check then skips it.
            int slot = parsed.isEmpty() ? cfg.getInt(path + ".slots", -1) : parsed.get(0);
            // A key without a type counts as back, so it returns to the head menu.
            String type = cfg.getString(path + ".type", "back").toLowerCase();
            int finalSlot = slot;
            if (finalSlot >= 0 && finalSlot < gui.getInventory().getSize()) gui.setItem(finalSlot, item, event -> {
                event.setCancelled(true);
                if (type.equals("back")) openHeadMenu((Player) event.getWhoClicked());
            });
        }
    }

    /**
     * Builds a configured manage-menu button whose click runs its action. The join entry is hidden
     * from members and the leave entry from non-members, decided when the menu is drawn.
     */
    private void addManageConfiguredItem(MrLibGUI gui, String key, String path, Player player, String jobName) {
        boolean employed = plugin.getPlayerJobManager().isPlayerInJob(player, jobName);
        if (key.equalsIgnoreCase("join") && employed) return;
        if (key.equalsIgnoreCase("leave") && !employed) return;
        ItemStack item = createConfiguredItem(manageConfig.getString(path + ".material", "PAPER"), Material.PAPER);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(MrLibColors.colorize(stripMessageTags(replaceCommonPlaceholders(manageConfig.getString(path + ".display-name", key), player, jobName, plugin.getJobManager().getJobConfig(jobName)))));
            List<String> lore = new ArrayList<>();
            for (String line : manageConfig.getStringList(path + ".lore")) lore.add(MrLibColors.colorize(stripMessageTags(replaceCommonPlaceholders(line, player, jobName, plugin.getJobManager().getJobConfig(jobName)))));
            meta.setLore(lore);
            if (manageConfig.getBoolean(path + ".custom-model-data.enabled", false)) meta.setCustomModelData(manageConfig.getInt(path + ".custom-model-data.value"));
            item.setItemMeta(meta);
        }
        // The action is uppercased, so configs may write open_rewards. NONE and unknown values
        // fall to the default branch of performManageAction and do nothing.
        final String action = manageConfig.getString(path + ".action", "NONE").toUpperCase();
        final int slot = manageConfig.getInt(path + ".slot", -1);
        if (slot >= 0 && slot < gui.getInventory().getSize()) gui.setItem(slot, item, event -> {
            event.setCancelled(true);
            performManageAction((Player) event.getWhoClicked(), jobName, action);
        });
    }

    /**
     * Dispatches an uppercase action name. The job actions close the inventory and run the jobs
     * join or leave command for jobName, so they need a non-null job; the shop and main-menu
     * actions ignore it.
     */
    private void performManageAction(Player player, String jobName, String action) {
        switch (action) {
            case "OPEN_SHOP": openShop(player); break;
            case "OPEN_REWARDS": openRewardsMenu(player, jobName); break;
            case "OPEN_MISSIONS": openMissionMenu(player, jobName); break;
            case "OPEN_TOP": openTopMenu(player, jobName); break;
            case "OPEN_MAINMENU":
            case "OPEN_MAIN_MENU": openHeadMenu(player); break;
            case "JOIN_JOB": player.closeInventory(); player.performCommand("jobs join " + jobName); break;
            case "LEAVE_JOB": player.closeInventory(); player.performCommand("jobs leave " + jobName); break;
            default: break;
        }
    }

    /**
     * Opens the points shop from the shop manager's config: decorations, then keys, then one item
     * per stock id until the slots run out. Each click tries a purchase and redraws the shop.
     */
    public void openShop(Player player) {
        FileConfiguration cfg = plugin.getShopManager().getConfig();
        String root = "MrUltimateJobs.Shop";
        int size = cfg.getInt(root + ".size", 54);
        MrLibGUI gui = new MrLibGUI(MrLibColors.colorize(cfg.getString(root + ".title", "&8Jobs Shop")), size / 9);
        ConfigurationSection decorations = cfg.getConfigurationSection(root + ".decorations");
        if (decorations != null) for (String key : decorations.getKeys(false)) addGenericDecoration(gui, cfg, root + ".decorations." + key, player);
        addMenuKeys(gui, cfg, root + ".keys", player, null);
        // Slots come from a YAML list whose entries are joined with commas for parseSlots, so
        // ["10-12", "14"] gives 10, 11, 12 and 14. An empty list uses 10 through 16.
        List<Integer> slots = parseSlots(cfg.getStringList(root + ".slots").isEmpty() ? "10,11,12,13,14,15,16" : String.join(",", cfg.getStringList(root + ".slots")));
        int i = 0;
        for (String id : plugin.getShopManager().getStock()) {
            if (i >= slots.size()) break;
            String path = root + ".items." + id;
            ItemStack item = createConfiguredItem(cfg.getString(path + ".material", "CHEST"), Material.CHEST);
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(MrLibColors.colorize(replaceCommonPlaceholders(cfg.getString(path + ".display-name", id), player, null, null)));
                // Lore runs the common placeholders first, with no job, so the viewer's first
                // active job is used. [Refresh] is already filled there because a shop manager
                // exists here. [Stock] and [Cost] follow, and [Cost] is the configured int, 0 when
                // unset.
                meta.setLore(cfg.getStringList(path + ".lore").stream().map(s -> replaceCommonPlaceholders(s, player, null, null)
                        .replace("[Stock]", String.valueOf(plugin.getShopManager().getRemaining(id)))
                        .replace("[Refresh]", formatRefresh(plugin.getShopManager().getSecondsLeft()))
                        .replace("[Cost]", String.valueOf(cfg.getInt(path + ".cost", 0)))
                ).map(MrLibColors::colorize).toList());
                item.setItemMeta(meta);
            }
            final String itemId = id;
            gui.setItem(slots.get(i++), item, event -> {
                event.setCancelled(true);
                // The shop is reopened after every buy attempt, so the stock and points are read
                // again.
                plugin.getShopManager().buy(player, itemId);
                openShop(player);
            });
        }
        gui.open(player);
    }

    /**
     * Shop decoration with the common placeholders filled in its name and lore. It is written
     * straight into the inventory rather than through gui.setItem, so no click handler is
     * attached.
     */
    private void addGenericDecoration(MrLibGUI gui, FileConfiguration cfg, String path, Player player) {
        ItemStack item = createConfiguredItem(cfg.getString(path + ".material", "STONE"), Material.STONE);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(MrLibColors.colorize(replaceCommonPlaceholders(cfg.getString(path + ".display-name", " "), player, null, null)));
            List<String> lore = cfg.getStringList(path + ".lore").stream().map(s -> MrLibColors.colorize(replaceCommonPlaceholders(s, player, null, null))).toList();
            if (!lore.isEmpty()) meta.setLore(lore);
            if (cfg.getBoolean(path + ".glowing", false)) meta.addEnchant(Enchantment.LUCK_OF_THE_SEA, 1, true);
            if (cfg.getBoolean(path + ".custom-model-data.enabled", false)) meta.setCustomModelData(cfg.getInt(path + ".custom-model-data.value"));
            item.setItemMeta(meta);
        }
        // Slots outside the inventory are skipped.
        for (int slot : parseSlots(cfg.getString(path + ".slots", ""))) if (slot >= 0 && slot < gui.getInventory().getSize()) gui.getInventory().setItem(slot, item);
    }

    /**
     * Builds a button from ManageMenu.items.<key> at the top level of the file, always using the
     * fallback material. [Job] is replaced in the name, and a click hands the clicking player to
     * the given action.
     */
    @SuppressWarnings("unused")
    private void addManageButton(MrLibGUI gui, Player player, String jobName, String key, int slot, Material fallback, String defaultName, Consumer<Player> action) {
        String path = "ManageMenu.items." + key;
        String name = manageConfig.getString(path + ".name", defaultName);
        ItemStack item = new ItemStack(fallback);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(MrLibColors.colorize(name.replace("[Job]", jobName)));
            List<String> lore = manageConfig.getStringList(path + ".lore");
            if (!lore.isEmpty()) meta.setLore(lore.stream().map(MrLibColors::colorize).toList());
            if (manageConfig.getBoolean(path + ".custom-model-data.enabled", false)) meta.setCustomModelData(manageConfig.getInt(path + ".custom-model-data.value"));
            item.setItemMeta(meta);
        }
        gui.setItem(slot, item, event -> { event.setCancelled(true); action.accept((Player) event.getWhoClicked()); });
    }

    /**
     * Plain three-row list of every mission of the job, drawn without a config file; claimed
     * missions are listed too.
     */
    private void openMissionMenu(Player player, String jobName) {
        MrLibGUI gui = new MrLibGUI(MrLibColors.colorize("&8Missions: &f" + jobName), 3);
        // Slots 10 to 16 form the middle row; the loop stops at 17, so at most seven missions
        // appear.
        int slot = 10;
        for (String id : plugin.getMissionManager().getMissionIds(jobName)) {
            if (slot >= 17) break;
            String path = plugin.getMissionManager().getMissionPath(jobName, id);
            ItemStack item = createConfiguredItem(plugin.getMissionManager().getConfig().getString(path + ".display.material", "BOOK"), Material.BOOK);
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(MrLibColors.colorize(plugin.getMissionManager().getConfig().getString(path + ".display.name", plugin.getMissionManager().getConfig().getString(path + ".name", id))));
                List<String> lore = plugin.getMissionManager().getConfig().getStringList(path + ".display.lore");
                List<String> out = new ArrayList<>();
                for (String line : lore) out.add(MrLibColors.colorize(line.replace("[Progress]", String.valueOf(plugin.getMissionManager().getProgress(player, jobName, id))).replace("[Required]", String.valueOf(plugin.getMissionManager().getConfig().getInt(path + ".amount")))));
                meta.setLore(out);
                item.setItemMeta(meta);
            }
            final String missionId = id;
            // A click claims the mission and redraws this menu.
            gui.setItem(slot++, item, event -> { event.setCancelled(true); plugin.getMissionManager().claim(player, jobName, missionId); openMissionMenu(player, jobName); });
        }
        gui.open(player);
    }

    /**
     * Builds a player head carrying the skin URL found in a Base64 texture value. Returns null
     * when the value is not valid Base64, holds no url field or has a malformed URL, or when no
     * profile method accepts the profile. A plain head is returned when the item has no SkullMeta.
     */
    private ItemStack createTexturedHead(String textureValue) {
        try {
            String json = new String(Base64.getDecoder().decode(textureValue), StandardCharsets.UTF_8);
            // Extracts the first "url" : "..." string value in the decoded JSON.
            Matcher urlMatcher = Pattern.compile("\\\"url\\\"\\s*:\\s*\\\"([^\\\"]+)\\\"").matcher(json);
            if (!urlMatcher.find()) {
                return null;
            }

            ItemStack item = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) item.getItemMeta();
            if (meta == null) {
                return item;
            }

            // The profile id is a name-based UUID of a fixed prefix plus the texture value, so the
            // same texture always gets the same id.
            PlayerProfile profile = Bukkit.createPlayerProfile(UUID.nameUUIDFromBytes(("mrultimatejobs:head:" + textureValue).getBytes(StandardCharsets.UTF_8)));
            PlayerTextures textures = profile.getTextures();
            textures.setSkin(new URL(urlMatcher.group(1)));
            profile.setTextures(textures);

            // setOwnerProfile is tried first. If it throws, a setPlayerProfile method is looked up
            // reflectively, and a failure there returns null.
            try {
                meta.setOwnerProfile(profile);
            } catch (Throwable ignored) {
                try {
                    SkullMeta.class.getMethod("setPlayerProfile", PlayerProfile.class).invoke(meta, profile);
                } catch (ReflectiveOperationException ignoredAgain) {
                    return null;
                }
            }

            item.setItemMeta(meta);
            return item;
        } catch (IllegalArgumentException | IOException ignored) {
            return null;
        }
    }
    public void openTopMenu(Player player, String jobName) {
        openTopMenu(player, jobName, 0);
    }

    /**
     * Opens one page of the top menu for a job, or for every job when jobName is "All" in any
     * case. The stored page is clamped to 0 or more, but the keys and player list below receive
     * the page argument as given.
     */
    public void openTopMenu(Player player, String jobName, int page) {
        if (topConfig == null) {
            loadTopConfig();
            if (topConfig == null) {
                plugin.sendMessage(player, "&cTop menu configuration not found!");
                return;
            }
        }

        String title = topConfig.getString("MrUltimateJobs.tops.title", "&lJobs Top");
        String displayJobName = jobName;
        // In the All view, [JobName] in the title comes from tops.All, "All Jobs" by default.
        if (jobName.equalsIgnoreCase("All")) {
            displayJobName = topConfig.getString("MrUltimateJobs.tops.All", "All Jobs");
        }
        title = title.replace("[JobName]", displayJobName);
        int size = topConfig.getInt("MrUltimateJobs.tops.size", 54);
        int rows = size / 9;

        MrLibGUI gui = new MrLibGUI(MrLibColors.colorize(title), rows);

        topPage.put(player.getUniqueId(), Math.max(0, page));
        currentTopJob.put(player.getUniqueId(), jobName);

        if (topConfig.contains("MrUltimateJobs.tops.decorations")) {
            for (String decorationKey : topConfig.getConfigurationSection("MrUltimateJobs.tops.decorations").getKeys(false)) {
                addTopDecoration(gui, decorationKey, player, jobName);
            }
        }

        if (topConfig.contains("MrUltimateJobs.tops.keys")) {
            for (String keyKey : topConfig.getConfigurationSection("MrUltimateJobs.tops.keys").getKeys(false)) {
                addTopKeyItem(gui, keyKey, player, jobName, page);
            }
        }

        addTopPlayerItems(gui, jobName, player, page);

        gui.open(player);
    }

    private void addTopDecoration(MrLibGUI gui, String decorationKey, Player player, String jobName) {

        addDecoration(gui, decorationKey, "top", player, jobName);
    }

    /**
     * Builds the navigation keys of the top menu. Each handler captures the page this menu was
     * drawn with and moves from that page.
     */
    private void addTopKeyItem(MrLibGUI gui, String keyKey, Player player, String jobName, int page) {
        Inventory inv = gui.getInventory();
        String basePath = "MrUltimateJobs.tops.keys." + keyKey;
        String type = topConfig.getString(basePath + ".type", "");
        List<Integer> slots = parseSlots(topConfig.getString(basePath + ".slots", ""));

        // A fresh item is built for each listed slot; name and lore are only colour-coded, without
        // placeholders.
        for (int slot : slots) {
            ItemStack item = createConfiguredItem(topConfig.getString(basePath + ".material", "BARRIER"), Material.BARRIER);

            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                String name = topConfig.getString(basePath + ".name", "");
                meta.setDisplayName(MrLibColors.colorize(name));

                List<String> lore = topConfig.getStringList(basePath + ".lore");
                List<String> coloredLore = new ArrayList<>();
                for (String line : lore) {
                    coloredLore.add(MrLibColors.colorize(line));
                }
                meta.setLore(coloredLore);

                item.setItemMeta(meta);
            }

            final String actionType = type;
            final String currentJob = jobName;
            final int currentPage = page;

            gui.setItem(slot, item, event -> {
                event.setCancelled(true);
                Player p = (Player) event.getWhoClicked();

                switch (actionType.toLowerCase()) {
                    case "back":
                        // Back from a job's ranking opens that job's manage menu; from the All
                        // view, or with no job, it opens the head menu.
                        if (currentJob != null && !currentJob.equalsIgnoreCase("all")) {
                            openManageMenu(p, currentJob);
                        } else {
                            openHeadMenu(p);
                        }
                        break;
                    // Next always opens page + 1, while previous stops at page 0.
                    case "next":
                        openTopMenu(p, currentJob, currentPage + 1);
                        break;
                    case "previous":
                        if (currentPage > 0) {
                            openTopMenu(p, currentJob, currentPage - 1);
                        }
                        break;
                }
            });
        }
    }

    /**
     * Requests exactly one page of ranked players from the player job manager: the offset is the
     * page times the slot count, and the limit is the slot count.
     */
    private void addTopPlayerItems(MrLibGUI gui, String jobName, Player player, int page) {
        Inventory inv = gui.getInventory();
        // The default slots are the inner 7 columns of rows 1 to 4, 28 slots in total, so page 1
        // starts at offset 28.
        String slotsStr = topConfig.getString("MrUltimateJobs.tops.top.topslots.slots", "10-16,19-25,28-34,37-43");
        List<Integer> slots = parseSlots(slotsStr);

        List<TopPlayerData> topPlayers = plugin.getPlayerJobManager().getTopPlayers(jobName, page * slots.size(), slots.size());

        for (int i = 0; i < topPlayers.size() && i < slots.size(); i++) {
            TopPlayerData data = topPlayers.get(i);
            int slot = slots.get(i);
            // Rank counts across pages: on page 1 with 28 slots, the first item is rank 29.
            addTopPlayerItem(gui, data, slot, player, jobName, (page * slots.size()) + i + 1);
        }
    }

    /**
     * Builds one ranked player's head, with name and lore from the top config, and writes it
     * straight into the inventory with no click handler.
     */
    private void addTopPlayerItem(MrLibGUI gui, TopPlayerData data, int slot, Player viewer, String jobName, int rank) {
        Inventory inv = gui.getInventory();
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) item.getItemMeta();

        if (meta != null) {
            // The skin comes from the ranked player's UUID through an offline player lookup.
            meta.setOwningPlayer(Bukkit.getOfflinePlayer(data.getPlayerUUID()));

            String displayName = topConfig.getString("MrUltimateJobs.tops.top.topslots.display-name", "&e[PlayerName]");
            displayName = displayName.replace("[PlayerName]", data.getPlayerName())
                                   .replace("[Rank]", String.valueOf(rank))
                                   .replace("[Level]", String.valueOf(data.getLevel()))
                                   .replace("[XP]", String.format("%.2f", data.getXp()));
            meta.setDisplayName(MrLibColors.colorize(displayName));

            // The lore key depends on the view: lore-all for All and lore-job otherwise, each
            // falling back to plain lore when absent.
            String lorePath = jobName.equalsIgnoreCase("All")
                ? "MrUltimateJobs.tops.top.topslots.lore-all"
                : "MrUltimateJobs.tops.top.topslots.lore-job";

            if (!topConfig.contains(lorePath)) {
                lorePath = "MrUltimateJobs.tops.top.topslots.lore";
            }

            List<String> lore = topConfig.getStringList(lorePath);
            List<String> coloredLore = new ArrayList<>();

            for (String line : lore) {

                // In the All view, a line holding [AllJobsList] is replaced as a whole by one
                // formatted line per job in the player's stats, so any other text on that line is
                // dropped. In a job view the token is left as written.
                if (line.contains("[AllJobsList]") && jobName.equalsIgnoreCase("All")) {

                    String jobLineFormat = topConfig.getString("MrUltimateJobs.tops.top.topslots.job-line-format",
                        " {#0300EA}➣ &f[JobName]: {#3574FF}Lvl [JobLevel] {#00FF00}$[JobMoney]");

                    for (Map.Entry<String, TopPlayerData.JobStats> jobEntry : data.getAllJobs().entrySet()) {
                        String jobLine = jobLineFormat.replace("[JobName]", jobEntry.getKey())
                                                    .replace("[JobLevel]", String.valueOf(jobEntry.getValue().getLevel()))
                                                    .replace("[JobMoney]", String.format("%.2f", jobEntry.getValue().getMoney()))
                                                    .replace("[JobXP]", String.format("%.2f", jobEntry.getValue().getXp()))
                                                    .replace("[JobRewards]", String.valueOf(jobEntry.getValue().getClaimedRewards()));
                        coloredLore.add(MrLibColors.colorize(jobLine));
                    }
                } else if (line.contains("[JobActivity]") && !jobName.equalsIgnoreCase("All")) {

                    // In a job view, a [JobActivity] line is replaced by the lines under
                    // job-activities.<job in lower case>, or job-activities.default when that key
                    // is absent, each with the activity counters filled.
                    String jobActivitiesPath = "MrUltimateJobs.tops.top.topslots.job-activities." + jobName.toLowerCase();
                    List<String> jobActivities;

                    if (topConfig.contains(jobActivitiesPath)) {
                        jobActivities = topConfig.getStringList(jobActivitiesPath);
                    } else {
                        jobActivities = topConfig.getStringList("MrUltimateJobs.tops.top.topslots.job-activities.default");
                    }

                    for (String activityLine : jobActivities) {
                        String processedLine = activityLine.replace("[BlocksBroken]", String.valueOf(data.getBlocksBroken()))
                                                        .replace("[BlocksPlaced]", String.valueOf(data.getBlocksPlaced()))
                                                        .replace("[ItemsCrafted]", String.valueOf(data.getItemsCrafted()))
                                                        .replace("[FishCaught]", String.valueOf(data.getFishCaught()))
                                                        .replace("[MobsKilled]", String.valueOf(data.getMobsKilled()))
                                                        .replace("[ItemsEnchanted]", String.valueOf(data.getItemsEnchanted()));
                        coloredLore.add(MrLibColors.colorize(processedLine));
                    }
                } else {

                    // Other lines get the per-player tokens; [ClaimedRewards] and
                    // [TotalClaimedRewards] both show the same count.
                    line = line.replace("[PlayerName]", data.getPlayerName())
                              .replace("[Rank]", String.valueOf(rank))
                              .replace("[Level]", String.valueOf(data.getLevel()))
                              .replace("[XP]", String.format("%.2f", data.getXp()))
                              .replace("[JobName]", jobName)
                              .replace("[BlocksBroken]", String.valueOf(data.getBlocksBroken()))
                              .replace("[BlocksPlaced]", String.valueOf(data.getBlocksPlaced()))
                              .replace("[ItemsCrafted]", String.valueOf(data.getItemsCrafted()))
                              .replace("[FishCaught]", String.valueOf(data.getFishCaught()))
                              .replace("[MobsKilled]", String.valueOf(data.getMobsKilled()))
                              .replace("[ItemsEnchanted]", String.valueOf(data.getItemsEnchanted()))
                              .replace("[ClaimedRewards]", String.valueOf(data.getClaimedRewards()))
                              .replace("[TotalClaimedRewards]", String.valueOf(data.getClaimedRewards()))
                              .replace("[MoneyEarned]", String.format("%.2f", data.getMoneyEarned()));
                    coloredLore.add(MrLibColors.colorize(line));
                }
            }

            meta.setLore(coloredLore);
            item.setItemMeta(meta);
        }

        inv.setItem(slot, item);
    }

    /**
     * Removes chat-only control tags from text meant for item names and lore, then trims; null and
     * empty text are returned unchanged.
     */
    private String stripMessageTags(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }

        // Payload tags such as (!hover:Click here!) are matched up to the next '!', so a payload
        // containing '!' is not removed. For example, "(!noprefix!)&aHello " becomes "&aHello".
        return text.replaceAll("\\(!message!\\)", "")
                  .replaceAll("\\(!title!\\)", "")
                  .replaceAll("\\(!subtitle!\\)", "")
                  .replaceAll("\\(!actionbar!\\)", "")
                  .replaceAll("\\(!noprefix!\\)", "")
                  .replaceAll("\\(!NOPREFIX!\\)", "")
                  .replaceAll("\\(!hover:[^!]*!\\)", "")
                  .replaceAll("\\(!click:[^!]*!\\)", "")
                  .replaceAll("\\(!sound:[^!]*!\\)", "")
                  .replaceAll("\\(!close!\\)", "")
                  .trim();
    }

}
