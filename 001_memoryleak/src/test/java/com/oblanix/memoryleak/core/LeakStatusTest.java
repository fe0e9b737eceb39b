/*
 * Tests LeakStatus values derived from byte counts: progress and remaining time measure only the
 * window between the held start and the target, and the bar colour changes between 132 and 133 MB
 * and between 165 and 166 MB.
 */
package com.oblanix.memoryleak.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LeakStatusTest {
	private static final long MB = LeakManager.BYTES_PER_MEGABYTE;

	/**
	 * Window from 100 to 200 MB with 40 ticks left, so at(150) gives (150 − 100) / 100 = 0.5 and
	 * 40 / 20 = 2.0 seconds.
	 */
	private static LeakStatus at(long allocatedMegabytes) {
		return new LeakStatus(true, 100 * MB, allocatedMegabytes * MB, 200 * MB, 40);
	}

	@Test
	void progressCountsOnlyTheCurrentWindow() {
		assertEquals(0.5, at(150).progress());
		assertEquals(2.0, at(150).remainingSeconds());
		assertEquals(0.0, new LeakStatus(true, 0, 0, 0, 0).progress());
		assertEquals(1.0, new LeakStatus(false, 0, 0, 0, 0).progress());
	}

	@Test
	void colourBandsHaveExclusiveUpperBounds() {
		assertEquals(LeakStatus.BarColor.GREEN, at(132).barColor());
		assertEquals(LeakStatus.BarColor.YELLOW, at(133).barColor());
		assertEquals(LeakStatus.BarColor.YELLOW, at(165).barColor());
		assertEquals(LeakStatus.BarColor.RED, at(166).barColor());
	}

	@Test
	void titleShowsTotalsAndWindowPercentage() {
		assertEquals("Memory Leak: 150/200 MB (50.0%)", at(150).barTitle());
	}
}
