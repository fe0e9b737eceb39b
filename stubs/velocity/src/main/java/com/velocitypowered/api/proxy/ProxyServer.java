/* Stand-in for Velocity's ProxyServer. */
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.scheduler.Scheduler;

import java.util.Collection;

/**
 * Declares only four of Velocity's many ProxyServer methods.
 */
public interface ProxyServer {
	CommandManager getCommandManager();

	Scheduler getScheduler();

	CommandSource getConsoleCommandSource();

	Collection<Player> getAllPlayers();
}
