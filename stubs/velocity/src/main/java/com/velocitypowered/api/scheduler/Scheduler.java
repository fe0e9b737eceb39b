/* Stand-in for Velocity's Scheduler: repeating tasks built for a plug-in. */
package com.velocitypowered.api.scheduler;

import java.time.Duration;

public interface Scheduler {
	TaskBuilder buildTask(Object plugin, Runnable task);

	interface TaskBuilder {
		TaskBuilder repeat(Duration interval);

		ScheduledTask schedule();
	}
}
