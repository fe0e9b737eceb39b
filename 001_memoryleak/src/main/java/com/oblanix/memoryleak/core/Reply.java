/*
 * Carries one command outcome: a tone, the message text and whether other operators should hear of
 * it. Success is derived from the tone rather than stored, so the ERROR tone alone marks failure.
 */
package com.oblanix.memoryleak.core;

/**
 * The outcome of a {@code /leak} subcommand: a styled line plus whether operators must
 * be notified. Pure data with no Minecraft types.
 */
public final class Reply {

    public enum Tone {
        SUCCESS, WARNING, INFO, ERROR
    }

    private final Tone tone;
    private final String text;
    private final boolean notifyAdmins;

    /**
     * Package-private, so only core code builds replies.
     */
    Reply(Tone tone, String text, boolean notifyAdmins) {
        this.tone = tone;
        this.text = text;
        this.notifyAdmins = notifyAdmins;
    }

    public Tone tone() {
        return tone;
    }

    public String text() {
        return text;
    }

    /**
     * Whether operators should be notified of this action. {@code true} for actions that
     * change the leak's state (start/stop/clear); {@code false} for read-only status and errors.
     */
    public boolean notifyAdmins() {
        return notifyAdmins;
    }

    /** Whether the command succeeded (anything that isn't an error). */
    public boolean succeeded() {
        // WARNING and INFO count as success, which is why the stop and status replies return 1.
        return tone != Tone.ERROR;
    }
}
