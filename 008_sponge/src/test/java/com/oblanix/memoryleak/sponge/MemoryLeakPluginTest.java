/*
 * Drives the plugin through a SpongeEngine: an admin start and a console start, a bare leak,
 * completion, a guest refusal, the admin's bar mid-leak, and shutdown, which must leave no task
 * and 0 MB.
 */
package com.oblanix.memoryleak.sponge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import standin.sponge.SpongeEngine;

class MemoryLeakPluginTest {
	@Test
	void commandsCompletionTicksAndBarThroughTheEngine() throws Exception {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		SpongeEngine engine = new SpongeEngine(new PrintStream(output, true));
		// A bare "leak" with no subcommand gets the usage line.
		for (String line : new String[] {"as admin leak start 8 2", "leak start 1 1", "leak", "tab leak st", "as guest leak status"}) {
			engine.line(line);
		}
		for (int i = 0; i < 20; i++) {
			engine.tick();
		}
		engine.line("bars");
		// 20 + 21 = 41 ticks pass the 2-second leak's 40, so the second bars prints nothing.
		for (int i = 0; i < 21; i++) {
			engine.tick();
		}
		engine.line("bars");
		engine.line("leak status");
		engine.shutdown();
		assertEquals(0, engine.tasks.size());
		engine.line("leak status");
		assertEquals("""
				[admin] GREEN Started leaking 8 MB over 2 seconds
				INFO memoryleak Started leaking 8 MB over 2 seconds
				[console] RED A leak is already in progress. Stop it first.
				[console] RED Usage: /leak <start <MB> <seconds>|stop|clear|status>
				[tab] start stop status
				[guest] RED You do not have permission to use this command, or it does not exist.
				[bar] admin: Memory Leak: 4/8 MB (50.0%) 0.50 YELLOW
				[console] GRAY No active leak. Total leaked: 8 MB
				[console] GRAY No active leak. Total leaked: 0 MB
				""", output.toString().replace("\r", ""));
	}
}
