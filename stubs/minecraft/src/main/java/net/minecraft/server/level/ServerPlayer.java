/* Stand-in for Minecraft's ServerPlayer: a named player with a permission level. */
package net.minecraft.server.level;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.PermissionSet;

public class ServerPlayer {
	private final MinecraftServer server;
	private final String name;
	private final int level;

	public ServerPlayer(MinecraftServer server, String name, int level) {
		this.server = server;
		this.name = name;
		this.level = level;
	}

	public String getScoreboardName() {
		return name;
	}

	public PermissionSet permissions() {
		return new PermissionSet(level);
	}

	public CommandSourceStack createCommandSourceStack() {
		return new CommandSourceStack(name, level, server);
	}

	/**
	 * Passed to the server's sendMessage by name; Minecraft sends it down the player's connection.
	 */
	public void sendSystemMessage(Component message) {
		server.sendMessage(name, message);
	}
}
