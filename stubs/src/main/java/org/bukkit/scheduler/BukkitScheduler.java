// Stand-in of the Minecraft server (Bukkit API): runs tasks on server ticks of 50 ms.
package org.bukkit.scheduler;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private long currentTick;
    private int lastId;

    public Task runTaskTimer(JavaPlugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(++lastId, runnable, period, currentTick + delay);
        tasks.put(task.getTaskId(), task);
        return task;
    }

    public Task runTaskLater(JavaPlugin plugin, Runnable runnable, long delay) { return runTaskTimer(plugin, runnable, delay, 0); }

    public void cancelTask(int taskId) { tasks.remove(taskId); }

    public void tick() {
        // Ticks advance only when tick is called, each sleeping the caller's thread 50 ms; a
        // Bukkit server ticks on its own.
        LockSupport.parkNanos(50_000_000);
        currentTick++;
        for (Task task : List.copyOf(tasks.values())) {
            if (task.nextRun > currentTick || tasks.get(task.getTaskId) != task) continue;
            if (task.period > 0) tasks.put(task.getTaskId, new Task(task.getTaskId, task.runnable, task.period, currentTick + task.period));
            else tasks.remove(task.getTaskId);
            task.runnable.run();
        }
    }

    public record Task(int getTaskId, Runnable runnable, long period, long nextRun) {
    }
}
