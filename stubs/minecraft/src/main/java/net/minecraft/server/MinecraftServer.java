/* Stand-in for Minecraft's MinecraftServer: its boss bars, players and console. */
package net.minecraft.server;

import net.minecraft.network.chat.Component;
import net.minecraft.server.bossevents.CustomBossEvents;
import net.minecraft.server.players.PlayerList;

public abstract class MinecraftServer {
	public static final String CONSOLE = "console";
	private final CustomBossEvents customBossEvents = new CustomBossEvents();
	private final PlayerList playerList = new PlayerList();

	public CustomBossEvents getCustomBossEvents() {
		return customBossEvents;
	}

	public PlayerList getPlayerList() {
		return playerList;
	}

	/** Shows a message to the console or to the player of that name. */
	public abstract void sendMessage(String receiver, Component message);
}
