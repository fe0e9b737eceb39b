/* Stand-in for Bukkit's BossBar: title, colour, progress and the players who see it. */
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public class BossBar {
	private final List<Player> players = new ArrayList<>();
	private String title;
	private BarColor color;
	private double progress = 1.0;

	public BossBar(String title, BarColor color) {
		this.title = title;
		this.color = color;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public BarColor getColor() {
		return color;
	}

	public void setColor(BarColor color) {
		this.color = color;
	}

	public double getProgress() {
		return progress;
	}

	/**
	 * Any value is stored; Bukkit throws IllegalArgumentException for progress outside 0 to 1.
	 */
	public void setProgress(double progress) {
		this.progress = progress;
	}

	public List<Player> getPlayers() {
		return List.copyOf(players);
	}

	public void addPlayer(Player player) {
		if (!players.contains(player)) {
			players.add(player);
		}
	}

	public void removePlayer(Player player) {
		players.remove(player);
	}

	public void removeAll() {
		players.clear();
	}
}
