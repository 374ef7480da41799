// Stand-in for the PlaceholderAPI type me.clip.placeholderapi.PlaceholderAPI: %identifier_params% via registered expansions.
package me.clip.placeholderapi;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public final class PlaceholderAPI {
    private static final Pattern PERCENT = Pattern.compile("%([^%\\s]+)%");
    private static final Map<String, PlaceholderExpansion> EXPANSIONS = new ConcurrentHashMap<>();

    private PlaceholderAPI() {
    }

    private static boolean loaded() {
        return Bukkit.getServer() != null && Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI");
    }

    public static String setPlaceholders(OfflinePlayer player, String text) {
        if (text == null) {
            return null;
        }
        Matcher m = PERCENT.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String inner = m.group(1);
            int us = inner.indexOf('_');
            String replacement = null;
            if (us > 0) {
                PlaceholderExpansion ex = EXPANSIONS.get(inner.substring(0, us).toLowerCase(Locale.ROOT));
                if (ex != null) {
                    replacement = ex.onRequest(player, inner.substring(us + 1));
                }
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement == null ? m.group() : replacement));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    public static boolean isRegistered(String identifier) {
        return EXPANSIONS.containsKey(identifier.toLowerCase(Locale.ROOT));
    }

    /** Stand-in only: what PlaceholderExpansion.register() does. */
    public static boolean registerExpansion(PlaceholderExpansion expansion) {
        if (!loaded() || expansion.getIdentifier() == null) {
            return false;
        }
        EXPANSIONS.put(expansion.getIdentifier().toLowerCase(Locale.ROOT), expansion);
        return true;
    }

    /** Stand-in only: forgets every expansion (the PlaceholderAPI plugin stops). */
    public static void unregisterAll() {
        EXPANSIONS.clear();
    }
}
