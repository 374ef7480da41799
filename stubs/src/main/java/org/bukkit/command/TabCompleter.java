// Stand-in for the Paper API type org.bukkit.command.TabCompleter: completes a plugin command's arguments.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
