// Stand-in for the Paper API type org.bukkit.command.PluginCommand: a command from plugin.yml, run by its executor.
package org.bukkit.command;

import java.util.List;
import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owningPlugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owningPlugin = owner;
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        if (!owningPlugin.isEnabled() || !testPermission(sender)) {
            return true;
        }
        CommandExecutor ex = executor;
        if (ex == null && owningPlugin instanceof CommandExecutor own) {
            ex = own;
        }
        boolean ok = ex != null && ex.onCommand(sender, this, commandLabel, args);
        if (!ok && !getUsage().isEmpty()) {
            for (String line : getUsage().replace("<command>", commandLabel).split("\n")) {
                sender.sendMessage(line);
            }
        }
        return ok;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        TabCompleter tc = completer;
        if (tc == null && executor instanceof TabCompleter t) {
            tc = t;
        }
        if (tc == null && owningPlugin instanceof TabCompleter t) {
            tc = t;
        }
        List<String> result = tc == null ? null : tc.onTabComplete(sender, this, alias, args);
        if (result == null) {
            result = new java.util.ArrayList<>();
            String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase(java.util.Locale.ROOT);
            for (org.bukkit.entity.Player p : org.bukkit.Bukkit.getOnlinePlayers()) {
                if (p.getName().toLowerCase(java.util.Locale.ROOT).startsWith(last)) {
                    result.add(p.getName());
                }
            }
        }
        return result;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    public Plugin getPlugin() {
        return owningPlugin;
    }
}
