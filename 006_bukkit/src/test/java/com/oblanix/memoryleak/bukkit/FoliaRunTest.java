/*
 * Checks that the plugin's repeating task goes on the global region scheduler and not on the
 * Bukkit scheduler, and that a 2 MB, 1-second leak driven from there completes in 20 ticks.
 */
package com.oblanix.memoryleak.bukkit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import standin.bukkit.CraftServer;

/** Runs only in the surefire execution that puts the Folia marker on the class path. */
class FoliaRunTest {
	@Test
	void theLeakTicksOnTheGlobalRegionScheduler() throws Exception {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		CraftServer server = new CraftServer(new PrintStream(output, true));
		// Construction alone must have registered exactly one task, on the global one.
		assertEquals(0, server.scheduler.size());
		assertEquals(1, server.globalRegionScheduler.size());
		server.line("as admin leak start 2 1");
		for (int i = 0; i < 20; i++) {
			server.tick();
		}
		server.line("leak status");
		assertEquals("""
				[admin] GREEN Started leaking 2 MB over 1 seconds
				[INFO] [MemoryLeak] Started leaking 2 MB over 1 seconds
				[console] GRAY No active leak. Total leaked: 2 MB
				""", output.toString().replace("\r", ""));
	}
}
