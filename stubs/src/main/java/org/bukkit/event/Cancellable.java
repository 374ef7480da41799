// Stand-in for the Paper API type org.bukkit.event.Cancellable: only the members MrUltimateJobs calls.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
