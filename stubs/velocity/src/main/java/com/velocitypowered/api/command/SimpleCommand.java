/* Stand-in for Velocity's SimpleCommand: a command given its arguments as words. */
package com.velocitypowered.api.command;

import java.util.List;

public interface SimpleCommand extends Command {
	void execute(Invocation invocation);

	default List<String> suggest(Invocation invocation) {
		return List.of();
	}

	default boolean hasPermission(Invocation invocation) {
		return true;
	}

	interface Invocation {
		CommandSource source();

		String alias();

		String[] arguments();
	}
}
