/*
 * Stand-in: the repeating tasks of a host's scheduler, run on its ticks until cancelled.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

public final class Tasks {
	private final List<Task> tasks = new ArrayList<>();

	public final class Task {
		private final Runnable action;
		private final long period;
		private long due;

		private Task(Runnable action, long delay, long period) {
			this.action = action;
			this.due = Math.max(1, delay);
			this.period = Math.max(1, period);
		}

		public void cancel() {
			tasks.remove(this);
		}
	}

	/** Schedules an action after {@code delay} ticks, then every {@code period} ticks. */
	public Task schedule(Runnable action, long delay, long period) {
		Task task = new Task(action, delay, period);
		tasks.add(task);
		return task;
	}

	/** Runs the tasks that are due on this tick. */
	public void tick() {
		for (Task task : List.copyOf(tasks)) {
			if (--task.due <= 0 && tasks.contains(task)) {
				task.due = task.period;
				task.action.run();
			}
		}
	}

	public int size() {
		return tasks.size();
	}
}
