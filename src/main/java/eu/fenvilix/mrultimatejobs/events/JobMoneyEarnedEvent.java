/*
 * Bukkit event holding the player, job name and amount of a job money payout; all three are fixed
 * at construction and only read afterwards through the getters.
 */
package eu.fenvilix.mrultimatejobs.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class JobMoneyEarnedEvent extends Event {
    /**
     * Shared by every instance, because Bukkit looks up listeners through the static
     * getHandlerList, so both handler getters must return this same list.
     */
    private static final HandlerList HANDLERS = new HandlerList();
    
    private final Player player;
    private final String jobName;
    private final double amount;
    
    public JobMoneyEarnedEvent(Player player, String jobName, double amount) {
        this.player = player;
        this.jobName = jobName;
        this.amount = amount;
    }
    
    public Player getPlayer() {
        return player;
    }
    
    public String getJobName() {
        return jobName;
    }
    
    public double getAmount() {
        return amount;
    }
    
    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }
    
    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
