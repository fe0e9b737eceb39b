/* Stand-in for Minecraft's CommandSourceStack: who runs a command, and where its replies go. */
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.permissions.Permissions;

public class CommandSourceStack {
	private final String name;
	private final int level;
	private final MinecraftServer server;

	public CommandSourceStack(String name, int level, MinecraftServer server) {
		this.name = name;
		this.level = level;
		this.server = server;
	}

	public PermissionSet permissions() {
		return new PermissionSet(level);
	}

	public boolean hasPermission(int level) {
		return this.level >= level;
	}

	public MinecraftServer getServer() {
		return server;
	}

	/** Tells the source; a broadcast also reaches the other operators and the console. */
	public void sendSuccess(Supplier<Component> message, boolean broadcast) {
		server.sendMessage(name, message.get());
		if (broadcast) {
			for (ServerPlayer player : server.getPlayerList().getPlayers()) {
				if (!player.getScoreboardName().equals(name) && player.permissions().hasPermission(Permissions.COMMANDS_ADMIN)) {
					// Minecraft sends operators and the console the message wrapped as [source:
					// message] in gray italics, and heeds the feedback game rules; this stub
					// passes it unchanged.
					player.sendSystemMessage(message.get());
				}
			}
			if (!name.equals(MinecraftServer.CONSOLE)) {
				server.sendMessage(MinecraftServer.CONSOLE, message.get());
			}
		}
	}

	public void sendFailure(Component message) {
		server.sendMessage(name, message.withStyle(ChatFormatting.RED));
	}
}
