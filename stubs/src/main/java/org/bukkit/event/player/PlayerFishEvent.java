// Stand-in for the Paper API type org.bukkit.event.player.PlayerFishEvent: only the members MrUltimateJobs calls.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PlayerFishEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    private final Player player;
    private final Entity entity;
    private final State state;
    private boolean cancelled;

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    public PlayerFishEvent(Player player, Entity entity, State state) {
        this.player = player;
        this.entity = entity;
        this.state = state;
    }

    public final Player getPlayer() {
        return player;
    }

    /** What was caught (an Item for a fish), or null. */
    public Entity getCaught() {
        return entity;
    }

    public State getState() {
        return state;
    }

    /**
     * Has only CAUGHT_FISH; Paper's enum also holds states such as FISHING, CAUGHT_ENTITY and
     * FAILED_ATTEMPT.
     */
    public enum State {
        CAUGHT_FISH
    }
}
