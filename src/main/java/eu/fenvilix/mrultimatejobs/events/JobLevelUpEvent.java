/*
 * A Bukkit event that carries the player, the job name and the level reached. getHandlers() and
 * the static getHandlerList() both return the same class-wide list, which is what lets listeners
 * register for it.
 */
package eu.fenvilix.mrultimatejobs.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired when a player reaches a new level in a job.
 */
public class JobLevelUpEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    
    private final Player player;
    private final String jobName;
    private final int newLevel;
    
    public JobLevelUpEvent(Player player, String jobName, int newLevel) {
        this.player = player;
        this.jobName = jobName;
        this.newLevel = newLevel;
    }
    
    public Player getPlayer() {
        return player;
    }
    
    public String getJobName() {
        return jobName;
    }
    
    public int getNewLevel() {
        return newLevel;
    }
    
    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }
    
    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
