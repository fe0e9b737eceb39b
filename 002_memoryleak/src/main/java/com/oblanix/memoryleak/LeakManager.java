/*
 * Simulates a memory leak by holding byte arrays that grow linearly toward a target over a set
 * duration, driven by server ticks. start checks its input and arms the state. Each tick allocates
 * the gap between the expected and current byte count, and the run ends once either the time or
 * the target is reached. stop freezes progress, while clear also drops the held arrays. A boss bar
 * shown only to admins tracks progress, refreshed every ten ticks. The public methods are
 * synchronized on the single instance, so command calls and ticks do not interleave.
 */
package com.oblanix.memoryleak;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.bossevents.CustomBossEvent;
import net.minecraft.server.bossevents.CustomBossEvents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;

public final class LeakManager {
	public static final long BYTES_PER_MEGABYTE = 1024L * 1024L;

	private static final int BOSS_BAR_UPDATE_INTERVAL_TICKS = 10;
	private static final Identifier BOSS_BAR_ID = CommonClass.id("memory_leak");

	public static final LeakManager INSTANCE = new LeakManager();

	/**
	 * Each array is at most one megabyte. Keeping them referenced here is what holds the memory
	 * until clear runs.
	 */
	private final List<byte[]> leakedChunks = new ArrayList<>();

	private boolean leaking;
	private long targetBytes;
	private long allocatedBytes;
	private int totalTicks;
	private int elapsedTicks;

	private MinecraftServer server;
	private CustomBossEvent bossBar;

	private LeakManager() {
	}

	public synchronized void start(int megabytes, int seconds, MinecraftServer server) {
		if (leaking) {
			throw new IllegalStateException("A leak is already in progress. Stop it first.");
		}

		if (megabytes <= 0) {
			throw new IllegalArgumentException("Megabytes must be greater than 0.");
		}

		if (seconds <= 0) {
			throw new IllegalArgumentException("Seconds must be greater than 0.");
		}

		this.server = server;
		this.leaking = true;
		// The long constant makes this long arithmetic, so 4096 MB gives 4294967296 bytes.
		this.targetBytes = megabytes * BYTES_PER_MEGABYTE;
		this.allocatedBytes = 0L;
		// Uses 20 ticks per second, so 30 seconds becomes 600 ticks.
		this.totalTicks = seconds * 20;
		this.elapsedTicks = 0;

		createBossBar();
		updateBossBar();
	}

	public synchronized void tick(MinecraftServer server) {
		if (!leaking) {
			return;
		}

		// Adopts the ticking server if start was given none.
		if (this.server == null) {
			this.server = server;
		}

		elapsedTicks++;

		// Allocation grows linearly over the configured duration
		long expectedAllocatedBytes = Math.min(
				targetBytes,
				Math.round((double) targetBytes * elapsedTicks / totalTicks)
		);

		// Example: 100 MB over 5 seconds is 100 ticks, so about 1 MB is added per tick. The min
		// cap stops rounding from exceeding the target.
		allocate(expectedAllocatedBytes - allocatedBytes);

		if (elapsedTicks % BOSS_BAR_UPDATE_INTERVAL_TICKS == 0 || allocatedBytes >= targetBytes) {
			updateBossBar();
		}

		// updateBossBar runs before removal so the final value is pushed first.
		if (elapsedTicks >= totalTicks || allocatedBytes >= targetBytes) {
			leaking = false;
			updateBossBar();
			removeBossBar();
		}
	}

	public synchronized void stop() {
		if (!leaking) {
			return;
		}

		leaking = false;
		totalTicks = 0;
		elapsedTicks = 0;
		// Pins the target to what was reached, so a later status reports the stopped run as
		// complete.
		targetBytes = allocatedBytes;
		removeBossBar();
	}

	public synchronized void clear() {
		// stop removes the bar first, then clearing the list drops every reference to the arrays.
		stop();
		leakedChunks.clear();
		allocatedBytes = 0L;
		targetBytes = 0L;
	}

	public synchronized LeakStatus getStatus() {
		int remainingTicks = leaking ? Math.max(0, totalTicks - elapsedTicks) : 0;
		return new LeakStatus(leaking, allocatedBytes, targetBytes, remainingTicks);
	}

	private void allocate(long bytesToAllocate) {
		while (bytesToAllocate > 0L) {
			// Example: 2.5 MB becomes two arrays of 1048576 bytes and one of 524288 bytes.
			int chunkSize = (int) Math.min(BYTES_PER_MEGABYTE, bytesToAllocate);
			leakedChunks.add(new byte[chunkSize]);
			allocatedBytes += chunkSize;
			bytesToAllocate -= chunkSize;
		}
	}

	private void createBossBar() {
		if (server == null) {
			return;
		}

		CustomBossEvents bossEvents = server.getCustomBossEvents();

		// Removes any bar already registered under this id before creating a fresh one.
		CustomBossEvent existing = bossEvents.get(BOSS_BAR_ID);
		if (existing != null) {
			existing.removeAllPlayers();
			bossEvents.remove(existing);
		}

		bossBar = bossEvents.create(
				RandomSource.create(),
				BOSS_BAR_ID,
				Component.literal("Memory Leak")
		);

		bossBar.setColor(BossEvent.BossBarColor.RED);
		bossBar.setOverlay(BossEvent.BossBarOverlay.NOTCHED_10);
		bossBar.setVisible(true);

		refreshBossBarPlayers();
	}

	private void updateBossBar() {
		if (bossBar == null) {
			return;
		}

		LeakStatus status = getStatus();

		int currentMb = status.allocatedMegabytes();
		// At least 1 so the bar maximum is never zero when the target is under one megabyte.
		int targetMb = Math.max(1, status.targetMegabytes());

		bossBar.setMax(targetMb);
		bossBar.setValue(Math.min(currentMb, targetMb));

		bossBar.setName(Component.literal(
				String.format(
						"Memory Leak: %d/%d MB (%.1f%%)",
						currentMb,
						targetMb,
						status.progress() * 100.0
				)
		));

		double progress = status.progress();

		// Colour moves from green to yellow to red as progress passes one third and two thirds.
		if (progress < 0.33) {
			bossBar.setColor(BossEvent.BossBarColor.GREEN);
		} else if (progress < 0.66) {
			bossBar.setColor(BossEvent.BossBarColor.YELLOW);
		} else {
			bossBar.setColor(BossEvent.BossBarColor.RED);
		}

		refreshBossBarPlayers();
	}

	private void refreshBossBarPlayers() {
		if (bossBar == null || server == null) {
			return;
		}

		// Recomputed on every update, so admins who join mid-run start seeing the bar and players
		// without admin permission are left off.
		List<ServerPlayer> admins = server.getPlayerList().getPlayers()
				.stream()
				.filter(player -> player.permissions().hasPermission(Permissions.COMMANDS_ADMIN))
				.toList();

		bossBar.setPlayers(admins);
	}

	private void removeBossBar() {
		if (bossBar == null || server == null) {
			return;
		}

		bossBar.removeAllPlayers();
		server.getCustomBossEvents().remove(bossBar);
		bossBar = null;
	}
}
