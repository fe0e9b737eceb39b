/*
 * Stand-in for a Minecraft dedicated server with Fabric or NeoForge (see ../shared/HOSTS.md): loads
 * the mod on the class path from its descriptor, fires command registration on its dispatcher and
 * the end-of-tick event each tick, and runs the console with the admin and guest players.
 */
package standin.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.bossevents.CustomBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import standin.ConsoleHost;

public final class DedicatedServer extends MinecraftServer implements ConsoleHost {
	private final PrintStream out;
	private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
	private final Map<String, CommandSourceStack> sources = new HashMap<>();

	public DedicatedServer(PrintStream out) throws Exception {
		this.out = out;
		sources.put(CONSOLE, new CommandSourceStack(CONSOLE, 4, this));
		for (ServerPlayer player : List.of(new ServerPlayer(this, "admin", 4), new ServerPlayer(this, "guest", 0))) {
			getPlayerList().getPlayers().add(player);
			sources.put(player.getScoreboardName(), player.createCommandSourceStack());
		}
		Object fabricMod = ConsoleHost.fabricEntrypoint();
		if (fabricMod != null) {
			((ModInitializer) fabricMod).onInitialize();
		} else {
			constructNeoForgeMod();
		}
		// Real Fabric passes a command build context where this passes null.
		CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, Commands.CommandSelection.DEDICATED);
		NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
	}

	/** Constructs the @Mod class whose id META-INF/neoforge.mods.toml names, found in the same mod file. */
	private static void constructNeoForgeMod() throws Exception {
		URL descriptor = DedicatedServer.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
		if (descriptor == null) {
			throw new IllegalStateException("No fabric.mod.json or META-INF/neoforge.mods.toml on the class path");
		}
		String toml;
		try (InputStream in = descriptor.openStream()) {
			toml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Only the first modId in the file is read, whereas NeoForge loads each [[mods]] entry.
		Matcher modId = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(toml);
		if (!modId.find()) {
			throw new IllegalStateException("neoforge.mods.toml names no modId");
		}
		URI uri = descriptor.toURI();
		Path file = uri.getScheme().equals("jar") ? FileSystems.newFileSystem(uri, Map.of()).provider().getPath(uri) : Path.of(uri);
		Path root = file.getParent().getParent();
		try (Stream<Path> classes = Files.walk(root)) {
			for (Path path : classes.filter(p -> p.toString().endsWith(".class")).toList()) {
				String name = root.relativize(path).toString().replace(path.getFileSystem().getSeparator(), ".").replaceAll("\\.class$", "");
				Class<?> type = Class.forName(name, false, DedicatedServer.class.getClassLoader());
				Mod mod = type.getAnnotation(Mod.class);
				if (mod != null && mod.value().equals(modId.group(1))) {
					// Only a public no-argument constructor is used; NeoForge can also hand a @Mod
					// constructor its mod event bus, mod container and Dist.
					type.getConstructor().newInstance();
					return;
				}
			}
		}
		throw new IllegalStateException("No @Mod class for mod id " + modId.group(1));
	}

	@Override
	public PrintStream out() {
		return out;
	}

	@Override
	public void sendMessage(String receiver, Component message) {
		tell(receiver, message.getStyle(), message.getString());
	}

	@Override
	public void tick() {
		ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
		NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
	}

	@Override
	public void command(String sender, String line) {
		CommandSourceStack source = sources.get(sender);
		try {
			dispatcher.execute(line, source);
		} catch (CommandSyntaxException e) {
			source.sendFailure(Component.literal(e.getMessage()));
		}
	}

	@Override
	public void bars() {
		for (CustomBossEvent bar : getCustomBossEvents().getEvents()) {
			for (ServerPlayer player : bar.getPlayers()) {
				if (bar.isVisible()) {
					bar(player.getScoreboardName(), bar.getName().getString(), bar.getProgress(), bar.getColor());
				}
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
