/*
 * Stand-in for a Bukkit/Paper server, or Folia where its marker class is on the class path (see
 * ../shared/HOSTS.md): reads plugin.yml, enables the plug-in, sends command lines to it only when
 * the sender holds the command's permission, runs timer tasks on the ticks and disables it on stop.
 */
package standin.bukkit;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

import standin.ConsoleHost;
import standin.Tasks;

public final class CraftServer implements Server, ConsoleHost {
	private final PrintStream out;
	public final Tasks scheduler = new Tasks();
	public final Tasks globalRegionScheduler = new Tasks();
	private final List<BossBar> bars = new ArrayList<>();
	private final Map<String, Map<String, Object>> commands;
	private final Map<String, Map<String, Object>> permissions;
	private final List<Sender> players = List.of(new Sender("admin", true), new Sender("guest", false));
	private final Sender console = new Console();
	private final JavaPlugin plugin;

	@SuppressWarnings("unchecked")
	public CraftServer(PrintStream out) throws Exception {
		this.out = out;
		Bukkit.setServer(this);
		Map<String, Object> description;
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		commands = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
		permissions = (Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of());
		String name = (String) description.get("name");
		Logger logger = Logger.getLogger(name);
		logger.setUseParentHandlers(false);
		logger.addHandler(ConsoleHost.logTo(out, "[" + name + "] "));
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
		plugin.init(name);
		plugin.onEnable();
	}

	private class Sender implements Player {
		private final String name;
		private final boolean op;

		Sender(String name, boolean op) {
			this.name = name;
			this.op = op;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public boolean isOnline() {
			return true;
		}

		/** A permission's default (op when plugin.yml does not say) decides, as for a player without other grants. */
		@Override
		public boolean hasPermission(String permission) {
			Object fallback = permissions.getOrDefault(permission, Map.of()).getOrDefault("default", "op");
			// A default such as not op gives ops true and others false here, while Bukkit grants
			// such a permission to non-ops only.
			return op ? !"false".equals(String.valueOf(fallback)) : "true".equals(String.valueOf(fallback));
		}

		@Override
		public void sendMessage(String message) {
			ChatColor color = message.startsWith("\u00a7") ? ChatColor.getByChar(message.charAt(1)) : null;
			tell(name, color == null ? ChatColor.WHITE.name() : color.name(), color == null ? message : message.substring(2));
		}
	}

	private final class Console extends Sender implements ConsoleCommandSender {
		Console() {
			super("console", true);
		}

		@Override
		public boolean hasPermission(String permission) {
			// Every permission passes here; Bukkit's console is an operator, so a permission whose
			// default is false is denied to it there.
			return true;
		}
	}

	private Sender sender(String name) {
		return name.equals("console") ? console : players.stream().filter(p -> p.getName().equals(name)).findFirst().orElseThrow();
	}

	/** Whether plugin.yml gives the command a permission that the sender lacks. */
	private static boolean denied(Sender sender, Map<String, Object> command) {
		return command.containsKey("permission") && !sender.hasPermission((String) command.get("permission"));
	}

	@Override
	public BossBar createBossBar(String title, BarColor color, BarStyle style) {
		BossBar bar = new BossBar(title, color);
		bars.add(bar);
		return bar;
	}

	@Override
	public BukkitScheduler getScheduler() {
		return (owner, task, delay, period) -> scheduler.schedule(task, delay, period);
	}

	@Override
	public GlobalRegionScheduler getGlobalRegionScheduler() {
		return (owner, task, delay, period) -> {
			Tasks.Task[] handle = new Tasks.Task[1];
			handle[0] = globalRegionScheduler.schedule(() -> task.accept(handle[0]), delay, period);
		};
	}

	@Override
	public Collection<? extends Player> getOnlinePlayers() {
		return players;
	}

	@Override
	public PrintStream out() {
		return out;
	}

	@Override
	public void tick() {
		scheduler.tick();
		globalRegionScheduler.tick();
	}

	@Override
	public void command(String name, String line) {
		String[] words = line.split(" ", -1);
		Sender sender = sender(name);
		Map<String, Object> command = commands.get(words[0]);
		if (command == null) {
			sender.sendMessage(ChatColor.WHITE + "Unknown command. Type \"/help\" for help.");
		} else if (denied(sender, command)) {
			// Bukkit sends the command's permission-message from plugin.yml when one is set; this
			// text is fixed.
			sender.sendMessage(ChatColor.RED + "You do not have permission to perform this command.");
		} else {
			// The result is dropped; Bukkit prints the command's usage text from plugin.yml when
			// onCommand returns false.
			plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}

	@Override
	public List<String> complete(String name, String line) {
		String[] words = line.split(" ", -1);
		Map<String, Object> command = commands.get(words[0]);
		Sender sender = sender(name);
		// A bare command name gives nothing here, and a null from onTabComplete prints as no
		// suggestions; Bukkit would offer command names, then online player names.
		if (command == null || words.length < 2 || denied(sender, command)) {
			return List.of();
		}
		return plugin.onTabComplete(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	@Override
	public void bars() {
		for (BossBar bar : bars) {
			for (Player player : bar.getPlayers()) {
				bar(player.getName(), bar.getTitle(), bar.getProgress(), bar.getColor());
			}
		}
	}

	@Override
	public void shutdown() {
		plugin.onDisable();
	}

	public static void main(String[] args) throws Exception {
		new CraftServer(System.out).run(System.in);
	}
}
