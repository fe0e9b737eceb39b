/*
 * Drives the Bukkit plugin through a CraftServer: commands from the console and players, tab
 * completion, a permission refusal, the admin's boss bar and shutdown, checking the combined
 * output.
 */
package com.oblanix.memoryleak.bukkit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import standin.bukkit.CraftServer;

class MemoryLeakPluginTest {
	@Test
	void commandsCompletionAndBarThroughTheServer() throws Exception {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		CraftServer server = new CraftServer(new PrintStream(output, true));
		// The console's valid start runs first, so the admin's start hits a running leak; "leak
		// start 5" gets the usage line.
		for (String line : new String[] {"leak start 0 5", "leak start 8 2", "as admin leak start 8 2", "leak start 5", "tab leak st", "as guest leak status"}) {
			server.line(line);
		}
		// 20 of 40 ticks give half of 8 MB, shown in yellow.
		for (int i = 0; i < 20; i++) {
			server.tick();
		}
		server.line("bars");
		for (int i = 0; i < 20; i++) {
			server.tick();
		}
		server.line("bars");
		server.line("leak status");
		// Status then reads 0 MB, while the scheduler still lists one task.
		server.shutdown();
		server.line("leak status");
		assertEquals("""
				[console] RED Megabytes must be between 1 and 10000.
				[console] GREEN Started leaking 8 MB over 2 seconds
				[admin] RED A leak is already in progress. Stop it first.
				[console] RED Usage: /leak <start <MB> <seconds>|stop|clear|status>
				[tab] start stop status
				[guest] RED You do not have permission to perform this command.
				[bar] admin: Memory Leak: 4/8 MB (50.0%) 0.50 YELLOW
				[console] GRAY No active leak. Total leaked: 8 MB
				[console] GRAY No active leak. Total leaked: 0 MB
				""", output.toString().replace("\r", ""));
		assertEquals(1, server.scheduler.size());
	}
}
