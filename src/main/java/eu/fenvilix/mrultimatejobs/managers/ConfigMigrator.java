/*
 * Moves an old-format plugin data folder to the new layout while keeping the user's settings.
 * isOldConfigFormat detects the old layout: config.yml exists and has an MrUltimateJobs.Settings
 * section but no MrUltimateJobs.Config section. migrate runs in a fixed order. It backs up files
 * and folders into a timestamped folder, merges playerdata into playerData, and deletes the old
 * files. Then it writes fresh defaults and copies old values back from the backup into them. The
 * backup is the only source of old values once the originals are deleted, so each step after it
 * depends on the backup having finished.
 */
package eu.fenvilix.mrultimatejobs.managers;

import eu.fenvilix.mrultimatejobs.MrUltimateJobs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;

import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigMigrator {
    
    public static boolean isOldConfigFormat(MrUltimateJobs plugin) {
        File configFile = new File(plugin.getDataFolder(), "config.yml");
        if (!configFile.exists()) {
            return false;
        }
        
        // Only the two top-level section paths are checked; the values under them are not read
        // here.
        YamlConfiguration config = YamlConfiguration.loadConfiguration(configFile);
        
        return config.contains("MrUltimateJobs.Settings") && 
               !config.contains("MrUltimateJobs.Config");
    }
    
    public static void migrate(MrUltimateJobs plugin) {
        plugin.getLogger().info("Old configuration format detected. Starting migration to new format...");
        
        File dataFolder = plugin.getDataFolder();
        
        // Create backup
        long timestamp = System.currentTimeMillis();
        // The folder name uses the current time in milliseconds, so each migration run backs up
        // into a folder of its own.
        File backupDir = new File(dataFolder, "backup/backup_" + timestamp);
        if (!backupDir.exists()) {
            backupDir.mkdirs();
        }
        
        // List of files to check and backup
        String[] filesToBackup = {
            "config.yml", 
            "boosters.yml", 
            "Skills.yml", 
            "skills.yml", 
            "events.yml", 
            "messages.yml", 
            "tournaments.yml"
        };
        
        // A copy failure stops the migration before anything is moved or deleted, because the old
        // values are restored only from the backup.
        for (String fileName : filesToBackup) {
            File file = new File(dataFolder, fileName);
            if (file.exists()) {
                try {
                    // REPLACE_EXISTING lets a retry within the same millisecond folder overwrite
                    // earlier copies instead of failing.
                    Files.copy(file.toPath(), new File(backupDir, fileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    plugin.getLogger().log(Level.SEVERE, "Failed to backup file: " + fileName, e);
                    return;
                }
            }
        }
        
        // Backup folders
        String[] foldersToBackup = {"Jobs", "Menus", "playerdata", "playerData"}; // Backup all variations
        // Both spellings of the player data folder are backed up, because the merge below can move
        // files between them.
        for (String folderName : foldersToBackup) {
            File folder = new File(dataFolder, folderName);
            if (folder.exists()) {
                File dest = new File(backupDir, folderName);
                dest.mkdirs();
                try {
                    copyFolder(folder, dest);
                } catch (IOException e) {
                    plugin.getLogger().log(Level.SEVERE, "Failed to backup folder: " + folderName, e);
                    return;
                }
            }
        }
        
        // Rename playerdata to playerData (merge if both exist)
        File oldPlayerData = new File(dataFolder, "playerdata");
        File newPlayerData = new File(dataFolder, "playerData");
        if (oldPlayerData.exists()) {
            if (!newPlayerData.exists()) {
                // With no playerData folder yet, the whole old folder is renamed in one step and
                // nothing is merged.
                oldPlayerData.renameTo(newPlayerData);
            } else {
                // Merge: move old files into the new folder
                File[] oldFiles = oldPlayerData.listFiles();
                if (oldFiles != null) {
                    for (File f : oldFiles) {
                        File destFile = new File(newPlayerData, f.getName());
                        f.renameTo(destFile);
                    }
                }
                oldPlayerData.delete(); // Delete old folder
            }
        }
        
        // Delete old files (except backup folder)
        for (String fileName : filesToBackup) {
            // This deletes every name from the backup list, config.yml included. Defaults are
            // saved below, and the old values come back only from the backup copies.
            File file = new File(dataFolder, fileName);
            if (file.exists()) {
                file.delete();
            }
        }
        
        // Delete old folders
        File oldJobsDir = new File(dataFolder, "Jobs");
        // The playerdata folders are not in this deletion, so player data survives the migration.
        if (oldJobsDir.exists()) {
            deleteFolder(oldJobsDir);
        }
        File oldMenusDir = new File(dataFolder, "Menus");
        if (oldMenusDir.exists()) {
            deleteFolder(oldMenusDir);
        }
        
        // Copy new default files
        plugin.saveDefaultFile("engine.yml");
        plugin.saveDefaultFile("config.yml");
        plugin.saveDefaultFile("boosters.yml");
        plugin.saveDefaultFile("skills.yml");
        plugin.saveDefaultFile("events.yml");
        plugin.saveDefaultFile("tournaments.yml");
        plugin.saveDefaultFile("language/english/messages.yml");
        plugin.saveDefaultFile("language/english/others.yml");
        plugin.saveDefaultFile("language/english/Menus/headmenu.yml");
        plugin.saveDefaultFile("language/english/Menus/rewards.yml");
        plugin.saveDefaultFile("language/english/Menus/top.yml");

        
        // Copy default jobs
        String[] defaultJobs = {"builder.yml", "enchanter.yml", "examplejob.yml", "farmer.yml", "fisher.yml", "lumberjack.yml", "warrior.yml"};
        for (String job : defaultJobs) {
            // These default job files are the targets that the job migration below merges old
            // values into, matched by file name.
            plugin.saveDefaultFile("Jobs/" + job);
        }
        
        // Restore configuration values
        File backupConfig = new File(backupDir, "config.yml");
        File newConfig = new File(dataFolder, "config.yml");
        // The old config.yml feeds two targets, here and in engine.yml below. mapKey sends each
        // renamed key to a path that only one of the two files is expected to contain.
        migrateYamlValues(backupConfig, newConfig, "config.yml");
        
        // Engine settings migration (from old config.yml)
        File backupEngine = new File(backupDir, "config.yml");
        File newEngine = new File(dataFolder, "engine.yml");
        // For example, the old key MrUltimateJobs.Database.Type maps to
        // MrUltimateJobs.Engine.PlayerData.Method. It is written here only if engine.yml contains
        // that path.
        migrateYamlValues(backupEngine, newEngine, "engine.yml");
        
        File backupBoosters = new File(backupDir, "boosters.yml");
        File newBoosters = new File(dataFolder, "boosters.yml");
        migrateYamlValues(backupBoosters, newBoosters, "boosters.yml");
        
        // Prefer Skills.yml, fall back to skills.yml
        File backupSkills = new File(backupDir, "Skills.yml");
        if (!backupSkills.exists()) {
            backupSkills = new File(backupDir, "skills.yml");
        }
        File newSkills = new File(dataFolder, "skills.yml");
        // Whichever capitalisation was backed up, the values land in the lowercase skills.yml.
        migrateYamlValues(backupSkills, newSkills, "skills.yml");
        
        File backupEvents = new File(backupDir, "events.yml");
        File newEvents = new File(dataFolder, "events.yml");
        migrateYamlValues(backupEvents, newEvents, "events.yml");
        
        File backupTournaments = new File(backupDir, "tournaments.yml");
        File newTournaments = new File(dataFolder, "tournaments.yml");
        migrateYamlValues(backupTournaments, newTournaments, "tournaments.yml");
        
        File backupMessages = new File(backupDir, "messages.yml");
        File newMessages = new File(dataFolder, "language/english/messages.yml");
        // Root-level messages.yml was deleted above, and its values now go into the English
        // language copy.
        migrateYamlValues(backupMessages, newMessages, "messages.yml");
        
        // Migrate Jobs
        File backupJobsDir = new File(backupDir, "Jobs");
        File newJobsDir = new File(dataFolder, "Jobs");
        // At this point the new Jobs folder holds only the defaults saved above. A backed-up job
        // with a matching name has its values merged; any other job file is copied whole.
        if (backupJobsDir.exists()) {
            File[] oldJobFiles = backupJobsDir.listFiles();
            if (oldJobFiles != null) {
                for (File oldJobFile : oldJobFiles) {
                    File targetJobFile = new File(newJobsDir, oldJobFile.getName());
                    if (targetJobFile.exists()) {
                        // Migrate values from old to new
                        migrateYamlValues(oldJobFile, targetJobFile, "job");
                    } else {
                        // Custom job file (not in default set), copy it
                        try {
                            Files.copy(oldJobFile.toPath(), targetJobFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        } catch (IOException e) {
                            // Unlike a failed backup, a failed job copy only logs the error. The
                            // loop then goes on with the remaining jobs.
                            plugin.getLogger().log(Level.SEVERE, "Failed to copy custom job file: " + oldJobFile.getName(), e);
                        }
                    }
                }
            }
        }
        
        plugin.getLogger().info("Configuration migration completed successfully!");
    }
    
    /**
     * Copies each leaf value from oldFile into newFile, but only at paths that newFile already
     * contains. Keys dropped from the new defaults are discarded, and keys that are new in the
     * defaults keep their default values. When either file is missing nothing is read or written.
     * newFile is saved only if at least one value was copied.
     */
    private static void migrateYamlValues(File oldFile, File newFile, String type) {
        if (!oldFile.exists() || !newFile.exists()) return;
        
        YamlConfiguration oldConfig = YamlConfiguration.loadConfiguration(oldFile);
        YamlConfiguration newConfig = YamlConfiguration.loadConfiguration(newFile);
        
        boolean changed = false;
        
        // Iterate over all keys in old config
        for (String key : oldConfig.getKeys(true)) {
            // Skip sections
            if (oldConfig.isConfigurationSection(key)) continue;
            
            String targetKey = mapKey(key, type);
            
            // If the key exists in new config, copy value
            if (newConfig.contains(targetKey)) {
                newConfig.set(targetKey, oldConfig.get(key));
                changed = true;
            }
        }
        
        if (changed) {
            try {
                newConfig.save(newFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Gives the new path for an old key. Only the "config.yml" and "engine.yml" types are
     * remapped. For every other type, and for any key not listed, the key is returned unchanged,
     * so it is matched at the same path in the new file. For example,
     * MrUltimateJobs.Economy.Enabled becomes MrUltimateJobs.Config.Economy.Enabled.
     */
    private static String mapKey(String key, String type) {
        if (!"config.yml".equals(type) && !"engine.yml".equals(type)) return key;
        
        // Basic Settings
        if (key.equals("MrUltimateJobs.Settings.Disabled-Worlds")) return "MrUltimateJobs.Config.DisabledWorlds.Worlds";
        if (key.equals("MrUltimateJobs.Settings.Debug-Mode")) return "MrUltimateJobs.Engine.Debugs.Enabled";
        
        // Economy
        if (key.equals("MrUltimateJobs.Economy.Enabled")) return "MrUltimateJobs.Config.Economy.Enabled";
        if (key.equals("MrUltimateJobs.Economy.Currency-Symbol")) return "MrUltimateJobs.Config.Economy.Currency-Symbol";
        if (key.equals("MrUltimateJobs.Economy.Money-Format")) return "MrUltimateJobs.Config.Economy.Money-Format";
        
        // Database
        if (key.equals("MrUltimateJobs.Database.Type")) return "MrUltimateJobs.Engine.PlayerData.Method";
        if (key.equals("MrUltimateJobs.Database.SQLite.FileName")) return "MrUltimateJobs.Engine.PlayerData.SQLite.FileName";
        if (key.equals("MrUltimateJobs.Database.MySQL.Host")) return "MrUltimateJobs.Engine.PlayerData.MySQL.address";
        if (key.equals("MrUltimateJobs.Database.MySQL.Port")) return "MrUltimateJobs.Engine.PlayerData.MySQL.port";
        if (key.equals("MrUltimateJobs.Database.MySQL.Database")) return "MrUltimateJobs.Engine.PlayerData.MySQL.database";
        if (key.equals("MrUltimateJobs.Database.MySQL.Username")) return "MrUltimateJobs.Engine.PlayerData.MySQL.username";
        if (key.equals("MrUltimateJobs.Database.MySQL.Password")) return "MrUltimateJobs.Engine.PlayerData.MySQL.password";
        
        // Tournaments
        if (key.equals("MrUltimateJobs.Tournaments.Enabled")) return "MrUltimateJobs.Config.Tournaments.Enabled";
        if (key.equals("MrUltimateJobs.Tournaments.Min-Players")) return "MrUltimateJobs.Config.Tournaments.Min-Players";
        if (key.equals("MrUltimateJobs.Tournaments.Max-Players")) return "MrUltimateJobs.Config.Tournaments.Max-Players";
        
        // Events
        if (key.equals("MrUltimateJobs.Events.Enabled")) return "MrUltimateJobs.Config.Events.Enabled";
        if (key.equals("MrUltimateJobs.Events.Min-Players")) return "MrUltimateJobs.Config.Events.Min-Players";
        if (key.equals("MrUltimateJobs.Events.Max-Players")) return "MrUltimateJobs.Config.Events.Max-Players";
        
        return key;
    }
    
    /**
     * Recursively copies a file or a directory tree, overwriting any existing targets. The first
     * file that fails to copy ends the copy with its IOException.
     */
    private static void copyFolder(File source, File destination) throws IOException {
        // Directories are recreated level by level before their children are copied, because
        // Files.copy does not create missing parent folders.
        if (source.isDirectory()) {
            if (!destination.exists()) {
                destination.mkdirs();
            }
            String[] files = source.list();
            if (files != null) {
                for (String file : files) {
                    File srcFile = new File(source, file);
                    File destFile = new File(destination, file);
                    copyFolder(srcFile, destFile);
                }
            }
        } else {
            Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
    
    /**
     * Removes a folder tree depth first. A directory can be deleted only once it is empty, so the
     * children go before the folder itself. The results of delete are not checked, so a folder
     * whose contents could not all be removed stays in place.
     */
    private static void deleteFolder(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteFolder(f);
                } else {
                    f.delete();
                }
            }
        }
        folder.delete();
    }
}
