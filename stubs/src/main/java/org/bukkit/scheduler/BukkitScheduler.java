// Stand-in for Paper's BukkitScheduler (not the real server API): a tick counter that the server (or a test)
// advances; each tick runs the tasks that are due.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTask(Plugin plugin, Runnable work) { return runTaskTimer(plugin, work, 1, 0); }
    public BukkitTask runTaskLater(Plugin plugin, Runnable work, long delay) { return runTaskTimer(plugin, work, delay, 0); }

    /** A period of 0 or less runs the task once; a delay below 1 means the next tick. */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable work, long delay, long period) {
        BukkitTask task = new BukkitTask(work, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    public void tick() {
        currentTick++;
        for (BukkitTask task : new ArrayList<>(tasks)) {
            if (task.cancelled || task.nextTick > currentTick) continue;
            if (task.period > 0) task.nextTick += task.period;
            else task.cancel();
            try {
                task.work.run();
            } catch (RuntimeException e) {
                Bukkit.getLogger().log(Level.SEVERE, "Task threw an exception", e);
            }
        }
        tasks.removeIf(task -> task.cancelled);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }
}
