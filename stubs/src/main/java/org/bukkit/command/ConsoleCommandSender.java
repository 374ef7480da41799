// Stand-in for the Paper API type org.bukkit.command.ConsoleCommandSender: the server console, shown as `[console] text`.
package org.bukkit.command;

import java.util.Set;
import org.bukkit.permissions.PermissionAttachmentInfo;
import standin.Out;

public class ConsoleCommandSender implements CommandSender {
    @Override
    public void sendMessage(String message) {
        Out.lines("[console] ", message);
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        return Set.of();
    }
}
