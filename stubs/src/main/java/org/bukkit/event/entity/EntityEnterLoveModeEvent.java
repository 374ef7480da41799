// Stand-in for the Paper API type org.bukkit.event.entity.EntityEnterLoveModeEvent: only the members MrUltimateJobs calls.
package org.bukkit.event.entity;

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class EntityEnterLoveModeEvent extends EntityEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    private final HumanEntity playerInLove;
    private boolean cancelled;

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    /**
     * ticksInLove is not kept; Bukkit keeps it for getTicksInLove.
     */
    public EntityEnterLoveModeEvent(LivingEntity animalInLove, HumanEntity playerInLove, int ticksInLove) {
        super(animalInLove);
        this.playerInLove = playerInLove;
    }

    /** Who fed the animal; null when it was not a player. */
    public HumanEntity getHumanEntity() {
        return playerInLove;
    }

}
