// Stand-in for Bukkit's BukkitRunnable: timer tasks run on the server's one thread, a tick being 50 ms.
package org.bukkit.scheduler;

import java.util.concurrent.TimeUnit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    /**
     * Can be scheduled repeatedly here; Bukkit throws if already scheduled.
     */
    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        plugin.getServer().tick.scheduleAtFixedRate(() -> {
            try {
                run();
            } catch(RuntimeException e) {
                e.printStackTrace();
            }
        }, delay * 50, period * 50, TimeUnit.MILLISECONDS);
    }
}
