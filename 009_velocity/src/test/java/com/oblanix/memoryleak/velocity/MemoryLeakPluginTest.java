/*
 * Drives the plugin through a VelocityProxy built on a captured System.out, where its log line
 * also lands. Checks commands, completion, a guest refusal, the admin's bar and shutdown.
 */
package com.oblanix.memoryleak.velocity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import standin.velocity.VelocityProxy;

class MemoryLeakPluginTest {
	@Test
	void commandsCompletionAndBarThroughTheProxy() throws Exception {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(output, true));
		try {
			VelocityProxy proxy = new VelocityProxy(System.out);
			// The non-number "x" for megabytes gets the usage line, not a parse error.
			for (String line : new String[] {"as admin leak start 8 2", "leak start 1 1", "leak start x 1", "tab leak st", "as guest leak status"}) {
				proxy.line(line);
			}
			for (int i = 0; i < 20; i++) {
				proxy.tick();
			}
			proxy.line("bars");
			for (int i = 0; i < 21; i++) {
				proxy.tick();
			}
			proxy.line("bars");
			// Status is run as admin here, so its reply is tagged [admin].
			proxy.line("as admin leak status");
			proxy.shutdown();
			assertEquals(0, proxy.tasks.size());
			proxy.line("leak status");
		} finally {
			System.setOut(console);
		}
		// The "[main] " tag on the log lines is removed before comparing.
		assertEquals("""
				[admin] GREEN Started leaking 8 MB over 2 seconds
				INFO memoryleak - Started leaking 8 MB over 2 seconds
				[console] RED A leak is already in progress. Stop it first.
				[console] RED Usage: /leak <start <MB> <seconds>|stop|clear|status>
				[tab] start stop status
				[guest] RED This command does not exist.
				[bar] admin: Memory Leak: 4/8 MB (50.0%) 0.50 YELLOW
				[admin] GRAY No active leak. Total leaked: 8 MB
				[console] GRAY No active leak. Total leaked: 0 MB
				""", output.toString().replace("\r", "").replace("[main] ", ""));
	}
}
