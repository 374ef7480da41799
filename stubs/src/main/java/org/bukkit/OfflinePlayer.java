// Stand-in for the Paper API type org.bukkit.OfflinePlayer: a player the server knows, online or not.
package org.bukkit;

import java.util.UUID;
import org.bukkit.entity.Player;

public interface OfflinePlayer {
    UUID getUniqueId();

    /** The name, or null when the player never joined this server. */
    String getName();

    boolean isOnline();

    /** The online player, or null. */
    Player getPlayer();

    void setOp(boolean value);
}
