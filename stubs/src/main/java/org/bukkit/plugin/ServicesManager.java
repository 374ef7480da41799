// Stand-in for the Paper API type org.bukkit.plugin.ServicesManager: services plugins offer each other (Vault's Economy).
package org.bukkit.plugin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServicesManager {
    private final List<RegisteredServiceProvider<?>> providers = new CopyOnWriteArrayList<>();

    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        // The priority is ignored and providers keep their registration order; Bukkit orders them
        // by priority.
        providers.add(new RegisteredServiceProvider<>(service, provider, plugin));
    }

    public void unregisterAll(Plugin plugin) {
        providers.removeIf(p -> p.getPlugin() == plugin);
    }

    /** The first provider registered for the service (all have the one priority there is), or null. */
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        for (RegisteredServiceProvider<?> p : providers) {
            if (p.getService() == service) {
                return (RegisteredServiceProvider<T>) p;
            }
        }
        return null;
    }

}
