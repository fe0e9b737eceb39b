/*
 * Maps /leak subcommands onto LeakManager calls and wraps each outcome in a Reply, with no game
 * types involved. start, stop, clear and status can be called directly by a front end that has
 * already typed its arguments. execute does the same routing from raw string tokens: it parses the
 * numbers itself and returns the usage reply for anything malformed. complete gives prefix
 * suggestions drawn from SUBCOMMANDS. Range checks and the one-leak-at-a-time rule are left to
 * LeakManager, whose exception messages become error replies.
 */
package com.oblanix.memoryleak.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Pure command logic for {@code /leak}: turns a subcommand and its arguments into a
 * {@link LeakManager} operation and a {@link Reply}. No Minecraft types appear here.
 */
public final class LeakCommands {

    /** The root literal, without the leading slash. */
    public static final String NAME = "leak";

    /** Permission node for the command. */
    public static final String PERMISSION = "memoryleak.admin";

    /** Shared usage string for malformed invocations. */
    public static final String USAGE = "/leak <start <MB> <seconds>|stop|clear|status>";

    /** Subcommands in the order they should be suggested. */
    public static final List<String> SUBCOMMANDS = List.of("start", "stop", "clear", "status");

    /**
     * Static helpers only; no instances.
     */
    private LeakCommands() {
    }

    /** Starts a leak, validating the request through {@link LeakManager}. */
    public static Reply start(LeakManager manager, int megabytes, int seconds) {
        // LeakManager throws IllegalStateException when a leak is already running and
        // IllegalArgumentException for out-of-range sizes. Both become ERROR replies that do not
        // notify operators.
        try {
            manager.start(megabytes, seconds);
        } catch (IllegalArgumentException | IllegalStateException failure) {
            return new Reply(Reply.Tone.ERROR, failure.getMessage(), false);
        }
        // The text echoes the requested figures, not the amount allocated so far.
        return new Reply(Reply.Tone.SUCCESS,
                String.format("Started leaking %d MB over %d seconds", megabytes, seconds), true);
    }

    /** Stops any active leak, keeping what has already been allocated. */
    public static Reply stop(LeakManager manager) {
        // On an idle manager stop does nothing, yet this still returns the warning reply with
        // notification.
        manager.stop();
        return new Reply(Reply.Tone.WARNING, "Stopped memory leak", true);
    }

    /** Clears all leaked memory and resets the manager. */
    public static Reply clear(LeakManager manager) {
        manager.clear();
        return new Reply(Reply.Tone.SUCCESS, "Cleared all leaked memory", true);
    }

    /** Reports the current leak's progress and remaining time, or the idle total. */
    public static Reply status(LeakManager manager) {
        // One snapshot feeds every figure, so the numbers in the message agree with each other.
        LeakStatus status = manager.status();
        if (status.leaking()) {
            // Example: a 1000 MB leak over 300 seconds, 60 seconds in, reads "200/1000 MB (20.0%)
            // - 240.0 seconds remaining". Both MB figures include memory still held from earlier
            // leaks, while the percentage covers only the current one.
            return new Reply(Reply.Tone.WARNING,
                    String.format("Leak in progress: %d/%d MB (%.1f%%) - %.1f seconds remaining",
                            status.allocatedMegabytes(),
                            status.targetMegabytes(),
                            status.progress() * 100,
                            status.remainingSeconds()),
                    false);
        }
        return new Reply(Reply.Tone.INFO,
                String.format("No active leak. Total leaked: %d MB", status.allocatedMegabytes()),
                false);
    }

    /**
     * Dispatches already-tokenized arguments (the args after the literal
     * {@code /leak}) to the matching subcommand implementation.
     */
    public static Reply execute(LeakManager manager, String[] args) {
        // No tokens gives an empty sub, which matches nothing and falls through to usage. ROOT
        // lowercasing accepts "START" regardless of the default locale.
        String sub = args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT);
        // start needs exactly three tokens. "start 5" has two, so it skips both branches and gets
        // usage.
        if (sub.equals("start") && args.length == 3) {
            int megabytes;
            int seconds;
            try {
                // Non-numeric or int-overflowing text gives usage. Valid ints outside the allowed
                // bounds reach LeakManager and get its range message instead.
                megabytes = Integer.parseInt(args[1]);
                seconds = Integer.parseInt(args[2]);
            } catch (NumberFormatException notANumber) {
                return usage();
            }
            return start(manager, megabytes, seconds);
        }
        // stop, clear and status with extra tokens, or any unknown single word, get usage.
        if (args.length == 1) {
            return switch (sub) {
                case "stop" -> stop(manager);
                case "clear" -> clear(manager);
                case "status" -> status(manager);
                default -> usage();
            };
        }
        return usage();
    }

    /** Suggests subcommand names for the first argument after {@code /leak}, by prefix. */
    public static List<String> complete(String[] args) {
        // Suggestions are offered only while the first token is being typed.
        if (args.length != 1) {
            return Collections.emptyList();
        }
        // An empty prefix matches every subcommand. "st" yields start, stop, status in SUBCOMMANDS
        // order.
        String prefix = args[0].toLowerCase(Locale.ROOT);
        List<String> matches = new ArrayList<>();
        for (String sub : SUBCOMMANDS) {
            if (sub.startsWith(prefix)) {
                matches.add(sub);
            }
        }
        return matches;
    }

    /**
     * Always ERROR, so succeeded() is false and operators are not notified.
     */
    private static Reply usage() {
        return new Reply(Reply.Tone.ERROR, "Usage: " + USAGE, false);
    }
}
