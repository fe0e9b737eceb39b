/*
 * Stand-in for a Sponge server (see ../shared/HOSTS.md), on the real Sponge API: the API's static
 * calls reach a Game injected by Guice, and java.lang.reflect.Proxy answers its interfaces. Builders
 * and factories record what they are given; the host reads those records to run commands and tasks.
 */
package standin.sponge;

import com.google.gson.JsonParser;
import com.google.inject.Guice;

import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.simple.SimpleLogger;
import org.apache.logging.log4j.util.PropertiesUtil;
import org.spongepowered.api.Game;
import org.spongepowered.api.Server;
import org.spongepowered.api.Sponge;
import org.spongepowered.api.SystemSubject;
import org.spongepowered.api.command.CommandCause;
import org.spongepowered.api.command.CommandCompletion;
import org.spongepowered.api.command.CommandExecutor;
import org.spongepowered.api.command.exception.CommandException;
import org.spongepowered.api.command.parameter.CommandContext;
import org.spongepowered.api.command.parameter.managed.ValueCompleter;
import org.spongepowered.api.command.parameter.managed.ValueParameter;
import org.spongepowered.api.entity.living.player.server.ServerPlayer;
import org.spongepowered.api.event.Listener;
import org.spongepowered.api.event.lifecycle.RegisterCommandEvent;
import org.spongepowered.api.event.lifecycle.StartedEngineEvent;
import org.spongepowered.api.event.lifecycle.StoppingEngineEvent;
import org.spongepowered.api.registry.DefaultedRegistryReference;
import org.spongepowered.api.service.permission.Subject;
import org.spongepowered.api.scheduler.ScheduledTask;
import org.spongepowered.plugin.PluginContainer;

import standin.ConsoleHost;
import standin.Tasks;

public final class SpongeEngine implements ConsoleHost {
	private final PrintStream out;
	public final Tasks tasks = new Tasks();
	private final Map<String, Thing> commands = new HashMap<>();
	private final Map<String, Object> subjects = new HashMap<>();
	private final Object server = make(Server.class);
	private final Object plugin;

	/** What a proxy of the API was given or holds. */
	private final class Thing implements InvocationHandler {
		final Class<?> type;
		final Map<String, Object[]> calls;
		String name;
		String input;
		Runnable onCancel;
		final Set<BossBar> bars = new LinkedHashSet<>();

