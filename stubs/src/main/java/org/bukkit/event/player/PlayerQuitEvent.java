// Stand-in for the Paper API type org.bukkit.event.player.PlayerQuitEvent: a player left.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PlayerQuitEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Player player;

    /**
     * Drops the quit message, which Paper keeps for getQuitMessage and setQuitMessage.
     */
    public PlayerQuitEvent(Player who, String quitMessage) {
        this.player = who;
    }

    public final Player getPlayer() {
        return player;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
