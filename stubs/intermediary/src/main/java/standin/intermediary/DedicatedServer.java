/*
 * Stand-in for a Minecraft dedicated server with Fabric, under intermediary names (see
 * ../shared/HOSTS.md): loads the mod from fabric.mod.json, fires command registration and the
 * end-of-tick event, and runs the console with the admin and guest players.
 */
package standin.intermediary;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3002;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import standin.ConsoleHost;

public final class DedicatedServer extends MinecraftServer implements ConsoleHost {
	private final PrintStream out;
	private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
	private final Map<String, class_2168> sources = new HashMap<>();

	public DedicatedServer(PrintStream out) throws Exception {
		this.out = out;
		sources.put(CONSOLE, new class_2168(CONSOLE, 4, this));
		method_3760().method_14571().add(new class_3222("admin", 4));
		method_3760().method_14571().add(new class_3222("guest", 0));
		for (class_3222 player : method_3760().method_14571()) {
			sources.put(player.name(), new class_2168(player.name(), player.level(), this));
		}
		((ModInitializer) ConsoleHost.fabricEntrypoint()).onInitialize();
		// A real Fabric server hands listeners a command registry access object; this one passes
		// null for it.
		CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, "dedicated");
	}

	@Override
	public PrintStream out() {
		return out;
	}

	@Override
	public void sendMessage(String receiver, class_2561 message) {
		tell(receiver, message.style(), message.text());
	}

	@Override
	public void tick() {
		ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
	}

	@Override
	public void command(String sender, String line) {
		try {
			dispatcher.execute(line, sources.get(sender));
		} catch (CommandSyntaxException e) {
			sources.get(sender).method_9213(class_2561.method_43470(e.getMessage()));
		}
	}

	@Override
	public void bars() {
		for (class_3002 bar : method_3837().events()) {
			for (class_3222 player : bar.players()) {
				bar(player.name(), bar.name().text(), bar.progress(), bar.color());
			}
		}
	}

	@Override
	public void shutdown() {
		out.println("Stopping the server");
	}

	public static void main(String[] args) throws Exception {
		new DedicatedServer(System.out).run(System.in);
	}
}
