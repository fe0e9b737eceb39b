/*
 * Immutable snapshot of a leak's state. Helpers convert bytes to whole megabytes by truncation,
 * give progress as a fraction capped at 1, and turn ticks into seconds at 20 per second.
 */
package com.oblanix.memoryleak;

public record LeakStatus(
		boolean leaking,
		long allocatedBytes,
		long targetBytes,
		int remainingTicks
) {

	public int allocatedMegabytes() {
		return (int) (allocatedBytes / LeakManager.BYTES_PER_MEGABYTE);
	}

	public int targetMegabytes() {
		return (int) (targetBytes / LeakManager.BYTES_PER_MEGABYTE);
	}

	public double progress() {
		// A zero target, as after clear, gives 0 instead of dividing by zero.
		if (targetBytes <= 0L) {
			return 0.0D;
		}

		return Math.min(1.0D, allocatedBytes / (double) targetBytes);
	}

	public double remainingSeconds() {
		return remainingTicks / 20.0D;
	}
}
