// Stand-in for Bukkit's BukkitScheduler: runs timer tasks on the server's ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    /**
     * First run after delay ticks (at least one), then every period ticks.
     */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(task, currentTick + Math.max(1L, delay), Math.max(1L, period));
        tasks.add(scheduled);
        return scheduled;
    }

    /**
     * One server tick: every task that is due runs once; a task's exception is logged.
     */
    public void tick() {
        currentTick++;
        tasks.removeIf(scheduled -> scheduled.cancelled);
        for (BukkitTask scheduled : new ArrayList<>(tasks)) {
            if (scheduled.cancelled || scheduled.nextTick > currentTick) {
                continue;
            }
            scheduled.nextTick += scheduled.period;
            try {
                scheduled.task.run();
            } catch (RuntimeException ex) {
                Bukkit.getLogger().log(Level.WARNING, "A scheduled task threw an exception", ex);
            }
        }
    }
}
