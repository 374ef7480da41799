/*
 * Keeps each player's job data as an in-memory YAML configuration keyed by UUID. It moves that
 * data between the cache and one of two backends: the database whenever the database manager
 * reports a connection, otherwise a playerData/<uuid>.yml file. loadPlayerData fills the cache and
 * must run before the getters and setters, which otherwise return defaults or do nothing. Most
 * setters only change the cached config, and some also schedule an async save; explicit saves and
 * a repeating async task write the data out. Export and import copy whole records between files
 * and database, and resetAllData wipes memory, files and tables before reloading online players.
 */
package eu.fenvilix.mrultimatejobs.managers;

import eu.fenvilix.mrultimatejobs.MrUltimateJobs;
import eu.fenvilix.mrultimatejobs.database.JobsDatabaseManager;
import eu.fenvilix.mrultimatejobs.mrultimatelibrary.scheduler.MrLibScheduler;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class PlayerDataManager {
    
    private final MrUltimateJobs plugin;
    /**
     * Holds the live config per loaded player; getPlayerData hands out these same objects, so
     * edits made through them are what the next save writes.
     */
    private final Map<UUID, FileConfiguration> playerDataCache;
    /**
     * Filled only when loading in file mode; a player loaded from the database has no entry, so
     * file-mode saves skip that player.
     */
    private final Map<UUID, File> playerDataFiles;
    /**
     * Created once here, but whether it is used is decided by its connection state at each call.
     */
    private final JobsDatabaseManager databaseManager;

    public PlayerDataManager(MrUltimateJobs plugin) {
        this.plugin = plugin;
        // Concurrent maps, because the auto-save reads them on an async thread while joins write them
        this.playerDataCache = new ConcurrentHashMap<>();
        this.playerDataFiles = new ConcurrentHashMap<>();
        this.databaseManager = new JobsDatabaseManager(plugin);
        
        // The timer starts with the manager and finds no cached data until players are loaded.
        startAutoSaveTask();
    }
    
    /**
     * Periodically saves online players who have cached data, using 6000 as both the first delay
     * and the repeat period; a failed file write is logged.
     */
    private void startAutoSaveTask() {
        MrLibScheduler.runTaskTimerAsynchronously(plugin, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                UUID playerUUID = player.getUniqueId();
                // Only online players with cached data are written; cached entries of players who
                // are offline are left to saveAllPlayerData.
                FileConfiguration data = playerDataCache.get(playerUUID);
                if (data != null) {
                    // The backend is chosen on each run, so after a lost connection later runs
                    // write to the player's file, if one was registered.
                    if (isUsingDatabase()) {
                        databaseManager.savePlayerFromConfig(playerUUID, data);
                    } else {
                        File dataFile = playerDataFiles.get(playerUUID);
                        if (dataFile != null) {
                            try {
                                data.save(dataFile);
                            } catch (IOException e) {
                                plugin.getLogger().severe("Could not save player data for " + player.getName() + ": " + e.getMessage());
                            }
                        }
                    }
                }
            }
        }, 6000L, 6000L);
    }
    
    /**
     * Check if using database storage
     */
    public boolean isUsingDatabase() {
        // The storage mode follows the live connection and can differ between two calls.
        return databaseManager.isConnected();
    }
    
    /**
     * Replaces any cached config for this UUID, so calling it again discards unsaved changes in
     * memory.
     */
    public void loadPlayerData(Player player) {
        UUID playerUUID = player.getUniqueId();
        
        if (isUsingDatabase()) {
            // In database mode a fresh config is filled from the database, and no file is
            // registered.
            FileConfiguration data = new YamlConfiguration();
            databaseManager.loadPlayerToConfig(playerUUID, data);
            playerDataCache.put(playerUUID, data);
            return;
        }
        
        File dataFolder = new File(plugin.getDataFolder(), "playerData");
        // Creates the playerData folder on first use so the file below can be written.
        if (!dataFolder.exists()) {
            dataFolder.mkdirs();
        }
        
        File dataFile = new File(dataFolder, playerUUID.toString() + ".yml");
        // The file is registered before the existence check so that a new player's first save has
        // a target.
        playerDataFiles.put(playerUUID, dataFile);
        
        if (dataFile.exists()) {
            FileConfiguration data = YamlConfiguration.loadConfiguration(dataFile);
            playerDataCache.put(playerUUID, data);
        } else {
            FileConfiguration data = new YamlConfiguration();
            playerDataCache.put(playerUUID, data);
            // A new player starts with an empty config; this save is async, so the file appears
            // once the task runs.
            savePlayerData(player);
        }
    }
    
    public void savePlayerData(Player player) {
        // Plain saves always go async; use savePlayerDataSync where the write must finish before
        // returning.
        savePlayerDataAsync(player);
    }
    
    public void savePlayerDataAsync(Player player) {
        UUID playerUUID = player.getUniqueId();
        // The config is fetched on the calling thread, and the task writes that same object, so
        // changes made before the task runs are included.
        FileConfiguration data = playerDataCache.get(playerUUID);
        
        // Players without cached data have nothing to save.
        if (data == null) {
            return;
        }
        
        MrLibScheduler.runTaskAsynchronously(plugin, () -> {
            if (isUsingDatabase()) {
                databaseManager.savePlayerFromConfig(playerUUID, data);
            } else {
                File dataFile = playerDataFiles.get(playerUUID);
                if (dataFile != null) {
                    try {
                        data.save(dataFile);
                    } catch (IOException e) {
                        plugin.getLogger().severe("Could not save player data for " + player.getName() + ": " + e.getMessage());
                    }
                }
            }
        });
    }
    
    /**
     * Same writes as the async variant, but on the caller's thread, blocking until the database or
     * file write ends.
     */
    public void savePlayerDataSync(Player player) {
        UUID playerUUID = player.getUniqueId();
        FileConfiguration data = playerDataCache.get(playerUUID);
        
        if (data == null) {
            return;
        }
        
        if (isUsingDatabase()) {
            databaseManager.savePlayerFromConfig(playerUUID, data);
        } else {
            File dataFile = playerDataFiles.get(playerUUID);
            if (dataFile != null) {
                try {
                    data.save(dataFile);
                } catch (IOException e) {
                    plugin.getLogger().severe("Could not save player data for " + player.getName() + ": " + e.getMessage());
                }
            }
        }
    }
    
    /**
     * Saves every cached player, online or not; a file write error is logged.
     */
    public void saveAllPlayerData() {
        // Iterates the concurrent cache; the null check covers an entry removed between listing
        // its key and reading it.
        for (UUID playerUUID : playerDataCache.keySet()) {
            FileConfiguration data = playerDataCache.get(playerUUID);
            if (data == null) continue;
            
            if (isUsingDatabase()) {
                databaseManager.savePlayerFromConfig(playerUUID, data);
            } else {
                File dataFile = playerDataFiles.get(playerUUID);
                if (dataFile != null) {
                    try {
                        data.save(dataFile);
                    } catch (IOException e) {
                        plugin.getLogger().severe("Could not save player data for " + playerUUID + ": " + e.getMessage());
                    }
                }
            }
        }
    }
    
    /**
     * Close database connection
     */
    public void closeDatabase() {
        if (databaseManager != null) {
            databaseManager.close();
        }
    }
    
    /**
     * Get database manager for direct access
     */
    public JobsDatabaseManager getDatabaseManager() {
        return databaseManager;
    }
    
    /**
     * Export all YAML files to database
     * @return number of players exported, or -1 if the database is not connected
     */
    public int exportToDatabase() {
        // Returning -1 before touching files lets callers tell a missing connection from zero
        // exported players.
        if (!databaseManager.isConnected()) {
            return -1;
        }
        
        File dataFolder = new File(plugin.getDataFolder(), "playerData");
        if (!dataFolder.exists()) {
            return 0;
        }
        
        // listFiles gives null when the folder can't be read, which returns 0.
        File[] files = dataFolder.listFiles((dir, name) -> name.endsWith(".yml"));
        if (files == null) return 0;
        
        int count = 0;
        for (File file : files) {
            try {
                // Strips the 4-character .yml suffix. A name such as notes.yml fails UUID parsing,
                // the exception is swallowed, and that file is not counted.
                String uuidStr = file.getName().substring(0, file.getName().length() - 4);
                UUID uuid = UUID.fromString(uuidStr);
                FileConfiguration data = YamlConfiguration.loadConfiguration(file);
                // Each record is read from disk, so changes still only in the cache are not
                // exported.
                databaseManager.savePlayerFromConfig(uuid, data);
                count++;
            } catch (Exception ignored) {}
        }
        
        return count;
    }
    
    /**
     * Import all database data to YAML files
     * @return number of players imported, or -1 if the database is not connected
     */
    public int importFromDatabase() {
        if (!databaseManager.isConnected()) {
            return -1;
        }
        
        // Every player known to the database gets a file, whether or not they are online.
        java.util.List<UUID> uuids = databaseManager.getAllDatabaseUUIDs();
        File dataFolder = new File(plugin.getDataFolder(), "playerData");
        if (!dataFolder.exists()) {
            dataFolder.mkdirs();
        }
        
        int count = 0;
        for (UUID uuid : uuids) {
            try {
                // Load the existing YAML first, then apply the database values onto it
                File file = new File(dataFolder, uuid.toString() + ".yml");
                FileConfiguration data = file.exists() ? YamlConfiguration.loadConfiguration(file) : new YamlConfiguration();
                
                databaseManager.loadPlayerToConfig(uuid, data);
                // The merged config is saved to disk at once, whatever the current storage mode.
                data.save(file);
                
                // Update cache if player is loaded
                if (playerDataCache.containsKey(uuid)) {
                    playerDataCache.put(uuid, data);
                }
                // Any failure while loading, merging or saving one player skips that player
                // without counting them.
                count++;
            } catch (Exception ignored) {}
        }
        
        return count;
    }
    
    /**
     * Reset all plugin data (memory cache, disk files, and SQL tables)
     * This is a destructive operation.
     */
    public void resetAllData() {
        // 1. Clear Memory
        this.playerDataCache.clear();
        // With both maps empty, saves that look up a player after this point find nothing and
        // write nothing.
        this.playerDataFiles.clear();
        
        // Also clear PlayerJobManager memory
        plugin.getPlayerJobManager().clearAllMemory();

        // 2. Clear Disk (YAML Files)
        File dataFolder = new File(plugin.getDataFolder(), "playerData");
        if (dataFolder.exists()) {
            File[] files = dataFolder.listFiles((dir, name) -> name.endsWith(".yml"));
            if (files != null) {
                for (File file : files) {
                    // Only .yml files are deleted; the folder stays, and the result of each delete
                    // is ignored.
                    file.delete();
                }
            }
        }
        
        // 3. Clear Database (SQL)
        if (databaseManager.isConnected()) {
            databaseManager.clearAllTables();
        }
        
        // 4. Re-initialize online players
        for (Player p : plugin.getServer().getOnlinePlayers()) {
            // With the files gone, file-mode loading gives each online player a new empty config
            // and file; job state is then rebuilt from that data.
            loadPlayerData(p);
            plugin.getPlayerJobManager().restorePlayerJobFromData(p);
        }
    }
    
    /**
     * Stores level, xp and money for one job under its lowercased key, makes it the current-job,
     * and lists it in Active-Jobs; nothing is saved here.
     */
    public void setPlayerJobStats(Player player, String jobName, int level, double xp, double moneyEarned) {
        UUID playerUUID = player.getUniqueId();
        FileConfiguration data = playerDataCache.get(playerUUID);
        
        if (data != null) {
            data.set("current-job", jobName);
            
            String path = "jobs." + jobName.toLowerCase();
            data.set(path + ".level", level);
            data.set(path + ".xp", xp);
            data.set(path + ".moneyEarned", moneyEarned);
            
            List<String> active = data.getStringList("Active-Jobs");
            // The membership check is case-sensitive, while removeActiveJob matches ignoring case.
            if (!active.contains(jobName)) {
                active.add(jobName);
                // The list is written back with set so the config holds the change.
                data.set("Active-Jobs", active);
            }
        }
    }
    
    /**
     * current-jobs is a list separate from Active-Jobs. A new entry is saved async; a duplicate
     * changes nothing and is not saved.
     */
    public void addCurrentJob(Player player, String jobName) {
        UUID playerUUID = player.getUniqueId();
        FileConfiguration data = playerDataCache.get(playerUUID);
        if (data == null) return;
        
        List<String> jobs = data.getStringList("current-jobs");
        if (!jobs.contains(jobName)) {
            jobs.add(jobName);
            data.set("current-jobs", jobs);
            savePlayerDataAsync(player);
        }
    }
    
    public void removeCurrentJob(Player player, String jobName) {
        UUID playerUUID = player.getUniqueId();
        FileConfiguration data = playerDataCache.get(playerUUID);
        if (data == null) return;
        
        List<String> jobs = data.getStringList("current-jobs");
        // Removes every entry that matches ignoring case, and saves only when something was
        // removed.
        if (jobs.removeIf(j -> j.equalsIgnoreCase(jobName))) {
            data.set("current-jobs", jobs);
            savePlayerDataAsync(player);
        }
    }

    public List<String> getCurrentJobs(UUID playerUUID) {
        FileConfiguration data = playerDataCache.get(playerUUID);
        // An unloaded player has no jobs, and the empty list can't be changed.
        if (data == null) return Collections.emptyList();
        return data.getStringList("current-jobs");
    }

    public List<String> getActiveJobs(UUID playerUUID) {
        FileConfiguration data = playerDataCache.get(playerUUID);
        if (data == null) return Collections.emptyList();
        return data.getStringList("Active-Jobs");
    }
    
    public void addActiveJob(Player player, String jobName) {
        UUID playerUUID = player.getUniqueId();
        FileConfiguration data = playerDataCache.get(playerUUID);
        if (data == null) return;
        
        List<String> active = data.getStringList("Active-Jobs");
        if (!active.contains(jobName)) {
            active.add(jobName);
            data.set("Active-Jobs", active);
            savePlayerDataAsync(player);
        }
    }
    
    public void removeActiveJob(Player player, String jobName) {
        UUID playerUUID = player.getUniqueId();
        FileConfiguration data = playerDataCache.get(playerUUID);
        if (data == null) return;
        
        List<String> active = data.getStringList("Active-Jobs");
        if (active.removeIf(j -> j.equalsIgnoreCase(jobName))) {
            data.set("Active-Jobs", active);
            savePlayerDataAsync(player);
        }
    }
    
    /**
     * A job with no stored level counts as level 1, as does an unloaded player.
     */
    public int getPlayerJobLevel(Player player, String jobName) {
        UUID playerUUID = player.getUniqueId();
        FileConfiguration data = playerDataCache.get(playerUUID);
        
        if (data != null) {
            String path = "jobs." + jobName.toLowerCase();
            return data.getInt(path + ".level", 1);
        }
        return 1;
    }
    
    public double getPlayerJobXP(Player player, String jobName) {
        UUID playerUUID = player.getUniqueId();
        FileConfiguration data = playerDataCache.get(playerUUID);
        
        if (data != null) {
            String path = "jobs." + jobName.toLowerCase();
            return data.getDouble(path + ".xp", 0.0);
        }
        return 0.0;
    }

    public double getPlayerMoneyEarned(Player player, String jobName) {
        UUID playerUUID = player.getUniqueId();
        FileConfiguration data = playerDataCache.get(playerUUID);
        if (data != null) {
            String path = "jobs." + jobName.toLowerCase();
            return data.getDouble(path + ".moneyEarned", 0.0);
        }
        return 0.0;
    }

    /**
     * Adds the amount both to the job's moneyEarned and to the player's total-money-earned;
     * nothing is saved here.
     */
    public void addPlayerMoneyEarned(Player player, String jobName, double amount) {
        UUID playerUUID = player.getUniqueId();
        FileConfiguration data = playerDataCache.get(playerUUID);
        if (data != null) {
            String path = "jobs." + jobName.toLowerCase();
            double current = data.getDouble(path + ".moneyEarned", 0.0);
            data.set(path + ".moneyEarned", current + amount);
            
            // Update total
            double totalMoney = data.getDouble("total-money-earned", 0.0);
            data.set("total-money-earned", totalMoney + amount);
        }
    }
    
    /**
     * Claims are stored per level; for example, level 5 of Miner is jobs.miner.claimedRewards.5.
     * The change is saved async.
     */
    public void setRewardClaimed(Player player, String jobName, int level) {
        UUID playerUUID = player.getUniqueId();
        FileConfiguration data = playerDataCache.get(playerUUID);
        
        if (data != null) {
            String path = "jobs." + jobName.toLowerCase() + ".claimedRewards";
            data.set(path + "." + level, true);
            savePlayerData(player);
        }
    }
    
    public boolean isRewardClaimed(Player player, String jobName, int level) {
        UUID playerUUID = player.getUniqueId();
        FileConfiguration data = playerDataCache.get(playerUUID);
        
        if (data != null) {
            String path = "jobs." + jobName.toLowerCase() + ".claimedRewards";
            return data.getBoolean(path + "." + level, false);
        }
        return false;
    }
    
    /**
     * Adds to a long counter under the job; for example, statName blocks at 5 plus 3 stores 8. An
     * unloaded player is skipped.
     */
    public void incrementJobStat(Player player, String jobName, String statName, long amount) {
        UUID playerUUID = player.getUniqueId();
        FileConfiguration data = playerDataCache.get(playerUUID);
        if (data == null) {
            return;
        }
        String path = "jobs." + jobName.toLowerCase() + "." + statName;
        long current = data.getLong(path, 0);
        data.set(path, current + amount);
    }
    
    /**
     * Returns the live cached config, or null when the player isn't loaded, so callers must handle
     * null.
     */
    public FileConfiguration getPlayerData(UUID playerUUID) {
        return playerDataCache.get(playerUUID);
    }
    
    public double getTotalMoneyEarned(UUID playerUUID) {
        FileConfiguration data = playerDataCache.get(playerUUID);
        if (data != null) {
            return data.getDouble("total-money-earned", 0.0);
        }
        return 0.0;
    }

    /**
     * Builds a new map of every known player. A cached config is preferred over the stored copy so
     * unsaved changes show, and other players are read from the current backend.
     */
    public Map<UUID, FileConfiguration> getAllPlayerData() {
        Map<UUID, FileConfiguration> allData = new HashMap<>();
        
        if (isUsingDatabase()) {
            // Load from database
            List<UUID> dbUuids = databaseManager.getAllDatabaseUUIDs();
            for (UUID uuid : dbUuids) {
                if (playerDataCache.containsKey(uuid)) {
                    allData.put(uuid, playerDataCache.get(uuid));
                } else {
                    FileConfiguration data = new YamlConfiguration();
                    // Database players who aren't cached are loaded into separate configs that are
                    // never added to the cache.
                    databaseManager.loadPlayerToConfig(uuid, data);
                    allData.put(uuid, data);
                }
            }
            // Also include any cached players not in DB yet
            for (Map.Entry<UUID, FileConfiguration> entry : playerDataCache.entrySet()) {
                // putIfAbsent keeps the entries already added and adds cached players the database
                // has no record of yet.
                allData.putIfAbsent(entry.getKey(), entry.getValue());
            }
            return allData;
        }
        
        File dataFolder = new File(plugin.getDataFolder(), "playerData");
        if (!dataFolder.exists()) return allData;

        File[] files = dataFolder.listFiles((dir, name) -> name.endsWith(".yml"));
        if (files == null) return allData;

        for (File file : files) {
            try {
                String fileName = file.getName();
                // Same suffix stripping as export; a name that isn't a UUID raises
                // IllegalArgumentException and is logged and skipped.
                String uuidStr = fileName.substring(0, fileName.length() - 4);
                UUID uuid = UUID.fromString(uuidStr);
                
                if (playerDataCache.containsKey(uuid)) {
                    allData.put(uuid, playerDataCache.get(uuid));
                } else {
                    // Files of players who aren't cached are read from disk but not added to the
                    // cache.
                    FileConfiguration data = YamlConfiguration.loadConfiguration(file);
                    allData.put(uuid, data);
                }
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Invalid player data file: " + file.getName());
            }
        }
        return allData;
    }
}
