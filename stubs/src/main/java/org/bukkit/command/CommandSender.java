// Stand-in for the Paper API type org.bukkit.command.CommandSender: only the members MrUltimateJobs calls.
package org.bukkit.command;

import java.util.Set;
import org.bukkit.permissions.PermissionAttachmentInfo;

public interface CommandSender {
    void sendMessage(String message);

    String getName();

    boolean hasPermission(String name);

    boolean isOp();

    Set<PermissionAttachmentInfo> getEffectivePermissions();
}
