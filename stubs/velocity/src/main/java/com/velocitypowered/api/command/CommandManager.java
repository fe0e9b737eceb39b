/* Stand-in for Velocity's CommandManager. */
package com.velocitypowered.api.command;

public interface CommandManager {
	CommandMeta.Builder metaBuilder(String alias);

	void register(CommandMeta meta, Command command);
}
