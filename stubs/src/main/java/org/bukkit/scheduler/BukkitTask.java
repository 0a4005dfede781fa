// Stand-in for Paper's BukkitTask (not the real server API): a scheduled task and when it runs next.
package org.bukkit.scheduler;

public class BukkitTask {

    final Runnable work;
    final long period;
    long nextTick;
    boolean cancelled;

    BukkitTask(Runnable work, long nextTick, long period) {
        this.work = work;
        this.nextTick = nextTick;
        this.period = period;
    }

    public void cancel() { cancelled = true; }
}
