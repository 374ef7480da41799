// Stand-in for the Paper API type org.bukkit.plugin.java.JavaPluginLoader: creates, enables and disables plugins.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import org.bukkit.Bukkit;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * All static, with a private constructor; Bukkit's JavaPluginLoader is an instance built around
 * the Server and implements PluginLoader.
 */
public final class JavaPluginLoader {
    record Init(PluginDescriptionFile description, File dataFolder, File file) {
    }

    static final ThreadLocal<Init> PENDING = new ThreadLocal<>();

    private JavaPluginLoader() {
    }

    /** Reads plugin.yml from a jar or a class directory. */
    public static PluginDescriptionFile readDescription(File jarOrDir) throws InvalidDescriptionException {
        try {
            // This also accepts a class directory, while Bukkit's getPluginDescription opens the
            // file only as a jar.
            if (jarOrDir.isDirectory()) {
                File yml = new File(jarOrDir, "plugin.yml");
                if (!yml.isFile()) {
                    throw new InvalidDescriptionException("no plugin.yml in " + jarOrDir);
                }
                return new PluginDescriptionFile(Files.newInputStream(yml.toPath()));
            }
            try (JarFile jar = new JarFile(jarOrDir)) {
                ZipEntry entry = jar.getEntry("plugin.yml");
                if (entry == null) {
                    throw new InvalidDescriptionException("no plugin.yml in " + jarOrDir);
                }
                try (InputStream in = jar.getInputStream(entry)) {
                    return new PluginDescriptionFile(new java.io.ByteArrayInputStream(in.readAllBytes()));
                }
            }
        } catch (java.io.IOException e) {
            throw new InvalidDescriptionException(e.toString());
        }
    }

    /** Creates the main class of the plugin in the jar or class directory, with its data folder. */
    public static JavaPlugin load(File jarOrDir, PluginDescriptionFile description, File dataFolder, ClassLoader parent)
            throws ReflectiveOperationException, java.net.MalformedURLException {
        URLClassLoader loader = new URLClassLoader(new URL[] {jarOrDir.toURI().toURL()}, parent) {
            /** Its own classes first, then those of the plugins loaded before it (its depend/softdepend among them). */
            @Override
            protected Class<?> findClass(String name) throws ClassNotFoundException {
                try {
                    return super.findClass(name);
                } catch (ClassNotFoundException e) {
                    for (Plugin earlier : Bukkit.getPluginManager().getPlugins()) {
                        if (earlier.getClass().getClassLoader() == this) {
                            break;
                        }
                        try {
                            return earlier.getClass().getClassLoader().loadClass(name);
                        } catch (ClassNotFoundException notThere) {
                            // not in that plugin either
                        }
                    }
                    throw e;
                }
            }
        };
        Class<?> main = Class.forName(description.getMain(), true, loader);
        return create(main.asSubclass(JavaPlugin.class), description, dataFolder, jarOrDir);
    }

    /** Creates a plugin whose class is already loaded (the stand-in plugins, which have no jar). */
    public static <T extends JavaPlugin> T create(Class<T> main, PluginDescriptionFile description, File dataFolder, File file)
            throws ReflectiveOperationException {
        PENDING.set(new Init(description, dataFolder, file));
        try {
            return main.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException re) {
                throw re;
            }
            throw e;
        } finally {
            PENDING.remove();
        }
    }

    /**
     * This only sets the enabled flag and silently skips other plugin types. Bukkit's enablePlugin
     * also fires PluginEnableEvent and rejects a non-JavaPlugin.
     */
    public static void enable(Plugin plugin) {
        if (plugin instanceof JavaPlugin jp) {
            jp.setEnabled(true);
        }
    }

    /**
     * This only clears the flag, while Bukkit's disablePlugin also fires PluginDisableEvent.
     */
    public static void disable(Plugin plugin) {
        if (plugin instanceof JavaPlugin jp) {
            jp.setEnabled(false);
        }
    }

    static URL codeSource(Class<?> clazz) {
        try {
            java.security.CodeSource cs = clazz.getProtectionDomain().getCodeSource();
            return cs == null ? null : cs.getLocation();
        } catch (SecurityException e) {
            return null;
        }
    }
}
