/*
 * Keeps one boolean flag, filesCreated, in data.yml in the plugin folder. The flag records whether
 * the first-run default files have been written. The constructor loads data.yml, creating it with
 * the flag set to false if it is absent, so dataConfig is set before any other method runs. Every
 * change to the flag is saved to disk at once.
 */
package eu.fenvilix.mrultimatejobs.managers;

import eu.fenvilix.mrultimatejobs.MrUltimateJobs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class DataManager {
    
    private final MrUltimateJobs plugin;
    private FileConfiguration dataConfig;
    private File dataFile;
    
    public DataManager(MrUltimateJobs plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "data.yml");
        // Loading inside the constructor means dataConfig is never null for the public methods.
        loadData();
    }
    
    public void loadData() {
        if (dataFile.exists()) {
            dataConfig = YamlConfiguration.loadConfiguration(dataFile);
        } else {
            dataConfig = new YamlConfiguration();
            // The new file starts with the flag set to false and is saved immediately, so data.yml
            // exists after the first load.
            dataConfig.set("filesCreated", false);
            saveData();
        }
    }
    
    public void saveData() {
        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            // Silently ignore save errors
        }
    }
    
    public boolean areFilesCreated() {
        // The default of false covers a data.yml that lacks the key, which leads to a new write of
        // the default files.
        return dataConfig.getBoolean("filesCreated", false);
    }
    
    public void markFilesAsCreated() {
        dataConfig.set("filesCreated", true);
        saveData();
    }
    
    public void resetFilesCreated() {
        dataConfig.set("filesCreated", false);
        // After a reset, the next createDefaultFilesIfNotExists call writes engine.yml again.
        saveData();
    }
    
    /**
     * Копируем engine.yml из jar при первом запуске.
     */
    public void createDefaultFilesIfNotExists() {
        // Once the flag is true, later calls return here and engine.yml is not written again.
        if (areFilesCreated()) return;
        
        plugin.saveDefaultFile("engine.yml");
        
        markFilesAsCreated();
    }
    
    /**
     * Copy file if it doesn't exist yet
     */
    private void copyResourceFile(String resourcePath) {
        File targetFile = new File(plugin.getDataFolder(), resourcePath);
        File parentDir = targetFile.getParentFile();
        
        if (parentDir != null && !parentDir.exists()) {
            // Parent folders are created first because Files.copy does not create missing
            // directories for the target.
            parentDir.mkdirs();
        }
        
        if (!targetFile.exists()) {
            try {
                // Backslashes are turned into forward slashes because resource paths inside the
                // jar use "/".
                InputStream inputStream = plugin.getResource(resourcePath.replace("\\", "/"));
                if (inputStream != null) {
                    Files.copy(inputStream, targetFile.toPath());
                }
            } catch (IOException e) {
                // Silently ignore copy errors
            }
        }
    }
    
    /**
     * Force copy file (overwrites existing)
     */
    private void copyResourceFileForce(String resourcePath) {
        File targetFile = new File(plugin.getDataFolder(), resourcePath);
        File parentDir = targetFile.getParentFile();
        
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs();
        }
        
        try {
            InputStream inputStream = plugin.getResource(resourcePath.replace("\\", "/"));
            if (inputStream != null) {
                if (targetFile.exists()) {
                    // The existing file is deleted first because Files.copy with no options fails
                    // when the target already exists.
                    targetFile.delete();
                }
                Files.copy(inputStream, targetFile.toPath());
            }
        } catch (IOException e) {
            plugin.getLogger().warning("Could not copy resource file: " + resourcePath);
        }
    }
}
