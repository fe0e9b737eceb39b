/*
 * Tests LeakCommands.execute, which turns a line split into words into a Reply with tone, text and
 * an admin-notify flag. Each test's steps share one LeakManager, so earlier steps set the state
 * later ones see. Prefix completion of the first word is also covered.
 */
package com.oblanix.memoryleak.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class LeakCommandsTest {
	private final LeakManager manager = new LeakManager();

	/**
	 * An empty line becomes zero words rather than the one empty string that split returns, so
	 * that case reaches execute with no arguments.
	 */
	private Reply run(String line) {
		return LeakCommands.execute(manager, line.isEmpty() ? new String[0] : line.split(" "));
	}

	private static void assertReply(Reply.Tone tone, String text, boolean notify, Reply reply) {
		assertEquals(tone, reply.tone());
		assertEquals(text, reply.text());
		assertEquals(notify, reply.notifyAdmins());
	}

	@Test
	void routesEachSubcommand() {
		// Upper-case START is routed like start.
		assertReply(Reply.Tone.SUCCESS, "Started leaking 2 MB over 1 seconds", true, run("START 2 1"));
		manager.tick();
		manager.tick();
		// Two ticks of a 20-tick leak: 2/20 = 10%, 0.2 MB floors to 0, and 18 ticks remain, shown
		// as 0.9 seconds.
		assertReply(Reply.Tone.WARNING, "Leak in progress: 0/2 MB (10.0%) - 0.9 seconds remaining", false, run("status"));
		assertReply(Reply.Tone.ERROR, "A leak is already in progress. Stop it first.", false, run("start 2 1"));
		assertReply(Reply.Tone.WARNING, "Stopped memory leak", true, run("stop"));
		// Stop still succeeds when no leak is running.
		assertTrue(run("stop").succeeded());
		assertReply(Reply.Tone.INFO, "No active leak. Total leaked: 0 MB", false, run("status"));
		assertReply(Reply.Tone.SUCCESS, "Cleared all leaked memory", true, run("clear"));
		assertReply(Reply.Tone.ERROR, "Megabytes must be between 1 and 10000.", false, run("start 0 5"));
	}

	@Test
	void malformedLinesGetTheUsage() {
		// The lines are: empty, missing seconds, a non-number, a value past int range, an extra
		// word and an unknown subcommand; none may start a leak.
		for (String line : List.of("", "start 5", "start five 5", "start 5 99999999999", "status now", "frob")) {
			Reply reply = run(line);
			assertReply(Reply.Tone.ERROR, "Usage: " + LeakCommands.USAGE, false, reply);
			assertFalse(reply.succeeded());
		}
		assertFalse(manager.status().leaking());
	}

	@Test
	void completesTheFirstWordByPrefix() {
		// 'St' matches three entries regardless of case, in SUBCOMMANDS order; after the first
		// word nothing is offered.
		assertEquals(List.of("start", "stop", "status"), LeakCommands.complete(new String[] {"St"}));
		assertEquals(LeakCommands.SUBCOMMANDS, LeakCommands.complete(new String[] {""}));
		assertEquals(List.of(), LeakCommands.complete(new String[] {"start", ""}));
	}
}
