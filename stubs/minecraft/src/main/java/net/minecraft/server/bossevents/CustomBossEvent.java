/* Stand-in for Minecraft's CustomBossEvent: a bar with a value out of a maximum and its viewers. */
package net.minecraft.server.bossevents;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;

public class CustomBossEvent extends BossEvent {
	private final Object id;
	private final Set<ServerPlayer> players = new LinkedHashSet<>();
	private Component name;
	private BossBarColor color = BossBarColor.WHITE;
	private BossBarOverlay overlay = BossBarOverlay.PROGRESS;
	private boolean visible = true;
	private int value;
	private int max = 100;

	CustomBossEvent(Object id, Component name) {
		this.id = id;
		this.name = name;
	}

	Object getId() {
		return id;
	}

	public Component getName() {
		return name;
	}

	public void setName(Component name) {
		this.name = name;
	}

	public BossBarColor getColor() {
		return color;
	}

	public void setColor(BossBarColor color) {
		this.color = color;
	}

	public void setOverlay(BossBarOverlay overlay) {
		this.overlay = overlay;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public void setMax(int max) {
		this.max = max;
	}

	/**
	 * Minecraft clamps value divided by max to between 0 and 1 when either is set; here it is
	 * divided on each call without clamping.
	 */
	public float getProgress() {
		return (float) value / max;
	}

	public Collection<ServerPlayer> getPlayers() {
		return Set.copyOf(players);
	}

	public void setPlayers(Collection<ServerPlayer> players) {
		this.players.clear();
		this.players.addAll(players);
	}

	public void removeAllPlayers() {
		players.clear();
	}
}
