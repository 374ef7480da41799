// Stand-in for the Paper API type org.bukkit.plugin.ServicesManager: services plugins offer each other (Vault's Economy).
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServicesManager {
    private final List<RegisteredServiceProvider<?>> providers = new CopyOnWriteArrayList<>();

    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        providers.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
    }

    public void unregisterAll(Plugin plugin) {
        providers.removeIf(p -> p.getPlugin() == plugin);
    }

    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        List<RegisteredServiceProvider<T>> list = getRegistrations(service);
        return list.isEmpty() ? null : list.get(0);
    }

    @SuppressWarnings("unchecked")
    public <T> List<RegisteredServiceProvider<T>> getRegistrations(Class<T> service) {
        List<RegisteredServiceProvider<T>> out = new ArrayList<>();
        for (RegisteredServiceProvider<?> p : providers) {
            if (p.getService() == service) {
                out.add((RegisteredServiceProvider<T>) p);
            }
        }
        out.sort(Comparator.comparing((RegisteredServiceProvider<T> p) -> p.getPriority()).reversed());
        return out;
    }

}
