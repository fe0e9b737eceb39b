/*
 * Stand-in for a BungeeCord proxy (see ../shared/HOSTS.md): the real PluginManager detects, loads
 * and enables the plug-in jars of a folder, and dispatches console lines; the proxy supplies the
 * scheduler, console, players, logger and no-permission message. Members nothing calls throw.
 */
package standin.bungee;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;

import standin.ConsoleHost;
import standin.Tasks;

public final class BungeeProxy extends ProxyServer implements ConsoleHost {
	private final PrintStream out;
	private final Logger logger = Logger.getLogger("BungeeCord");
	public final Tasks tasks = new Tasks();
	private final PluginManager pluginManager;
	private final Sender console = new Sender("console", null);
	private final Map<String, Sender> senders = Map.of("console", console,
			"admin", new Sender("admin", Set.of("memoryleak.admin")), "guest", new Sender("guest", Set.of()));

	public BungeeProxy(PrintStream out, File pluginsFolder) {
		this.out = out;
		logger.setUseParentHandlers(false);
		logger.addHandler(ConsoleHost.logTo(out, ""));
		ProxyServer.setInstance(this);
		pluginManager = new PluginManager(this);
		pluginManager.detectPlugins(pluginsFolder);
		pluginManager.loadPlugins();
		pluginManager.enablePlugins();
	}

	/** A console or player sender; the console (null permissions) holds every permission. */
	private final class Sender implements CommandSender {
		private final String name;
		private final Set<String> permissions;

		Sender(String name, Set<String> permissions) {
			this.name = name;
			this.permissions = permissions;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public void sendMessage(String message) {
			ChatColor color = message.startsWith("\u00a7") ? ChatColor.getByChar(message.charAt(1)) : null;
			tell(name, (color == null ? ChatColor.WHITE : color).getName().toUpperCase(), color == null ? message : message.substring(2));
		}

		@Override
		public void sendMessages(String... messages) {
			for (String message : messages) {
				sendMessage(message);
			}
		}

		@Override
		public void sendMessage(BaseComponent... message) {
			for (BaseComponent component : message) {
				sendMessage(component);
			}
		}

		@Override
		public void sendMessage(BaseComponent message) {
			tell(name, message.getColor().getName().toUpperCase(), message.toPlainText());
		}

		@Override
		public Collection<String> getGroups() {
			return List.of();
		}

		@Override
		public void addGroups(String... groups) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void removeGroups(String... groups) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean hasPermission(String permission) {
			// The console's null set grants everything, as BungeeCord's console does; a player
			// holds only the names in its fixed set, with no groups from config.
			return permissions == null || permissions.contains(permission);
		}

		@Override
		public void setPermission(String permission, boolean value) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Collection<String> getPermissions() {
			return permissions == null ? List.of("*") : permissions;
		}
	}

	private final TaskScheduler scheduler = new TaskScheduler() {
		@Override
		public ScheduledTask schedule(Plugin owner, Runnable task, long delay, long period, TimeUnit unit) {
			// Durations are cut to whole 50 ms ticks, so 1 SECONDS gives 20 and 120 MILLISECONDS
			// gives 2, and tasks run on the console thread between lines; BungeeCord's scheduler
			// runs them on its own threads in real time.
			Tasks.Task scheduled = tasks.schedule(task, unit.toMillis(delay) / 50, unit.toMillis(period) / 50);
			return new ScheduledTask() {
				@Override
				public int getId() {
					// Ids come from identityHashCode here, not from BungeeCord's running task
					// counter.
					return System.identityHashCode(this);
				}

				@Override
				public Plugin getOwner() {
					return owner;
				}

				@Override
				public Runnable getTask() {
					return task;
				}

				@Override
				public void cancel() {
					scheduled.cancel();
				}
			};
		}

		@Override
		public ScheduledTask schedule(Plugin owner, Runnable task, long delay, TimeUnit unit) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void cancel(int id) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void cancel(ScheduledTask task) {
			task.cancel();
		}

		@Override
		public int cancel(Plugin owner) {
			throw new UnsupportedOperationException();
		}

		@Override
		public ScheduledTask runAsync(Plugin owner, Runnable task) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Unsafe unsafe() {
			throw new UnsupportedOperationException();
		}
	};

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
		if (!pluginManager.dispatchCommand(senders.get(sender), line)) {
			senders.get(sender).sendMessage(ChatColor.RED + "Unknown command: " + line.split(" ")[0]);
		}
	}

	@Override
	public List<String> complete(String sender, String line) {
		List<String> results = new ArrayList<>();
		pluginManager.dispatchCommand(senders.get(sender), line, results);
		return results;
	}

	@Override
	public void bars() {
		// BungeeCord plug-ins show no boss bars here.
	}

	@Override
	public void shutdown() {
		// Only onDisable runs; BungeeCord's shutdown also cancels each plug-in's scheduled tasks.
		for (Plugin plugin : pluginManager.getPlugins()) {
			plugin.onDisable();
		}
	}

	@Override
	public String getName() {
		return "BungeeCord";
	}

	@Override
	public String getVersion() {
		return "stand-in";
	}

	@Override
	public String getTranslation(String name, Object... args) {
		// Keys other than no_permission come back unchanged and args are ignored; BungeeCord looks
		// the key up in its message bundle and formats it with args.
		return name.equals("no_permission") ? ChatColor.RED + "You do not have permission to execute this command!" : name;
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public CommandSender getConsole() {
		return console;
	}

	@Override
	public TaskScheduler getScheduler() {
		return scheduler;
	}

	@Override
	public Collection<String> getDisabledCommands() {
		return List.of();
	}

	@Override
	public ProxyConfig getConfig() {
		// A new proxy is built on each call; isLogCommands answers false and every other getter
		// null, so a getter with a primitive return type throws NullPointerException.
		return (ProxyConfig) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ProxyConfig.class},
				(proxy, method, args) -> method.getName().equals("isLogCommands") ? false : null);
	}

	@Override
	public Collection<ProxiedPlayer> getPlayers() {
		// admin and guest are only command senders here, never ProxiedPlayers, so this list is
		// empty and getOnlineCount is 0.
		return List.of();
	}

	@Override
	public int getOnlineCount() {
		return 0;
	}

	@Override
	public File getPluginsFolder() {
		throw new UnsupportedOperationException();
	}

	@Override
	public ProxiedPlayer getPlayer(String name) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ProxiedPlayer getPlayer(UUID uuid) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Map<String, ServerInfo> getServers() {
		throw new UnsupportedOperationException();
	}

	@Override
	public ServerInfo getServerInfo(String name) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ConfigurationAdapter getConfigurationAdapter() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setConfigurationAdapter(ConfigurationAdapter adapter) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ReconnectHandler getReconnectHandler() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setReconnectHandler(ReconnectHandler handler) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void stop() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void stop(String reason) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void registerChannel(String channel) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void unregisterChannel(String channel) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Collection<String> getChannels() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getGameVersion() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getProtocolVersion() {
		throw new UnsupportedOperationException();
	}

	@Override
	public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void broadcast(String message) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void broadcast(BaseComponent... message) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void broadcast(BaseComponent message) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Collection<ProxiedPlayer> matchPlayer(String match) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Title createTitle() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Unsafe unsafe() {
		throw new UnsupportedOperationException();
	}

	public static void main(String[] args) throws Exception {
		new BungeeProxy(System.out, new File(args.length > 0 ? args[0] : "plugins")).run(System.in);
	}
}
