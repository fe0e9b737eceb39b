/*
 * Tests LeakManager's tick-driven allocation: a leak spreads its megabytes evenly over seconds ×
 * 20 ticks and ends on the last one. A new leak builds on memory already held, stop keeps what was
 * allocated, and clear frees it. Range limits and the one-leak-at-a-time rule are checked too.
 */
package com.oblanix.memoryleak.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LeakManagerTest {
	private final LeakManager manager = new LeakManager();

	/**
	 * Returns the last tick's status, or the current status when count is zero.
	 */
	private LeakStatus ticks(int count) {
		LeakStatus status = manager.status();
		for (int i = 0; i < count; i++) {
			status = manager.tick();
		}
		return status;
	}

	@Test
	void allocatesLinearlyAndEndsOnTheLastTick() {
		manager.start(10, 1);
		// Ten of a 1-second leak's 20 ticks give half of 10 MB.
		assertEquals(5, ticks(10).allocatedMegabytes());
		LeakStatus last = ticks(10);
		assertFalse(last.leaking());
		assertEquals(10, last.allocatedMegabytes());
		assertEquals(1.0, last.progress());
	}

	@Test
	void aNewLeakStacksOnHeldMemoryAndStopKeepsIt() {
		manager.start(10, 1);
		ticks(20);
		// Starts from the 10 MB held, so the target is 14 and progress counts only the new 4 MB:
		// after 10 ticks 12 MB are held, which is 0.5.
		manager.start(4, 1);
		assertEquals(0.0, manager.status().progress());
		assertEquals(14, manager.status().targetMegabytes());
		LeakStatus half = ticks(10);
		assertEquals(12, half.allocatedMegabytes());
		assertEquals(0.5, half.progress());
		manager.stop();
		LeakStatus stopped = manager.status();
		assertFalse(stopped.leaking());
		assertEquals(12, stopped.allocatedMegabytes());
		assertEquals(1.0, stopped.progress());
		assertEquals(0.0, stopped.remainingSeconds());
		// Ticks after stop add nothing.
		assertEquals(12, ticks(5).allocatedMegabytes());
		manager.clear();
		assertEquals(0, manager.status().allocatedMegabytes());
	}

	@Test
	void rejectsOutOfRangeSizesAndASecondLeak() {
		assertEquals("Megabytes must be between 1 and 10000.",
				assertThrows(IllegalArgumentException.class, () -> manager.start(0, 1)).getMessage());
		assertThrows(IllegalArgumentException.class, () -> manager.start(10_001, 1));
		assertEquals("Seconds must be between 1 and 3600.",
				assertThrows(IllegalArgumentException.class, () -> manager.start(1, 3_601)).getMessage());
		assertThrows(IllegalArgumentException.class, () -> manager.start(1, 0));
		// The upper bounds themselves are accepted.
		manager.start(10_000, 3_600);
		assertTrue(manager.status().leaking());
		assertThrows(IllegalStateException.class, () -> manager.start(1, 1));
		manager.clear();
		assertFalse(manager.status().leaking());
	}
}
