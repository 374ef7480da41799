// Stand-in for the Paper API type org.bukkit.scheduler.BukkitScheduler: sync tasks on the main thread's ticks, async on a pool.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import standin.Out;

/**
 * A concrete class here, while in Bukkit BukkitScheduler is an interface that the server
 * implements.
 */
public class BukkitScheduler {
    private final List<BukkitTask> pending = new ArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final AtomicLong asyncSeq = new AtomicLong();
    private final ConcurrentSkipListSet<Long> inFlight = new ConcurrentSkipListSet<>();
    private volatile long currentTick;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Craft Scheduler Thread - " + ids.get());
        t.setDaemon(true);
        return t;
    });

    private BukkitTask add(Plugin plugin, Runnable task, boolean sync, long delay, long period) {
        if (plugin == null || task == null) {
            throw new IllegalArgumentException("Plugin and task cannot be null");
        }
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        }
        BukkitTask t = new BukkitTask(ids.incrementAndGet(), plugin, task, sync,
                currentTick + Math.max(1, delay), period);
        if (!sync && delay <= 0) {
            t.nextRun = currentTick;
            if (t.period < 0) {
                submitAsync(t);
                return t;
            }
        }
        synchronized (pending) {
            pending.add(t);
        }
        return t;
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return add(plugin, task, true, 0, -1);
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return add(plugin, task, false, 0, -1);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return add(plugin, task, true, delay, -1);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return add(plugin, task, true, delay, Math.max(1, period));
    }

    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return add(plugin, task, false, delay, Math.max(1, period));
    }

    /**
     * This cancels only tasks still in the pending list. An async one-shot with no delay never
     * joins that list, so it keeps running. Bukkit removes every task of the plugin.
     */
    public void cancelTasks(Plugin plugin) {
        synchronized (pending) {
            for (BukkitTask t : pending) {
                if (t.owner == plugin) {
                    t.cancel();
                }
            }
        }
    }

    /** Stand-in only: the tick number the main thread last ran. */
    public long getCurrentTick() {
        return currentTick;
    }

    /** Stand-in only: run by the server's main thread 20 times a second. */
    public void tick() {
        currentTick++;
        List<BukkitTask> due = new ArrayList<>();
        synchronized (pending) {
            pending.removeIf(t -> t.cancelled);
            for (BukkitTask t : pending) {
                if (t.nextRun <= currentTick) {
                    due.add(t);
                }
            }
        }
        due.sort(Comparator.comparingLong((BukkitTask t) -> t.nextRun).thenComparingInt(t -> t.id));
        for (BukkitTask t : due) {
            if (t.cancelled) {
                continue;
            }
            if (t.period > 0) {
                t.nextRun = currentTick + t.period;
            } else {
                synchronized (pending) {
                    pending.remove(t);
                }
            }
            if (t.sync) {
                runGuarded(t);
            } else {
                submitAsync(t);
            }
        }
    }

    /** Stand-in only: true when a one-shot sync task is due at the next tick. */
    public boolean hasSyncDue() {
        synchronized (pending) {
            return pending.stream().anyMatch(t -> t.sync && t.period < 0 && !t.cancelled && t.nextRun <= currentTick + 1);
        }
    }

    private void submitAsync(BukkitTask t) {
        Long seq = asyncSeq.incrementAndGet();
        inFlight.add(seq);
        try {
            pool.execute(() -> {
                try {
                    if (!t.cancelled) {
                        runGuarded(t);
                    }
                } finally {
                    inFlight.remove(seq);
                }
            });
        } catch (RejectedExecutionException e) {
            inFlight.remove(seq);
        }
    }

    private void runGuarded(BukkitTask t) {
        try {
            t.task.run();
        } catch (Throwable e) {
            Out.line("[WARN] [" + t.owner.getName() + "] Task #" + t.id + " generated an exception: " + e);
            Out.trace(e);
        }
    }

    /** Stand-in only: a mark to hand to awaitAsync (the async tasks started after it are waited for). */
    public long asyncMark() {
        return asyncSeq.get() + 1;
    }

    /** Stand-in only: waits until the async tasks started since the mark are done (false on timeout). */
    public boolean awaitAsync(long mark, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (inFlight.ceiling(mark) != null) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /** Stand-in only: cancels everything and stops the pool. */
    public void shutdown() {
        synchronized (pending) {
            pending.forEach(BukkitTask::cancel);
            pending.clear();
        }
        pool.shutdown();
        try {
            pool.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
