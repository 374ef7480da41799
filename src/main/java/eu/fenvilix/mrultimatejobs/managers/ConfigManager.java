/*
 * reload() loads config.yml and copies in each leaf key of engine.yml that config.yml does not
 * set, so config.yml wins on a clash. The merge happens in memory only, since config is never
 * saved here. Each reload replaces the objects, so a reference kept from before points to stale
 * data. Only boosters.yml is written back.
 */
package eu.fenvilix.mrultimatejobs.managers;

import eu.fenvilix.mrultimatejobs.MrUltimateJobs;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Holds config.yml and boosters.yml. The engine.yml keys (MrUltimateJobs.Engine.*) are answered by the
 * same config object, so readers of plugin.getConfig() find them too.
 */
public class ConfigManager {
    
    private final MrUltimateJobs plugin;
    private FileConfiguration config;
    private FileConfiguration boostersConfig;
    
    public ConfigManager(MrUltimateJobs plugin) {
        this.plugin = plugin;
        reload();
    }
    
    public void reload() {
        config = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "config.yml"));
        YamlConfiguration engine = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "engine.yml"));
        for (String key : engine.getKeys(true)) {
            // Sections are skipped because getKeys(true) also lists every leaf beneath them; e.g.
            // Engine.Language from engine.yml is copied only if config.yml lacks it.
            if (!engine.isConfigurationSection(key) && !config.contains(key)) {
                config.set(key, engine.get(key));
            }
        }
        boostersConfig = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "boosters.yml"));
    }
    
    public FileConfiguration getConfig() {
        return config;
    }
    
    public FileConfiguration getBoostersConfig() {
        return boostersConfig;
    }
    
    public void saveBoostersConfig() {
        try {
            boostersConfig.save(new File(plugin.getDataFolder(), "boosters.yml"));
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save boosters.yml: " + e.getMessage());
        }
    }
}
