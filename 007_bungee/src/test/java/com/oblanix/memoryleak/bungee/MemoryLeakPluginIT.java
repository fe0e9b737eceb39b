/*
 * Loads the plugin jar from target/plugins into a BungeeProxy, runs commands, completion and a
 * permission refusal, ticks a 2-second leak to its end, and checks the output before and after
 * shutdown.
 */
package com.oblanix.memoryleak.bungee;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import standin.bungee.BungeeProxy;

class MemoryLeakPluginIT {
	@Test
	void pluginManagerLoadsTheJarAndTheCommandRuns() {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		BungeeProxy proxy = new BungeeProxy(new PrintStream(output, true), new File("target/plugins"));
		// Drops whatever the proxy printed while loading, so only command output is compared.
		output.reset();
		for (String line : new String[] {"as admin leak start 8 2", "leak start 1 1", "leak start 5", "tab leak st", "as guest leak status"}) {
			proxy.line(line);
		}
		for (int i = 0; i < 40; i++) {
			proxy.tick();
		}
		proxy.line("leak status");
		proxy.shutdown();
		// Shutdown must leave no scheduled task, and status then reads 0 MB.
		assertEquals(0, proxy.tasks.size());
		proxy.line("leak status");
		assertEquals("""
				[admin] GREEN Started leaking 8 MB over 2 seconds
				[INFO] [MemoryLeak] Started leaking 8 MB over 2 seconds
				[console] RED A leak is already in progress. Stop it first.
				[console] RED Usage: /leak <start <MB> <seconds>|stop|clear|status>
				[tab] start stop status
				[guest] RED You do not have permission to execute this command!
				[console] GRAY No active leak. Total leaked: 8 MB
				[console] GRAY No active leak. Total leaked: 0 MB
				""", output.toString().replace("\r", ""));
	}
}
