/*
 * Boots a DedicatedServer with System.out captured so the mod's startup message can be checked. It
 * then drives leak commands from the console, an admin and a guest through ticks, comparing
 * replies and the admin's boss bar. The test walks one full leak, then a second leak, then stop
 * and clear.
 */
package com.oblanix.memoryleak;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import standin.minecraft.DedicatedServer;

class MemoryLeakServerTest {
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();

	private String run(DedicatedServer server, String... lines) {
		output.reset();
		for (String line : lines) {
			server.line(line);
		}
		return output.toString().replace("\r", "");
	}

	private static void ticks(DedicatedServer server, int count) {
		for (int i = 0; i < count; i++) {
			server.tick();
		}
	}

	@Test
	void leakCommandsAndItsOwnBossBar() throws Exception {
		// System.out is swapped only while constructing and is restored in finally, so a failure
		// cannot leave later tests writing into this buffer.
		PrintStream console = System.out;
		System.setOut(new PrintStream(output, true));
		DedicatedServer server;
		try {
			server = new DedicatedServer(new PrintStream(output, true));
		} finally {
			System.setOut(console);
		}
		assertTrue(output.toString().contains("MemoryLeak initialized"));
		assertEquals("""
				[console] RED Megabytes must be greater than 0.
				[admin] GREEN Started leaking 8 MB over 2 seconds
				[console] GREEN Started leaking 8 MB over 2 seconds
				[bar] admin: Memory Leak: 0/8 MB (0.0%) 0.00 GREEN
				[guest] RED Unknown or incomplete command at: leak
				[console] RED A leak is already in progress. Stop it first.
				""", run(server, "leak start 0 5", "as admin leak start 8 2", "bars", "as guest leak status", "leak start 1 1"));
		// After nine ticks the bar still shows 0/8; the tenth brings it to 2/8 MB at 0.25.
		ticks(server, 9);
		assertEquals("[bar] admin: Memory Leak: 0/8 MB (0.0%) 0.00 GREEN\n", run(server, "bars"));
		ticks(server, 1);
		assertEquals("[bar] admin: Memory Leak: 2/8 MB (25.0%) 0.25 GREEN\n", run(server, "bars"));
		ticks(server, 30);
		assertEquals("[console] GRAY No active leak. Total leaked: 8 MB\n", run(server, "bars", "leak status"));
		// The second leak's status counts from 0 of 4 MB; ten of its 20 ticks leave 2 MB, which
		// stop keeps and clear frees.
		assertEquals("""
				[console] GREEN Started leaking 4 MB over 1 seconds
				[admin] GREEN Started leaking 4 MB over 1 seconds
				[console] YELLOW Leak in progress: 0/4 MB (0.0%) - 1.0 seconds remaining
				""", run(server, "leak start 4 1", "leak status"));
		ticks(server, 10);
		assertEquals("""
				[console] YELLOW Stopped memory leak
				[admin] YELLOW Stopped memory leak
				[console] GRAY No active leak. Total leaked: 2 MB
				[console] GREEN Cleared all leaked memory
				[admin] GREEN Cleared all leaked memory
				[console] GRAY No active leak. Total leaked: 0 MB
				""", run(server, "leak stop", "bars", "leak status", "leak clear", "leak status"));
	}
}
