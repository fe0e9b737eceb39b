/* Stand-in for Minecraft's MinecraftServer under its intermediary names (its class name is kept). */
package net.minecraft.server;

import net.minecraft.class_2561;
import net.minecraft.class_3004;
import net.minecraft.class_3324;

public abstract class MinecraftServer {
	public static final String CONSOLE = "console";
	private final class_3004 customBossEvents = new class_3004();
	private final class_3324 playerList = new class_3324();

	/** getCustomBossEvents */
	public class_3004 method_3837() {
		return customBossEvents;
	}

	/** getPlayerList */
	public class_3324 method_3760() {
		return playerList;
	}

	/** Shows a message to the console or to the player of that name. */
	public abstract void sendMessage(String receiver, class_2561 message);
}
