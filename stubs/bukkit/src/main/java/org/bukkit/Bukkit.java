/* Stand-in for Bukkit's Bukkit: static access to the running Server. */
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;

import java.util.Collection;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
	private static Server server;

	private Bukkit() {
	}

	/**
	 * Replaces any earlier server; Bukkit's setServer throws once a server is set.
	 */
	public static void setServer(Server server) {
		Bukkit.server = server;
	}

	public static BossBar createBossBar(String title, BarColor color, BarStyle style) {
		return server.createBossBar(title, color, style);
	}

	public static BukkitScheduler getScheduler() {
		return server.getScheduler();
	}

	public static GlobalRegionScheduler getGlobalRegionScheduler() {
		return server.getGlobalRegionScheduler();
	}

	public static Collection<? extends Player> getOnlinePlayers() {
		return server.getOnlinePlayers();
	}
}
