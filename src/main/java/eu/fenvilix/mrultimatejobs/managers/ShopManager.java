/*
 * Runs a rotating shop whose item list comes from a per-language shop.yml, falling back to the
 * English file. A refresh shuffles all configured item ids, keeps the configured number of them,
 * and gives each its own stock count and a shared expiry time. getStock and getRemaining start a
 * new rotation once that time has passed, and refresh() does so on demand and tells online
 * players. buy checks the item and the player, takes job points, lowers that item's stock, and
 * then grants command, XP and level rewards.
 */
package eu.fenvilix.mrultimatejobs.managers;

import eu.fenvilix.mrultimatejobs.MrUltimateJobs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public final class ShopManager {
    private final MrUltimateJobs plugin;
    private FileConfiguration config;
    /**
     * stock holds the item ids on offer, remaining holds how many of each can still be bought, and
     * nextRefresh is the epoch-millisecond time when the rotation ends.
     */
    private List<String> stock = new ArrayList<>(); private final Map<String, Integer> remaining = new HashMap<>(); private long nextRefresh;
    public ShopManager(MrUltimateJobs plugin) { this.plugin = plugin; reload(); }
    public void reload() {
        // Copies the current rotation first, so the timing check below can still see it after the
        // config is swapped.
        List<String> oldStock = new ArrayList<>(stock); Map<String, Integer> oldRemaining = new HashMap<>(remaining); long oldNextRefresh = nextRefresh;
        String language = plugin.getConfig().getString("MrUltimateJobs.Engine.Language", "english");
        File file = new File(plugin.getDataFolder(), "language/" + language + "/Menus/shop.yml");
        if (!file.exists()) file = new File(plugin.getDataFolder(), "language/english/Menus/shop.yml");
        // With no file found, the method returns before any refresh, so the existing stock and
        // counts stay as they were; at construction they are empty.
        if (!file.exists()) { plugin.getLogger().warning("Shop configuration not found in language/<language>/Menus/shop.yml"); this.config = new YamlConfiguration(); return; }
        config = YamlConfiguration.loadConfiguration(file);
        // Keep the current rotation across reloads while it has not expired yet
        if (!oldStock.isEmpty() && oldNextRefresh > System.currentTimeMillis()) {
            // An unexpired rotation is kept, but ids no longer in the new config are dropped;
            // surviving ids keep their old counts, or the configured stock if they had none.
            stock = oldStock.stream().filter(id -> config.contains("MrUltimateJobs.Shop.items." + id)).toList();
            remaining.clear(); for (String id : stock) remaining.put(id, oldRemaining.getOrDefault(id, config.getInt("MrUltimateJobs.Shop.items." + id + ".stock", 1))); nextRefresh = oldNextRefresh;
        } else refresh(false);
    }
    public void refresh() { refresh(true); }
    private void refresh(boolean announce) {
        List<String> all = new ArrayList<>();
        if (config.isConfigurationSection("MrUltimateJobs.Shop.items")) all.addAll(config.getConfigurationSection("MrUltimateJobs.Shop.items").getKeys(false));
        // The ids are shuffled and the first available-items are taken: with 8 items and the
        // default 5, five random ids show; with 3 items, all 3 show.
        Collections.shuffle(all); int visible = config.getInt("MrUltimateJobs.Shop.available-items", 5); stock = new ArrayList<>(all.subList(0, Math.min(visible, all.size()))); remaining.clear();
        for (String id : stock) remaining.put(id, config.getInt("MrUltimateJobs.Shop.items." + id + ".stock", 1));
        // With the default 3600 seconds, the rotation ends 3,600,000 ms from now.
        nextRefresh = System.currentTimeMillis() + config.getLong("MrUltimateJobs.Shop.refresh-seconds", 3600) * 1000L;
        if (announce) for (Player player : plugin.getServer().getOnlinePlayers()) plugin.getMessageManager().sendMessage(player, "shop.stock-refreshed");
    }
    /**
     * Seconds left rounds down, so 999 ms left reads as 0 and the next getStock or getRemaining
     * call starts a new rotation.
     */
    public FileConfiguration getConfig() { return config; } public List<String> getStock() { if (getSecondsLeft() <= 0) refresh(); return stock; } public long getSecondsLeft() { return Math.max(0L, (nextRefresh - System.currentTimeMillis()) / 1000L); } public int getRemaining(String id) { if (getSecondsLeft() <= 0) refresh(); return remaining.getOrDefault(id, 0); }
    public boolean buy(Player player, String id) {
        // This checks only the current list and counts and does not refresh an expired rotation
        // first.
        String path = "MrUltimateJobs.Shop.items." + id; if (!stock.contains(id) || !config.contains(path) || remaining.getOrDefault(id, 0) <= 0) { plugin.getMessageManager().sendMessage(player, "shop.sold-out", "Stock", "0"); return false; }
        String permission = config.getString(path + ".permission", ""); if (!permission.isEmpty() && !player.hasPermission(permission)) { plugin.getMessageManager().sendMessage(player, "shop.no-permission"); return false; }
        String requiredJob = config.getString(path + ".requirement.job", ""); int requiredLevel = config.getInt(path + ".requirement.level", 0);
        if (!requiredJob.isEmpty() && !plugin.getPlayerJobManager().isPlayerInJob(player, requiredJob)) { plugin.getMessageManager().sendMessage(player, "shop.job-required", "Job", requiredJob); return false; }
        int playerLevel = requiredJob.isEmpty() ? 0 : plugin.getPlayerJobManager().getPlayerJobLevel(player, requiredJob);
        if (requiredLevel > 0 && playerLevel < requiredLevel) { plugin.getMessageManager().sendMessage(player, "shop.level-required", "Job", requiredJob, "Level", String.valueOf(requiredLevel), "PlayerLevel", String.valueOf(playerLevel)); return false; }
        int cost = config.getInt(path + ".cost", 0); int currentPoints = plugin.getPlayerJobManager().getTotalJobPoints(player);
        // The point total is read before the charge so the message can show the gap: a cost of 50
        // with 30 points reports 20 missing.
        if (!plugin.getPlayerJobManager().takeJobPoints(player, cost)) { plugin.getMessageManager().sendMessage(player, "shop.no-points", "Cost", String.valueOf(cost), "Points", String.valueOf(currentPoints), "Missing", String.valueOf(Math.max(0, cost - currentPoints))); return false; }
        // Stock is lowered only after the points are taken. Each reward command runs as the
        // console with both player placeholders replaced by the name.
        remaining.computeIfPresent(id, (k, v) -> v - 1); for (String command : config.getStringList(path + ".rewards.commands")) plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), command.replace("[PlayerName]", player.getName()).replace("[Player]", player.getName()));
        String job = config.getString(path + ".rewards.xp.job"); if (job != null) plugin.getPlayerJobManager().addPlayerJobXP(player, job, config.getDouble(path + ".rewards.xp.amount", 0));
        // The level job defaults to the XP job, and the reward is added to the current level:
        // level 4 plus 2 becomes 6.
        int rewardLevel = config.getInt(path + ".rewards.level.amount", 0); String rewardLevelJob = config.getString(path + ".rewards.level.job", job); if (rewardLevel > 0 && rewardLevelJob != null && !rewardLevelJob.isEmpty()) plugin.getPlayerJobManager().setPlayerJobLevel(player, rewardLevelJob, plugin.getPlayerJobManager().getPlayerJobLevel(player, rewardLevelJob) + rewardLevel);
        plugin.getMessageManager().sendMessage(player, "shop.purchase-success", "Item", config.getString(path + ".display-name", id)); return true;
    }
}
