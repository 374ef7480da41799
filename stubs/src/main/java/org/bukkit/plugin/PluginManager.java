// Stand-in for the Paper API type org.bukkit.plugin.PluginManager: plugins, listeners, events and permissions.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPluginLoader;
import standin.EventBus;

public class PluginManager {
    private final List<Plugin> plugins = new CopyOnWriteArrayList<>();
    private final Map<String, Permission> permissions = new LinkedHashMap<>();

    public Plugin getPlugin(String name) {
        // Names are matched exactly here. Bukkit first turns any spaces in the requested name into
        // underscores.
        for (Plugin p : plugins) {
            if (p.getName().equals(name)) {
                return p;
            }
        }
        return null;
    }

    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    public boolean isPluginEnabled(String name) {
        Plugin p = getPlugin(name);
        return p != null && p.isEnabled();
    }

    public void enablePlugin(Plugin plugin) {
        JavaPluginLoader.enable(plugin);
    }

    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            standin.Out.line("[" + plugin.getName() + "] Disabling " + plugin.getDescription().getFullName());
            try {
                JavaPluginLoader.disable(plugin);
            } catch (Throwable e) {
                standin.Out.line("[ERROR] Error occurred (in the plugin loader) while disabling "
                        + plugin.getDescription().getFullName() + " (Is it up to date?): " + e);
                standin.Out.trace(e);
            }
            Bukkit.getScheduler().cancelTasks(plugin);
            Bukkit.getServicesManager().unregisterAll(plugin);
            EventBus.unregisterOwner(plugin);
        }
    }

    public void disablePlugins() {
        List<Plugin> reversed = new ArrayList<>(plugins);
        java.util.Collections.reverse(reversed);
        for (Plugin p : reversed) {
            disablePlugin(p);
        }
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Plugin attempted to register " + listener + " while not enabled");
        }
        EventBus.register(listener, plugin);
    }

    public void callEvent(Event event) {
        // No thread check happens here. Bukkit throws IllegalStateException when an asynchronous
        // event is called from the main thread.
        EventBus.call(event);
    }

    public void addPermission(Permission perm) {
        String key = perm.getName().toLowerCase(Locale.ROOT);
        synchronized (permissions) {
            if (permissions.containsKey(key)) {
                throw new IllegalArgumentException("The permission " + key + " is already defined!");
            }
            permissions.put(key, perm);
        }
    }

    public Permission getPermission(String name) {
        synchronized (permissions) {
            return permissions.get(name.toLowerCase(Locale.ROOT));
        }
    }

    public Set<Permission> getPermissions() {
        synchronized (permissions) {
            return new java.util.LinkedHashSet<>(permissions.values());
        }
    }

    /** Stand-in only: adds a plugin the server has loaded. */
    public void addPlugin(Plugin plugin) {
        plugins.add(plugin);
    }
}
