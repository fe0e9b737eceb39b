/* Stand-in for Bukkit's BukkitScheduler: delays and periods in ticks. */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
	void runTaskTimer(Plugin plugin, Runnable task, long delay, long period);
}
