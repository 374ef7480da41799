// Stand-in for the Paper API type org.bukkit.event.player.AsyncPlayerChatEvent: a chat line, fired off the main thread.
package org.bukkit.event.player;

import java.util.Set;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class AsyncPlayerChatEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Player player;
    private final String message;
    private boolean cancel;

    /**
     * Ignores the recipient set, which Paper keeps for getRecipients; the message is fixed here,
     * while Paper lets listeners change it.
     */
    public AsyncPlayerChatEvent(boolean async, Player who, String message, Set<Player> players) {
        super(async);
        this.player = who;
        this.message = message;
    }

    public final Player getPlayer() {
        return player;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
