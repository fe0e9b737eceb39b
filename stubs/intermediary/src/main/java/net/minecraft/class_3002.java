/* Stand-in for Minecraft's CustomBossEvent under its intermediary names. */
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class class_3002 extends class_1259 {
	private final Set<class_3222> players = new LinkedHashSet<>();
	final class_2960 id;
	private class_2561 name;
	private class_1260 color = class_1260.field_5786;
	private class_1261 overlay = class_1261.field_5795;
	private int value;
	private int max = 100;

	class_3002(class_2960 id, class_2561 name) {
		this.id = id;
		this.name = name;
	}

	/** removeAllPlayers */
	public void method_14094() {
		players.clear();
	}

	/** setOverlay */
	public void method_5409(class_1261 overlay) {
		this.overlay = overlay;
	}

	/** setName */
	public void method_5413(class_2561 name) {
		this.name = name;
	}

	/** setMax */
	public void method_12956(int max) {
		this.max = max;
	}

	/** setValue */
	public void method_12954(int value) {
		this.value = value;
	}

	/** setColor */
	public void method_5416(class_1260 color) {
		this.color = color;
	}

	/** setPlayers */
	public void method_12962(Collection<class_3222> players) {
		this.players.clear();
		this.players.addAll(players);
	}

	public Set<class_3222> players() {
		return Set.copyOf(players);
	}

	public class_2561 name() {
		return name;
	}

	public class_1260 color() {
		return color;
	}

	/**
	 * Minecraft clamps value divided by max to between 0 and 1 when either is set; here the ratio
	 * is divided afresh on each call and not clamped.
	 */
	public float progress() {
		return (float) value / max;
	}
}
