/* Stand-in for Minecraft's CommandSourceStack under its intermediary names. */
package net.minecraft;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
	private final String name;
	private final int level;
	private final MinecraftServer server;

	/**
	 * The real constructor also takes position, entity and more; here only name, permission level
	 * and server.
	 */
	public class_2168(String name, int level, MinecraftServer server) {
		this.name = name;
		this.level = level;
		this.server = server;
	}

	/** permissions */
	public class_12099 method_75037() {
		return new class_12099(level);
	}

	/** sendSuccess: a broadcast also reaches the other operators and the console. */
	public void method_9226(Supplier<class_2561> message, boolean broadcast) {
		server.sendMessage(name, message.get());
		if (broadcast) {
			for (class_3222 player : server.method_3760().method_14571()) {
				if (!player.name().equals(name) && player.method_75004().hasPermission(class_12099.field_63211)) {
					server.sendMessage(player.name(), message.get());
				}
			}
			if (!name.equals(MinecraftServer.CONSOLE)) {
				server.sendMessage(MinecraftServer.CONSOLE, message.get());
			}
		}
	}

	/** sendFailure */
	public void method_9213(class_2561 message) {
		server.sendMessage(name, message.method_27692(class_124.field_1061));
	}
}
