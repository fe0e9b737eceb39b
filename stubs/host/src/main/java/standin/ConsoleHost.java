/*
 * Stand-in: the console and tick loop shared by every stand-in host (see ../shared/HOSTS.md). Lines
 * and 50 ms ticks run on one thread, so a tick and a command never overlap.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

public interface ConsoleHost {
	long TICK_NANOS = TimeUnit.MILLISECONDS.toNanos(50);
	List<String> SENDERS = List.of("console", "admin", "guest");

	PrintStream out();

	void tick();

	/** Runs a command line as the named sender, as the host runs commands. */
	void command(String sender, String line);

	/** The part's suggestions for the line, or null where the host asks the part for none. */
	default List<String> complete(String sender, String line) {
		return null;
	}

	/** Prints a line for each boss bar that a player sees. */
	void bars();

	void shutdown();

	/** Prints what the receiver is sent: {@code [console] GREEN text}. */
	default void tell(String receiver, Object color, String text) {
		out().println("[" + receiver + "] " + color + " " + text);
	}

	default void bar(String viewer, String title, double progress, Object color) {
		out().println(String.format("[bar] %s: %s %.2f %s", viewer, title, progress, color));
	}

	/** Takes one console line; false once the host is to stop. */
	default boolean line(String line) {
		String sender = "console";
		String rest = line.trim();
		if (rest.startsWith("as ")) {
			String[] parts = rest.substring(3).trim().split(" ", 2);
			sender = parts[0];
			rest = parts.length > 1 ? parts[1].trim() : "";
			if (!SENDERS.contains(sender)) {
				tell("console", "RED", "No player named " + sender);
				return true;
			}
		}
		if (rest.equals("stop")) {
			return false;
		} else if (rest.equals("bars")) {
			bars();
		} else if (rest.startsWith("tab ")) {
			List<String> suggestions = complete(sender, rest.substring(4));
			out().println("[tab] " + (suggestions == null ? "" : String.join(" ", suggestions)));
		} else if (!rest.isEmpty()) {
			command(sender, rest);
		}
		return true;
	}

	/** Reads console lines until {@code stop} or the end of input, ticking 20 times a second between them. */
	default void run(InputStream in) throws InterruptedException {
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader console = new BufferedReader(new InputStreamReader(in))) {
				for (String line; (line = console.readLine()) != null; ) {
					lines.add(line);
				}
			} catch (Exception ignored) {
				// the end of input stops the host like "stop"
			}
			lines.add("stop");
		}, "console reader");
		reader.setDaemon(true);
		reader.start();
		long next = System.nanoTime() + TICK_NANOS;
		while (true) {
			String line = lines.poll(Math.max(0, next - System.nanoTime()), TimeUnit.NANOSECONDS);
			if (line == null) {
				tick();
				next += TICK_NANOS;
			} else if (!line(line)) {
				break;
			}
		}
		shutdown();
		out().flush();
	}

	/** Loads a Fabric mod as Fabric does: fabric.mod.json's main entrypoint, constructed. */
	static Object fabricEntrypoint() throws ReflectiveOperationException, IOException {
		URL descriptor = ConsoleHost.class.getClassLoader().getResource("fabric.mod.json");
		if (descriptor == null) {
			return null;
		}
		try (Reader reader = new InputStreamReader(descriptor.openStream(), StandardCharsets.UTF_8)) {
			JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
			String main = mod.getAsJsonObject("entrypoints").getAsJsonArray("main").get(0).getAsString();
			return Class.forName(main).getConstructor().newInstance();
		}
	}

	/** A java.util.logging handler that prints a host's log lines to its output, after the prefix. */
	static Handler logTo(PrintStream out, String prefix) {
		return new Handler() {
			@Override
			public void publish(LogRecord record) {
				out.println("[" + record.getLevel() + "] " + prefix + new SimpleFormatter().formatMessage(record));
			}

			@Override
			public void flush() {
				out.flush();
			}

			@Override
			public void close() {
			}
		};
	}
}
