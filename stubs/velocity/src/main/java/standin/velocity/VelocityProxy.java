/*
 * Stand-in for a Velocity proxy (see ../shared/HOSTS.md): reads velocity-plugin.json, builds the
 * plug-in with Guice, calls its @Subscribe handlers, runs its scheduled tasks on the 50 ms ticks
 * and hands command lines to a registered SimpleCommand only when hasPermission says yes.
 */
package standin.velocity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.inject.Guice;
import com.velocitypowered.api.command.Command;
import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.command.CommandMeta;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.scheduler.ScheduledTask;
import com.velocitypowered.api.scheduler.Scheduler;

import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.format.NamedTextColor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import standin.ConsoleHost;
import standin.Tasks;

/**
 * Unlike a real proxy, this one runs only on calls from the console host. Commands and tab
 * completions come in as text lines from one of three fixed senders, and repeating tasks advance
 * only when tick() is called, not by clock time.
 */
public final class VelocityProxy implements ProxyServer, CommandManager, Scheduler, ConsoleHost {
	private final PrintStream out;
	public final Tasks tasks = new Tasks();
	private final Map<String, SimpleCommand> commands = new HashMap<>();
	private final Source console = new Source("console");
	private final Map<String, Source> sources = Map.of("console", console, "admin", new Source("admin"), "guest", new Source("guest"));
	private final Object plugin;

	public VelocityProxy(PrintStream out) throws Exception {
		this.out = out;
		JsonObject description;
		try (InputStreamReader in = new InputStreamReader(getClass().getClassLoader().getResourceAsStream("velocity-plugin.json"), StandardCharsets.UTF_8)) {
			description = JsonParser.parseReader(in).getAsJsonObject();
		}
		Logger logger = LoggerFactory.getLogger(description.get("id").getAsString());
		// Only ProxyServer and Logger are bound. Velocity also lets a plug-in inject its
		// PluginContainer and its @DataDirectory path, which cannot be injected here.
		plugin = Guice.createInjector(binder -> {
			binder.bind(ProxyServer.class).toInstance(this);
			binder.bind(Logger.class).toInstance(logger);
		}).getInstance(Class.forName(description.get("main").getAsString()));
		post(new ProxyInitializeEvent());
	}

	private void post(Object event) {
		for (Method method : plugin.getClass().getMethods()) {
			if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes()[0] == event.getClass()) {
				try {
					method.invoke(plugin, event);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/** The console (every permission) or a player (admin holds memoryleak.admin), each remembering the bars it shows. */
	private final class Source implements Player {
		private final String name;
		private final Set<BossBar> bars = new LinkedHashSet<>();

		Source(String name) {
			this.name = name;
		}

		@Override
		public boolean hasPermission(String permission) {
			return !name.equals("guest");
		}

		@Override
		public boolean isActive() {
			return true;
		}

		@Override
		public void sendMessage(Component message) {
			tell(name, String.valueOf(message.color()).toUpperCase(), ((TextComponent) message).content());
		}

		@Override
		public void showBossBar(BossBar bar) {
			bars.add(bar);
		}

		@Override
		public void hideBossBar(BossBar bar) {
			bars.remove(bar);
		}
	}

	private SimpleCommand.Invocation invocation(String sender, String[] words) {
		return new SimpleCommand.Invocation() {
			@Override
			public CommandSource source() {
				return sources.get(sender);
			}

			@Override
			public String alias() {
				return words[0];
			}

			@Override
			public String[] arguments() {
				return Arrays.copyOfRange(words, 1, words.length);
			}
		};
	}

	@Override
	public CommandMeta.Builder metaBuilder(String alias) {
		return new CommandMeta.Builder(alias);
	}

	@Override
	public void register(CommandMeta meta, Command command) {
		// Because of this cast, only a SimpleCommand can be registered here, while Velocity also
		// accepts BrigadierCommand and RawCommand.
		commands.put(meta.alias(), (SimpleCommand) command);
	}

	@Override
	public TaskBuilder buildTask(Object owner, Runnable task) {
		return new TaskBuilder() {
			private long period = 1;

			@Override
			public TaskBuilder repeat(Duration interval) {
				// The interval is rounded down to whole 50 ms ticks, so 120 ms becomes 2 ticks and
				// anything under 50 ms becomes 0, whereas Velocity keeps real time.
				period = interval.toMillis() / 50;
				return this;
			}

			@Override
			public ScheduledTask schedule() {
				return tasks.schedule(task, period, period)::cancel;
			}
		};
	}

	@Override
	public CommandManager getCommandManager() {
		return this;
	}

	@Override
	public Scheduler getScheduler() {
		return this;
	}

	@Override
	public CommandSource getConsoleCommandSource() {
		return console;
	}

	@Override
	public Collection<Player> getAllPlayers() {
		return List.of(sources.get("admin"), sources.get("guest"));
	}

	@Override
	public PrintStream out() {
		return out;
	}

	@Override
	public void tick() {
		tasks.tick();
	}

	@Override
	public void command(String sender, String line) {
		String[] words = line.trim().split(" +");
		SimpleCommand command = commands.get(words[0]);
		SimpleCommand.Invocation invocation = invocation(sender, words);
		if (command == null || !command.hasPermission(invocation)) {
			sources.get(sender).sendMessage(Component.text("This command does not exist.", NamedTextColor.RED));
		} else {
			command.execute(invocation);
		}
	}

	@Override
	public List<String> complete(String sender, String line) {
		String[] words = line.split(" ", -1);
		SimpleCommand command = commands.get(words[0]);
		SimpleCommand.Invocation invocation = invocation(sender, words);
		return command == null || words.length < 2 || !command.hasPermission(invocation) ? List.of() : command.suggest(invocation);
	}

	@Override
	public void bars() {
		for (Source source : sources.values()) {
			for (BossBar bar : source.bars) {
				bar(source.name, ((TextComponent) bar.name()).content(), bar.progress(), bar.color());
			}
		}
	}

	@Override
	public void shutdown() {
		post(new ProxyShutdownEvent());
	}

	public static void main(String[] args) throws Exception {
		new VelocityProxy(System.out).run(System.in);
	}
}