		Thing(Class<?> type, Map<String, Object[]> calls) {
			this.type = type;
			this.calls = calls;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			Class<?> returns = method.getReturnType();
			switch (method.getName()) {
				case "equals": return proxy == args[0];
				case "hashCode": return System.identityHashCode(proxy);
				case "toString": return type.getSimpleName() + (name == null ? "" : " " + name);
				case "systemSubject": return subjects.get("console");
				case "engine": return server;
				// The online players are a fixed list of admin and guest.
				case "onlinePlayers": return List.of(subjects.get("admin"), subjects.get("guest"));
				// Sponge checks the permission string against the subject's permissions; here the
				// string is ignored, and every subject but guest has every permission.
				case "hasPermission": return !"guest".equals(name);
				// Unlike Sponge, isOnline is fixed at true here.
				case "isOnline": return true;
				case "showBossBar": bars.add((BossBar) args[0]); return null;
				case "hideBossBar": bars.remove(args[0]); return null;
				// Sponge's cancel reports whether the task was cancelled; here it runs the stored
				// cancel action and then always gives false.
				case "cancel": onCancel.run(); return false;
				case "provide": return make((Class<?>) args[0]);
				default: break;
			}
			if (method.getName().equals("sendMessage")) {
				Component message = (Component) args[args.length - 1];
				tell(name, String.valueOf(message.color()).toUpperCase(), ((TextComponent) message).content());
				return null;
			} else if (proxy instanceof RegisterCommandEvent && method.getName().equals("register")) {
				commands.put((String) args[2], thing(args[1]));
				return null;
			} else if (proxy instanceof DefaultedRegistryReference && method.getName().equals("get")) {
				return make(ValueParameter.class);
			} else if (proxy instanceof CommandContext && method.getName().equals("one")) {
				return Optional.ofNullable(input);
			} else if (proxy instanceof CommandContext && method.getName().equals("cause")) {
				Object cause = make(CommandCause.class);
				thing(cause).name = name;
				return cause;
			} else if (proxy instanceof CommandCause && method.getName().equals("subject")) {
				return subjects.get(name);
			} else if (method.getName().equals("submit")) {
				Thing task = thing(args[0]);
				Object handle = make(ScheduledTask.class);
				Object action = task.calls.get("execute")[0];
				long interval = (Long) thing(task.calls.get("interval")[0]).calls.get("of")[0];
				// Any delay set on the Task builder is ignored: the first run waits one interval,
				// as each later run does.
				thing(handle).onCancel = tasks.schedule(() -> run(action, handle), interval, interval)::cancel;
				return handle;
			}
			calls.put(method.getName(), args);
			if (returns.isInstance(proxy)) {
				return proxy;
			} else if (method.getName().equals("build")) {
				return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {returns}, new Thing(returns, calls));
			} else if (returns.isInterface() && returns.getName().startsWith("org.spongepowered")) {
				Object made = make(returns);
				thing(made).calls.put(method.getName(), args);
				return made;
			}
			// Any method not handled above returns the proxy itself, a new proxy or a zero or
			// false default, rather than doing what Sponge's implementation does.
			return returns.isPrimitive() && returns != void.class ? Array.get(Array.newInstance(returns, 1), 0) : null;
		}
	}

	@SuppressWarnings("unchecked")
	private static void run(Object action, Object handle) {
		if (action instanceof Runnable runnable) {
			runnable.run();
		} else {
			((Consumer<Object>) action).accept(handle);
		}
	}

	private Object make(Class<?> type) {
		return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {type}, new Thing(type, new HashMap<>()));
	}

	private Thing thing(Object proxy) {
		return (Thing) Proxy.getInvocationHandler(proxy);
	}

	public SpongeEngine(PrintStream out) throws Exception {
		this.out = out;
		for (String name : SENDERS) {
			thing(subjects.computeIfAbsent(name, n -> make(n.equals("console") ? SystemSubject.class : ServerPlayer.class))).name = name;
		}
		String entrypoint;
		try (InputStreamReader in = new InputStreamReader(getClass().getClassLoader().getResourceAsStream("META-INF/sponge_plugins.json"), StandardCharsets.UTF_8)) {
			entrypoint = JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("plugins").get(0).getAsJsonObject().get("entrypoint").getAsString();
		}
		Logger logger = new SimpleLogger("memoryleak", Level.INFO, true, false, false, false, null, null, PropertiesUtil.getProperties(), out);
		plugin = Guice.createInjector(binder -> {
			binder.bind(Game.class).toInstance((Game) make(Game.class));
			binder.requestStaticInjection(Sponge.class);
			binder.bind(PluginContainer.class).toInstance((PluginContainer) make(PluginContainer.class));
			binder.bind(Logger.class).toInstance(logger);
		}).getInstance(Class.forName(entrypoint));
		post(RegisterCommandEvent.class);
		post(StartedEngineEvent.class);
	}

	/** Calls the plug-in's @Listener methods that take this kind of event. */
	private void post(Class<?> event) throws ReflectiveOperationException {
		for (Method method : plugin.getClass().getMethods()) {
			// Only public methods whose first parameter is exactly this event class are called,
			// without the listener order and parameter filters that Sponge offers.
			if (method.isAnnotationPresent(Listener.class) && method.getParameterTypes()[0] == event) {
				method.invoke(plugin, make(event));
			}
		}
	}

	/** The command's parameter, and a context for the sender with the rest of the line; null without permission. */
	private Object[] parse(String sender, String line) {
		// The first word names the command and the rest of the line goes whole to its one
		// parameter, unlike Sponge's Brigadier-based parsing of each parameter.
		String[] words = line.split(" ", 2);
		Thing command = commands.get(words[0]);
		if (command == null || !((Subject) subjects.get(sender)).hasPermission((String) command.calls.get("permission")[0])) {
			return null;
		}
		Object context = make(CommandContext.class);
		thing(context).name = sender;
		thing(context).input = words.length > 1 && !words[1].isBlank() ? words[1] : null;
		return new Object[] {command, thing(command.calls.get("addParameter")[0]), context};
	}

	@Override
	public void command(String sender, String line) {
		Object[] parsed = parse(sender, line);
		if (parsed == null) {
			tell(sender, "RED", "You do not have permission to use this command, or it does not exist.");
			return;
		}
		try {
			Object result = ((CommandExecutor) ((Thing) parsed[0]).calls.get("executor")[0]).execute((CommandContext) parsed[2]);
			Object[] error = thing(result).calls.get("error");
			if (error != null) {
				tell(sender, "RED", ((TextComponent) error[0]).content());
			}
		} catch (CommandException e) {
			tell(sender, "RED", e.getMessage());
		}
	}

	@Override
	public List<String> complete(String sender, String line) {
		Object[] parsed = parse(sender, line);
		List<String> names = new ArrayList<>();
		if (parsed != null) {
			ValueCompleter completer = (ValueCompleter) ((Thing) parsed[1]).calls.get("completer")[0];
			String input = thing(parsed[2]).input;
			for (CommandCompletion completion : completer.complete((CommandContext) parsed[2], input == null ? "" : input)) {
				names.add((String) thing(completion).calls.get("completion")[0]);
			}
		}
		return names;
	}

	@Override
	public void bars() {
		for (String name : SENDERS) {
			for (BossBar bar : thing(subjects.get(name)).bars) {
				bar(name, ((TextComponent) bar.name()).content(), bar.progress(), bar.color());
			}
		}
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
	public void shutdown() {
		try {
			post(StoppingEngineEvent.class);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws Exception {
		new SpongeEngine(System.out).run(System.in);
	}
}
