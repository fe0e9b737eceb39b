/*
 * Drives a DedicatedServer by console lines and ticks and compares its captured output, one line
 * per message tagged with recipient and colour. One admin leak is started, ticked to its end and
 * cleared, and the replies and the admin's boss bar are checked at each step.
 */
package com.oblanix.memoryleak;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import standin.minecraft.DedicatedServer;

class MemoryLeakServerTest {
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();

	/**
	 * Resets the shared buffer first, so the result holds only what these lines printed; carriage
	 * returns are dropped so the text blocks match on any platform.
	 */
	private String run(DedicatedServer server, String... lines) {
		output.reset();
		for (String line : lines) {
			server.line(line);
		}
		return output.toString().replace("\r", "");
	}

	@Test
	void leakCommandsDriveTheAdminBossBar() throws Exception {
		DedicatedServer server = new DedicatedServer(new PrintStream(output, true));
		assertEquals("""
				[admin] GREEN Started leaking 8 MB over 2 seconds
				[admin] RED A leak is already in progress. Stop it first.
				[guest] RED Unknown or incomplete command at: leak
				[console] RED Integer must not be less than 1, found 0
				""", run(server, "as admin leak start 8 2", "as admin leak start 8 2", "as guest leak status", "leak start 0 5")
				.replace("[console] GREEN Started leaking 8 MB over 2 seconds\n", ""));
		// 14 of the 40 ticks in a 2-second leak give 0.35: 8 MB × 0.35 = 2.8, shown as 2 MB, and
		// (40 − 14) / 20 = 1.3 seconds remain.
		for (int i = 0; i < 14; i++) {
			server.tick();
		}
		assertEquals("""
				[bar] admin: Memory Leak: 2/8 MB (35.0%) 0.35 YELLOW
				[console] YELLOW Leak in progress: 2/8 MB (35.0%) - 1.3 seconds remaining
				""", run(server, "bars", "leak status"));
		// 26 more ticks reach tick 40, which ends the leak, so bars prints nothing.
		for (int i = 0; i < 26; i++) {
			server.tick();
		}
		assertEquals("[console] GRAY No active leak. Total leaked: 8 MB\n", run(server, "bars", "leak status"));
		assertEquals("""
				[console] GREEN Cleared all leaked memory
				[admin] GREEN Cleared all leaked memory
				[console] GRAY No active leak. Total leaked: 0 MB
				""", run(server, "leak clear", "leak status"));
	}
}
