/* Stand-in for Folia's GlobalRegionScheduler: delays and periods in ticks. */
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

public interface GlobalRegionScheduler {
	void runAtFixedRate(Plugin plugin, Consumer<Object> task, long initialDelayTicks, long periodTicks);
}
