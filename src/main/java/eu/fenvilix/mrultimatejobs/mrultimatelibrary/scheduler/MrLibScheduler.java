package eu.fenvilix.mrultimatejobs.mrultimatelibrary.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Schedules work through the server scheduler. Delays and periods are in ticks (20 a second).
 * Synchronous tasks run on the main server thread, the asynchronous ones on the scheduler's pool.
 */
public final class MrLibScheduler {

    private MrLibScheduler() {
    }

    public static MrLibTask runTask(Plugin plugin, Runnable task) {
        // Bukkit throws when asked to schedule for a disabled plugin.
        return new MrLibTask(Bukkit.getScheduler().runTask(plugin, task));
    }

    public static MrLibTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return new MrLibTask(Bukkit.getScheduler().runTaskLater(plugin, task, delay));
    }

    public static MrLibTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // The delay counts ticks to the first run and the period counts ticks between runs; delay
        // 0 with period 20 runs now and then every second.
        return new MrLibTask(Bukkit.getScheduler().runTaskTimer(plugin, task, delay, period));
    }

    public static MrLibTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return new MrLibTask(Bukkit.getScheduler().runTaskAsynchronously(plugin, task));
    }

    /**
     * The task runs off the main thread, where most of the Bukkit API must not be used.
     */
    public static MrLibTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return new MrLibTask(Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, task, delay, period));
    }

    /**
     * Handle of a scheduled task.
     */
    public static final class MrLibTask {

        private final BukkitTask task;

        private MrLibTask(BukkitTask task) {
            this.task = task;
        }

        /**
         * A timer stops before its next run; a one-shot task that has not run yet never runs.
         */
        public void cancel() {
            task.cancel();
        }
    }
}
