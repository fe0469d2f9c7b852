// Stand-in for Bukkit's scheduler.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public final class BukkitScheduler {
    private final List<BukkitRunnable> tasks = new ArrayList<>();
    private long currentTick;

    /**
     * The plugin argument is ignored, which Bukkit would not accept for null; tasks run only when
     * tick is called.
     */
    public void runTask(JavaPlugin plugin, Runnable task) {
        new BukkitRunnable() {
            @Override
            public void run() {
                task.run();
                cancel();
            }
        }.runTaskTimer(plugin, 1, 1);
    }

    void schedule(BukkitRunnable task, long delay, long period) {
        task.nextTick = currentTick + Math.max(1, delay);
        task.period = period;
        tasks.add(task);
    }

    /** Runs that many ticks; a task scheduled during a tick first runs on the next one. */
    public void tick(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            Thread.sleep(50);
            currentTick++;
            for (BukkitRunnable task : new ArrayList<>(tasks)) {
                if (task.cancelled || task.nextTick > currentTick) continue;
                task.run();
                task.nextTick += task.period;
            }
            tasks.removeIf(task -> task.cancelled);
        }
    }
}
