/*
 * Captures the manager's byte counters at one moment and derives display values from them:
 * whole-megabyte totals, progress through the current window, seconds left, a severity band and a
 * formatted title. Nothing here changes after construction, so several derived values read from
 * one snapshot always agree.
 */
package com.oblanix.memoryleak.core;

/**
 * Immutable snapshot of the leak manager's current state. All figures are reported in
 * whole megabytes of the allocations the manager actually performs.
 */
public final class LeakStatus {

    /** Severity bands a client can map onto its own boss-bar color enum. */
    public enum BarColor {
        GREEN, YELLOW, RED
    }

    private final boolean leaking;
    private final long startBytes;
    private final long allocatedBytes;
    private final long targetBytes;
    private final int remainingTicks;

    LeakStatus(boolean leaking, long startBytes, long allocatedBytes, long targetBytes, int remainingTicks) {
        this.leaking = leaking;
        this.startBytes = startBytes;
        this.allocatedBytes = allocatedBytes;
        this.targetBytes = targetBytes;
        this.remainingTicks = remainingTicks;
    }

    public boolean leaking() {
        return leaking;
    }

    /** Megabytes allocated so far by this and any previously completed leaks. */
    public int allocatedMegabytes() {
        // Integer division truncates, so 1.5 MB reports as 1.
        return (int) (allocatedBytes / LeakManager.BYTES_PER_MEGABYTE);
    }

    /** The size the current leak will reach, in megabytes. */
    public int targetMegabytes() {
        return (int) (targetBytes / LeakManager.BYTES_PER_MEGABYTE);
    }

    /** Fraction of the current leak completed, capped at {@code 1}. */
    public double progress() {
        long span = targetBytes - startBytes;
        // With an empty window there is nothing to divide by: it reports 0 while leaking and 1
        // when idle.
        if (span <= 0) {
            return leaking ? 0.0 : 1.0;
        }
        // Measured from startBytes so earlier leaks do not count. With a start of 100 MB, a target
        // of 600 and 350 allocated, progress is 0.5.
        return Math.min(1.0, (double) (allocatedBytes - startBytes) / span);
    }

    /** Seconds remaining in the current leak; {@code 0} when idle. */
    public double remainingSeconds() {
        return (double) remainingTicks / LeakManager.TICKS_PER_SECOND;
    }

    /**
     * Severity of the current leak — green early, yellow mid, red late.
     */
    public BarColor barColor() {
        double progress = progress();
        // Upper bounds are exclusive: 0.33 is already YELLOW, 0.5 is YELLOW and 0.66 is RED.
        if (progress < 0.33) {
            return BarColor.GREEN;
        }
        if (progress < 0.66) {
            return BarColor.YELLOW;
        }
        return BarColor.RED;
    }

    /** A ready-to-display title like {@code "Memory Leak: 200/1000 MB (20.0%)"}. */
    public String barTitle() {
        return String.format("Memory Leak: %d/%d MB (%.1f%%)",
                allocatedMegabytes(), targetMegabytes(), progress() * 100);
    }
}
