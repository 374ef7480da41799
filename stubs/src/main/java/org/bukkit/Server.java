// Stand-in for the Paper API type org.bukkit.Server: players, plugins, commands, scheduler, services, worlds.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;
import standin.BuiltinCommands;
import standin.Out;
import standin.StandInInventory;
import standin.StandInOfflinePlayer;
import standin.StandInPlayer;

public class Server {
    private final File folder;
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private final Map<UUID, StandInPlayer> online = new LinkedHashMap<>();
    private final Map<UUID, String> names = new ConcurrentHashMap<>();
    private final Set<UUID> ops = ConcurrentHashMap.newKeySet();
    private final Map<UUID, Map<String, Boolean>> grants = new ConcurrentHashMap<>();

    public Server(File folder) {
        this.folder = folder;
    }

    public String getBukkitVersion() {
        // Always returns this fixed version string; a real server reports the version it is
        // actually running.
        return "1.21.4-R0.1-SNAPSHOT";
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    // ---- players ----

    public Collection<? extends Player> getOnlinePlayers() {
        // Returns a copy taken under the lock, so later joins and quits do not show in it; Bukkit
        // hands out an unmodifiable live view of the online players.
        synchronized (online) {
            return List.copyOf(online.values());
        }
    }

    public Player getPlayerExact(String name) {
        for (Player p : getOnlinePlayers()) {
            if (p.getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    public Player getPlayer(UUID id) {
        synchronized (online) {
            return online.get(id);
        }
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player p = getPlayer(id);
        if (p != null) {
            return p;
        }
        String name = names.get(id);
        return new StandInOfflinePlayer(id, name != null ? name : StandInOfflinePlayer.nameFromDisk(folder, id));
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player p = getPlayerExact(name);
        if (p != null) {
            return p;
        }
        for (Map.Entry<UUID, String> k : names.entrySet()) {
            if (k.getValue().equalsIgnoreCase(name)) {
                return new StandInOfflinePlayer(k.getKey(), k.getValue());
            }
        }
        // An unknown name gets its id from StandInPlayer.offlineUuid with no profile lookup, which
        // an online-mode Bukkit server can make.
        return new StandInOfflinePlayer(StandInPlayer.offlineUuid(name), name);
    }

    /** Shown once as `[broadcast] text`; returns the number of players who got it. */
    public int broadcastMessage(String message) {
        // The message is written once to the output and sent to no player, yet the count covers
        // everyone online; Bukkit delivers it to each recipient.
        Out.lines("[broadcast] ", message);
        return getOnlinePlayers().size();
    }

    // ---- commands ----

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /** Runs a command line (without or with the leading slash) as the sender; false when no command has that name. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        String[] parts = line.split(" ");
        if (parts.length == 0 || parts[0].isEmpty()) {
            return false;
        }
        String label = parts[0].toLowerCase(Locale.ROOT);
        String[] args = java.util.Arrays.copyOfRange(parts, 1, parts.length);
        Command command = getPluginCommand(label);
        if (command != null) {
            try {
                command.execute(sender, label, args);
            } catch (Throwable e) {
                Out.line("[ERROR] Unhandled exception executing command '" + label + "' in plugin "
                        + ((PluginCommand) command).getPlugin().getName() + ": " + e);
                Out.trace(e);
                sender.sendMessage("\u00a7cAn internal error occurred while attempting to perform this command");
            }
            return true;
        }
        if (BuiltinCommands.run(this, sender, label, args)) {
            return true;
        }
        if (sender instanceof Player) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else {
            sender.sendMessage("Unknown command: " + label);
        }
        return false;
    }

    /** Tab completion of a partial command line (without the slash) as the sender would see it. */
    public List<String> tabComplete(CommandSender sender, String partialLine) {
        String line = partialLine.startsWith("/") ? partialLine.substring(1) : partialLine;
        int space = line.indexOf(' ');
        List<String> out = new ArrayList<>();
        if (space < 0) {
            String prefix = line.toLowerCase(Locale.ROOT);
            Set<String> seen = new java.util.TreeSet<>();
            for (Map.Entry<String, PluginCommand> e : commands.entrySet()) {
                if (e.getKey().startsWith(prefix)) {
                    seen.add(e.getKey());
                }
            }
            out.addAll(seen);
            return out;
        }
        String label = line.substring(0, space).toLowerCase(Locale.ROOT);
        String[] args = line.substring(space + 1).split(" ", -1);
        PluginCommand command = getPluginCommand(label);
        if (command == null) {
            return out;
        }
        List<String> result = command.tabComplete(sender, label, args);
        return result == null ? out : result;
    }

    // ---- boss bars, inventories, worlds ----

    public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        return new BossBar(title, color, style, flags);
    }

    /** Hands on to standin.StandInInventory (a chest of that size). */
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9, between 9 and 54 slots (" + size + ")");
        }
        return new StandInInventory(InventoryType.CHEST, size, title);
    }

    public <T> Tag<T> getTag(String registry, NamespacedKey tag, Class<T> clazz) {
        return standin.StandInTags.lookup(registry, tag, clazz);
    }

    public org.bukkit.profile.PlayerProfile createPlayerProfile(UUID uniqueId) {
        if (uniqueId == null) {
            throw new IllegalArgumentException("Either the unique id or the name must not be null/blank");
        }
        return new org.bukkit.profile.PlayerProfile(uniqueId);
    }

    // ---- stand-in only: used by the server program ----

    public File getServerFolder() {
        return folder;
    }

    /** Adds a plugin command under its name (a taken name stays with the first). */
    public void registerCommand(PluginCommand command) {
        // Only the command's name is stored, so its aliases and a plugin-prefixed label are never
        // found; Bukkit registers both, and a clashing second command stays reachable under its
        // prefixed label.
        commands.putIfAbsent(command.getName().toLowerCase(Locale.ROOT), command);
    }

    public Map<UUID, StandInPlayer> onlineMap() {
        return online;
    }

    public void rememberName(UUID id, String name) {
        names.put(id, name);
    }

    public boolean isOp(UUID id) {
        return ops.contains(id);
    }

    public void setOp(UUID id, boolean op) {
        if (op) {
            ops.add(id);
        } else {
            ops.remove(id);
        }
    }

    /** Nodes set with the console verb `perm` (node -> value), per player. */
    public Map<String, Boolean> grants(UUID id) {
        return grants.computeIfAbsent(id, k -> new ConcurrentHashMap<>());
    }
}
