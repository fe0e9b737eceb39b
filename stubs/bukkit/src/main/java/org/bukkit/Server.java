/* Stand-in for Bukkit's Server: what Bukkit's static calls reach. */
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;

import java.util.Collection;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Only four of Paper's many Server methods are declared.
 */
public interface Server {
	BossBar createBossBar(String title, BarColor color, BarStyle style);

	BukkitScheduler getScheduler();

	GlobalRegionScheduler getGlobalRegionScheduler();

	Collection<? extends Player> getOnlinePlayers();
}
