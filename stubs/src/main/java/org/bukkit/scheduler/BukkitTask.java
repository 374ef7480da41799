// Stand-in for the Paper API type org.bukkit.scheduler.BukkitTask: a task the scheduler holds.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Only cancel() is public here; Bukkit's BukkitTask also gives the id, owner and state.
 */
public class BukkitTask {
    final int id;
    final Plugin owner;
    final Runnable task;
    final boolean sync;
    final long period;
    long nextRun;
    volatile boolean cancelled;

    BukkitTask(int id, Plugin owner, Runnable task, boolean sync, long nextRun, long period) {
        this.id = id;
        this.owner = owner;
        this.task = task;
        this.sync = sync;
        this.nextRun = nextRun;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }
}
