package eu.fenvilix.mrultimatejobs.mrultimatelibrary.placeholders;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

import org.bukkit.entity.Player;

/**
 * Registry of placeholders {@code %<namespace>_<name>[_<params>]%}: namespace, then lower-cased name,
 * then the handler, which gets the player (may be null) and the params after {@code <name>_}.
 */
public final class MrLibRegisterPlaceholders {

    /**
     * Both levels are concurrent maps, so registering and resolving can happen on different
     * threads.
     */
    private static final Map<String, Map<String, BiFunction<Player, String, String>>> PLACEHOLDERS = new ConcurrentHashMap<>();

    private MrLibRegisterPlaceholders() {
    }

    /**
     * Registers (or replaces) a handler. The description and examples document the placeholder for
     * its authors; resolving does not use them.
     */
    public static void register(String namespace, String name, String description, List<String> examples, BiFunction<Player, String, String> handler) {
        if (namespace == null || name == null || handler == null) return;
        // computeIfAbsent creates the namespace map at most once, so concurrent registrations in a
        // new namespace do not replace each other's map.
        PLACEHOLDERS.computeIfAbsent(namespace.toLowerCase(Locale.ROOT), key -> new ConcurrentHashMap<>())
                .put(name.toLowerCase(Locale.ROOT), handler);
    }

    /**
     * Runs the handler with the longest registered name that {@code name_params} (or {@code name} when
     * params is empty) is, or starts with followed by {@code _}, handing it the rest after that
     * {@code _}; so {@code job_current_jobs} reaches its own handler, not {@code job}'s.
     *
     * @return the handler's text, or null when no name matches
     */
    public static String getPlaceholder(String namespace, String name, Player player, String params) {
        if (namespace == null || name == null) return null;
        Map<String, BiFunction<Player, String, String>> handlers = PLACEHOLDERS.get(namespace.toLowerCase(Locale.ROOT));
        if (handlers == null) return null;
        // For example, name "job" with params "current_jobs" gives "job_current_jobs".
        String full = params == null || params.isEmpty() ? name : name + "_" + params;
        String lower = full.toLowerCase(Locale.ROOT);
        String best = null;
        for (String registered : handlers.keySet()) {
            // Requiring "_" after the name stops "job" from matching "jobs_top".
            boolean matches = lower.equals(registered) || lower.startsWith(registered + "_");
            if (matches && (best == null || registered.length() > best.length())) best = registered;
        }
        if (best == null) return null;
        // Cut from the text as written, so params keep their case: "job_Top_5" matched by "job"
        // hands "Top_5". An exact match hands "".
        String rest = full.length() > best.length() ? full.substring(best.length() + 1) : "";
        return handlers.get(best).apply(player, rest);
    }

    /**
     * The live registry: namespace (lower case) to placeholder name (lower case) to handler.
     */
    public static Map<String, Map<String, BiFunction<Player, String, String>>> getSharedPlaceholders() {
        return PLACEHOLDERS;
    }
}
