// Stand-in server: calls the @EventHandler methods of registered listeners, by priority.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.IllegalPluginAccessException;

public final class EventBus {
    private record Handler(Object owner, Listener listener, Method method, EventHandler info) {
    }

    private static final List<Handler> HANDLERS = new CopyOnWriteArrayList<>();

    private EventBus() {
    }

    /**
     * Registers the @EventHandler methods of the listener (its public ones, inherited too, and all its own), as
     * Bukkit does; owner = the plugin, used to unregister. An event class without a static getHandlerList
     * (itself or a superclass) is refused, as on a real server.
     */
    public static void register(Listener listener, Object owner) {
        // The owner is never checked: Bukkit's registerEvents throws IllegalPluginAccessException
        // for a plugin that is not enabled, while here any object is accepted as owner.
        java.util.Set<Method> methods = new java.util.LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        List<Handler> found = new ArrayList<>();
        for (Method m : methods) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            if (info == null || m.isBridge() || m.isSynthetic()) {
                continue;
            }
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                Out.line("[ERROR] " + listener.getClass().getName() + " attempted to register an invalid EventHandler method signature \""
                        + m.toGenericString() + "\"");
                continue;
            }
            if (!hasHandlerList(m.getParameterTypes()[0])) {
                throw new IllegalPluginAccessException("Unable to find handler list for event "
                        + m.getParameterTypes()[0].getName() + ". Static getHandlerList method required!");
            }
            m.setAccessible(true);
            found.add(new Handler(owner, listener, m, info));
        }
        HANDLERS.addAll(found);
    }

    private static boolean hasHandlerList(Class<?> c) {
        for (; c != null && c != Event.class; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod("getHandlerList");
                if (java.lang.reflect.Modifier.isStatic(m.getModifiers())) {
                    return true;
                }
            } catch (NoSuchMethodException ignored) {
                // look in the superclass
            }
        }
        return false;
    }

    public static void unregisterOwner(Object owner) {
        HANDLERS.removeIf(h -> h.owner == owner);
    }

    /**
     * No thread check is made: Bukkit's plugin manager throws IllegalStateException when a
     * synchronous event is called off the main thread or an asynchronous one from it, while here
     * every event runs on the calling thread.
     */
    public static void call(Event event) {
        List<Handler> matching = new ArrayList<>();
        for (Handler h : HANDLERS) {
            if (h.method.getParameterTypes()[0].isInstance(event)) {
                matching.add(h);
            }
        }
        matching.sort(Comparator.comparingInt(h -> h.info.priority().ordinal()));
        for (Handler h : matching) {
            if (h.info.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException e) {
                Out.line("[SEVERE] Could not pass event " + event.getEventName() + " to "
                        + h.listener.getClass().getName() + ": " + e.getCause());
                Out.trace(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
