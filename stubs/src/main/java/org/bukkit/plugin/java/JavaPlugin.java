// Stand-in for the Paper API type org.bukkit.plugin.java.JavaPlugin: the base of a plugin's main class.
package org.bukkit.plugin.java;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLogger;

public abstract class JavaPlugin implements Plugin {
    private final PluginDescriptionFile description;
    private final File dataFolder;
    private final File file;
    private final Logger logger;
    private final File configFile;
    private FileConfiguration newConfig;
    private volatile boolean enabled;

    public JavaPlugin() {
        JavaPluginLoader.Init init = JavaPluginLoader.PENDING.get();
        if (init == null) {
            throw new IllegalStateException("JavaPlugin requires the plugin loader");
        }
        this.description = init.description();
        this.dataFolder = init.dataFolder();
        this.file = init.file();
        this.configFile = new File(dataFolder, "config.yml");
        this.logger = new PluginLogger(description.getName());
    }

    public final File getDataFolder() {
        return dataFolder;
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public final String getName() {
        return description.getName();
    }

    public final Server getServer() {
        return Bukkit.getServer();
    }

    public Logger getLogger() {
        return logger;
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    protected final void setEnabled(boolean value) {
        if (enabled != value) {
            enabled = value;
            if (value) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    public FileConfiguration getConfig() {
        if (newConfig == null) {
            reloadConfig();
        }
        return newConfig;
    }

    public void reloadConfig() {
        // No defaults are set here. Bukkit also loads the config.yml inside the plugin jar as the
        // defaults of the loaded configuration, so keys missing from the file fall back to the
        // jar's values.
        newConfig = YamlConfiguration.loadConfiguration(configFile);
    }

    public void saveResource(String resourcePath, boolean replace) {
        if (resourcePath == null || resourcePath.isEmpty()) {
            throw new IllegalArgumentException("ResourcePath cannot be null or empty");
        }
        resourcePath = resourcePath.replace('\\', '/');
        InputStream in = getResource(resourcePath);
        if (in == null) {
            throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found in " + file);
        }
        File outFile = new File(dataFolder, resourcePath);
        try (in) {
            outFile.getParentFile().mkdirs();
            if (!outFile.exists() || replace) {
                Files.copy(in, outFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                logger.log(Level.WARNING, "Could not save " + outFile.getName() + " to " + outFile
                        + " because " + outFile.getName() + " already exists.");
            }
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Could not save " + outFile.getName() + " to " + outFile, ex);
        }
    }

    /** Reads the file from the plugin's own jar or class directory (not from the rest of the class path). */
    public InputStream getResource(String filename) {
        if (filename == null) {
            throw new IllegalArgumentException("Filename cannot be null");
        }
        if (file == null) {
            return null;
        }
        try {
            if (file.isDirectory()) {
                File f = new File(file, filename);
                return f.isFile() ? new ByteArrayInputStream(Files.readAllBytes(f.toPath())) : null;
            }
            try (JarFile jar = new JarFile(file)) {
                ZipEntry entry = jar.getEntry(filename);
                if (entry == null || entry.isDirectory()) {
                    return null;
                }
                try (InputStream in = jar.getInputStream(entry)) {
                    return new ByteArrayInputStream(in.readAllBytes());
                }
            }
        } catch (IOException ex) {
            return null;
        }
    }

    public PluginCommand getCommand(String name) {
        // The name is looked up as given here. Bukkit lowercases it, and when that finds no
        // command of this plugin, it also tries the lowercased plugin name followed by a colon and
        // the name.
        PluginCommand command = Bukkit.getServer().getPluginCommand(name);
        return command != null && command.getPlugin() == this ? command : null;
    }

    @Override
    public void onLoad() {
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** The plugin whose jar or class directory holds the class. */
    public static JavaPlugin getProvidingPlugin(Class<?> clazz) {
        java.net.URL where = JavaPluginLoader.codeSource(clazz);
        for (Plugin p : Bukkit.getPluginManager().getPlugins()) {
            if (p instanceof JavaPlugin jp && where != null && where.equals(JavaPluginLoader.codeSource(jp.getClass()))) {
                return jp;
            }
        }
        throw new IllegalArgumentException(clazz + " is not provided by a loaded plugin");
    }
}
