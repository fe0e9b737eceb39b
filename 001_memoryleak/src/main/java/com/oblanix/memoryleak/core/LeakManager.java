/*
 * Keeps a process-wide leak that grows the heap by a requested amount over a requested time. start
 * opens a window from the current allocation total to a new target. Each tick call advances a
 * counter and allocates whatever the linear schedule says is due. stop freezes the target at what
 * exists, and clear drops every chunk reference. Chunks stay referenced across leaks until clear,
 * and every public method is synchronized on the instance so callers on different threads see one
 * consistent state.
 */
package com.oblanix.memoryleak.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Gradually allocates heap memory over a fixed duration, one tick at a time, to simulate
 * a controlled memory leak. No Minecraft types appear here.
 */
public final class LeakManager {

    /**
     * A binary megabyte, 1,048,576 bytes.
     */
    public static final long BYTES_PER_MEGABYTE = 1024L * 1024L;
    public static final int TICKS_PER_SECOND = 20;

    /** Upper bounds accepted by {@link #start(int, int)}. */
    public static final int MAX_MEGABYTES = 10_000;
    public static final int MAX_SECONDS = 3_600;

    /**
     * The constructor is package-private, so outside core this is the only instance.
     */
    public static final LeakManager INSTANCE = new LeakManager();

    /**
     * Holding these references keeps the chunks from being garbage collected.
     */
    private final List<byte[]> leakedChunks = new ArrayList<>();

    private boolean leaking;
    /**
     * Start of the current leak window; progress is measured from here.
     */
    private long startBytes;
    private long targetBytes;
    /**
     * Only grows between clears; the total across every leak since the last clear.
     */
    private long allocatedBytes;
    private int totalTicks;
    private int elapsedTicks;

    LeakManager() {
    }

    /**
     * Begins leaking an additional {@code megabytes} over {@code seconds}.
     *
     * @throws IllegalStateException if a leak is already in progress
     * @throws IllegalArgumentException if the sizes are outside the safe bounds
     */
    public synchronized void start(int megabytes, int seconds) {
        if (leaking) {
            throw new IllegalStateException("A leak is already in progress. Stop it first.");
        }
        if (megabytes < 1 || megabytes > MAX_MEGABYTES) {
            throw new IllegalArgumentException("Megabytes must be between 1 and " + MAX_MEGABYTES + ".");
        }
        if (seconds < 1 || seconds > MAX_SECONDS) {
            throw new IllegalArgumentException("Seconds must be between 1 and " + MAX_SECONDS + ".");
        }
        leaking = true;
        // A new leak stacks on memory already held: with 100 MB held, start(50, …) runs from 100
        // to 150 MB.
        startBytes = allocatedBytes;
        // The long cast comes before the multiply because 10,000 × 1,048,576 overflows int.
        targetBytes = allocatedBytes + (long) megabytes * BYTES_PER_MEGABYTE;
        // At most 3,600 × 20 = 72,000 ticks, well within int.
        totalTicks = seconds * TICKS_PER_SECOND;
        elapsedTicks = 0;
    }

    /**
     * Advances the leak by one tick: allocates the bytes due so far on a linear schedule,
     * then returns the resulting status. Call once per server tick.
     */
    public synchronized LeakStatus tick() {
        if (leaking) {
            elapsedTicks++;
            long span = targetBytes - startBytes;
            // Example: a 1000 MB span over 200 ticks expects 5 MB more each tick. On the final
            // tick elapsedTicks equals totalTicks, so expected lands exactly on targetBytes.
            long expected = startBytes + Math.round(span * (double) elapsedTicks / totalTicks);
            // When nothing new is due the difference is zero or less and allocate does nothing.
            allocate(Math.min(targetBytes, expected) - allocatedBytes);
            // The returned status for the last tick already shows leaking false.
            if (elapsedTicks >= totalTicks) {
                leaking = false;
            }
        }
        return status();
    }

    /** Stops any active leak, keeping whatever has already been allocated. */
    public synchronized void stop() {
        if (!leaking) {
            return;
        }
        leaking = false;
        // Pulling the target down to what exists makes the window end here, so progress reads
        // complete.
        targetBytes = allocatedBytes;
    }

    /** Stops the leak and frees every leaked chunk, returning the heap to baseline. */
    public synchronized void clear() {
        leaking = false;
        // Dropping the references makes the chunks collectable; the memory comes back when the
        // collector runs.
        leakedChunks.clear();
        startBytes = 0L;
        targetBytes = 0L;
        allocatedBytes = 0L;
    }

    public synchronized LeakStatus status() {
        // Zero when idle, so remainingSeconds reports 0.
        int remaining = leaking ? totalTicks - elapsedTicks : 0;
        return new LeakStatus(leaking, startBytes, allocatedBytes, targetBytes, remaining);
    }

    /**
     * Allocates {@code bytesToAllocate} as chunks no larger than {@link #BYTES_PER_MEGABYTE},
     * retaining a reference to each so it cannot be garbage collected.
     */
    private void allocate(long bytesToAllocate) {
        while (bytesToAllocate > 0) {
            // Each chunk is at most 1 MB, which keeps the length a valid int. For example, 2.5 MB
            // is split into 1, 1 and 0.5 MB.
            int chunkSize = (int) Math.min(BYTES_PER_MEGABYTE, bytesToAllocate);
            leakedChunks.add(new byte[chunkSize]);
            allocatedBytes += chunkSize;
            bytesToAllocate -= chunkSize;
        }
    }
}
