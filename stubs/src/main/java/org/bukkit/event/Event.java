// Stand-in for the Paper API type org.bukkit.event.Event: only the members MrUltimateJobs calls.
package org.bukkit.event;

public abstract class Event {
    public Event() {
        this(false);
    }

    /**
     * isAsync is not kept here; Bukkit keeps it for isAsynchronous.
     */
    public Event(boolean isAsync) {
    }

    public abstract HandlerList getHandlers();

    public String getEventName() {
        return getClass().getSimpleName();
    }
}
