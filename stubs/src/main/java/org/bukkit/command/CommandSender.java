// Stand-in for the Paper API type org.bukkit.command.CommandSender: only the members MrUltimateJobs calls.
package org.bukkit.command;

import java.util.Set;
import org.bukkit.Server;
import org.bukkit.permissions.PermissionAttachmentInfo;

public interface CommandSender {
    void sendMessage(String message);

    String getName();

    Server getServer();

    boolean hasPermission(String name);

    boolean isOp();

    void setOp(boolean value);

    Set<PermissionAttachmentInfo> getEffectivePermissions();
}
