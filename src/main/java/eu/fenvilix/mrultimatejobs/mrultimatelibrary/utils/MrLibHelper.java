/*
 * Sends chat help to a player: either a sorted list of enabled plugins that declare commands, or
 * one page of a named plugin's commands. Both read the commands from each plugin's description
 * through commands(). Every line passes through MrLibColors before it is sent, so & codes in names
 * and descriptions are coloured too.
 */
package eu.fenvilix.mrultimatejobs.mrultimatelibrary.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Help pages built from the server's plugins: the commands each declares in its plugin.yml, with
 * usage and description, a few to a page.
 */
public final class MrLibHelper {

    private static final int PER_PAGE = 8;

    private MrLibHelper() {
    }

    /**
     * Lists the enabled plugins that declare commands.
     */
    public static void showRegisteredPlugins(Player player) {
        List<Plugin> plugins = new ArrayList<>();
        for (Plugin plugin : Bukkit.getPluginManager().getPlugins()) {
            // Disabled plugins and plugins without commands are left out, so the count shown for
            // each listed plugin is at least 1.
            if (plugin.isEnabled() && !commands(plugin).isEmpty()) plugins.add(plugin);
        }
        plugins.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        send(player, " &6&lHelp &8» &fPlugins");
        if (plugins.isEmpty()) {
            send(player, " &7No plugin declares commands.");
        }
        for (Plugin plugin : plugins) {
            int count = commands(plugin).size();
            send(player, " &8» &e" + plugin.getName() + " &7(" + count + (count == 1 ? " command)" : " commands)"));
        }
        send(player, " &7Use &f/jobs help <plugin> [page] &7to see a plugin's commands.");
    }

    /**
     * Shows one page (from 1) of the named plugin's commands; the name is matched ignoring case.
     */
    public static void showPluginHelp(Player player, String pluginName, int page) {
        Plugin plugin = find(pluginName);
        if (plugin == null) {
            send(player, "&cNo plugin named &e" + pluginName + "&c. Use &f/jobs help &cto list the plugins.");
            return;
        }
        List<String[]> commands = commands(plugin);
        if (commands.isEmpty()) {
            send(player, "&e" + plugin.getName() + " &chas no commands.");
            return;
        }
        // This is ceiling division: 17 commands give (17 + 7) / 8 = 3 pages, and page 3 holds only
        // the last command.
        int pages = (commands.size() + PER_PAGE - 1) / PER_PAGE;
        // Page 0, negative pages and pages past the end get an error that states the page count,
        // instead of an empty page.
        if (page < 1 || page > pages) {
            send(player, "&cPage &e" + page + " &cdoes not exist. &7" + plugin.getName() + " has " + pages + (pages == 1 ? " page." : " pages."));
            return;
        }
        send(player, " &6&lHelp &8» &f" + plugin.getName() + " &7(page " + page + "/" + pages + ")");
        // For page 2 of 17 commands this covers indices 8 to 15; min keeps the last page from
        // reading past the list.
        for (int i = (page - 1) * PER_PAGE; i < Math.min(commands.size(), page * PER_PAGE); i++) {
            String[] command = commands.get(i);
            // The separator and description appear only when the plugin gives a description.
            send(player, " &e" + command[0] + (command[1].isEmpty() ? "" : " &8- &7" + command[1]));
        }
        if (page < pages) {
            send(player, " &7Next page: &f/jobs help " + plugin.getName() + " " + (page + 1));
        }
    }

    /**
     * Returns the first plugin, in the plugin manager's order, whose name matches ignoring case.
     */
    private static Plugin find(String name) {
        if (name == null) return null;
        for (Plugin plugin : Bukkit.getPluginManager().getPlugins()) {
            if (plugin.getName().equalsIgnoreCase(name)) return plugin;
        }
        return null;
    }

    /**
     * Usage and description of each command of the plugin, in plugin.yml order. A usage line's
     * {@code <command>} is the command's name, as the server shows it.
     */
    private static List<String[]> commands(Plugin plugin) {
        List<String[]> result = new ArrayList<>();
        Map<String, Map<String, Object>> commands = plugin.getDescription().getCommands();
        // A plugin without a commands section yields an empty list, which callers treat as having
        // no commands.
        if (commands == null) return result;
        for (Map.Entry<String, Map<String, Object>> entry : commands.entrySet()) {
            Map<String, Object> info = entry.getValue();
            Object usage = info == null ? null : info.get("usage");
            Object description = info == null ? null : info.get("description");
            // Without a usage, the slash and command name are shown. A usage of "/<command> join"
            // for a command named jobs becomes "/jobs join".
            String usageText = usage == null ? "/" + entry.getKey() : usage.toString().replace("<command>", entry.getKey());
            result.add(new String[] {usageText, description == null ? "" : description.toString()});
        }
        return result;
    }

    private static void send(Player player, String text) {
        player.sendMessage(MrLibColors.colorize(text));
    }
}
