/*
 * Runs the mod on the DedicatedServer from standin.intermediary and checks that the admin's
 * command, the guest's refusal, the boss bar and the leak's end appear in the output.
 */
package com.oblanix.memoryleak;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import standin.intermediary.DedicatedServer;

class MemoryLeakServerTest {
	@Test
	void intermediaryNamesRunTheCommandAndBar() throws Exception {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		DedicatedServer server = new DedicatedServer(new PrintStream(output, true));
		server.line("as admin leak start 8 2");
		server.line("as guest leak status");
		// 30 ticks of 40 put the bar at 6/8 MB; the ten after them end the leak, so the second
		// bars is silent.
		for (int i = 0; i < 30; i++) {
			server.tick();
		}
		server.line("bars");
		for (int i = 0; i < 10; i++) {
			server.tick();
		}
		server.line("bars");
		server.line("leak status");
		assertEquals("""
				[admin] GREEN Started leaking 8 MB over 2 seconds
				[console] GREEN Started leaking 8 MB over 2 seconds
				[guest] RED Unknown or incomplete command at: leak
				[bar] admin: Memory Leak: 6/8 MB (75.0%) 0.75 RED
				[console] GRAY No active leak. Total leaked: 8 MB
				""", output.toString().replace("\r", ""));
	}
}
