// Stand-in for the Paper API type org.bukkit.command.Command: only the members MrUltimateJobs calls.
package org.bukkit.command;

import java.util.List;

public abstract class Command {
    private final String name;

    protected Command(String name) {
        this.name = name;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public abstract List<String> tabComplete(CommandSender sender, String alias, String[] args);

    public String getName() {
        return name;
    }
}
