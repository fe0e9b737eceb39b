/*
 * Hooks the leak engine into a Fabric server: at mod init it registers the /leak command tree and
 * an end-of-tick callback. Each command node reads its Brigadier arguments and calls LeakCommands
 * on the shared LeakManager. The Reply it gets back goes to respond, which colors it and turns it
 * into a result code. Every server tick calls LeakManager.tick once, then creates, updates or
 * removes a custom boss bar keyed by a fixed identifier, so the bar exists only while a leak is
 * active and only admins see it.
 */
package com.oblanix.memoryleak;

import com.oblanix.memoryleak.core.LeakCommands;
import com.oblanix.memoryleak.core.LeakManager;
import com.oblanix.memoryleak.core.LeakStatus;
import com.oblanix.memoryleak.core.Reply;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.bossevents.CustomBossEvent;
import net.minecraft.server.bossevents.CustomBossEvents;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;

/**
 * Server-side entry point. Registers the {@code /leak} command tree, drives
 * {@link LeakManager} from the server tick loop, and mirrors the leak's progress
 * into a boss bar shown to admins. All real logic lives in {@code core} — this
 * class is a thin translation layer onto Mojang's command and boss-bar classes.
 */
public final class MemoryLeak implements ModInitializer {

	/**
	 * Namespace of the boss bar identifier built below.
	 */
	static final String MOD_ID = "ml";

	/** Boss-bar progress is published as an integer out of this scale for smooth, high-resolution fills. */
	private static final int BOSS_BAR_SCALE = 1000;

	@Override
	public void onInitialize() {
		// The build context and environment are ignored, so the same tree is registered on every
		// dispatcher this callback is given.
		CommandRegistrationCallback.EVENT.register((dispatcher, buildContext, environment) -> register(dispatcher));
		// END_SERVER_TICK runs tick once per server tick, the cadence LeakManager's
		// seconds-to-ticks conversion assumes.
		ServerTickEvents.END_SERVER_TICK.register(MemoryLeak::tick);
	}

	/**
	 * Command handlers and the tick callback act on this one instance, which is how a leak started
	 * by command gets advanced by the tick loop.
	 */
	private static final LeakManager LEAK = LeakManager.INSTANCE;
	private static final Identifier BOSS_BAR = Identifier.fromNamespaceAndPath(MOD_ID, "memory_leak");

	private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		// The Brigadier bounds match LeakManager's limits, so out-of-range numbers such as 0
		// megabytes are rejected by the parser and never reach LeakManager.start. The requires
		// filter on the root hides every subcommand from non-admins.
		dispatcher.register(Commands.literal(LeakCommands.NAME)
				.requires(MemoryLeak::isAdmin)
				.then(Commands.literal("start")
						.then(Commands.argument("megabytes", IntegerArgumentType.integer(1, LeakManager.MAX_MEGABYTES))
								.then(Commands.argument("seconds", IntegerArgumentType.integer(1, LeakManager.MAX_SECONDS))
										.executes(ctx -> respond(ctx.getSource(),
												LeakCommands.start(LEAK,
														IntegerArgumentType.getInteger(ctx, "megabytes"),
														IntegerArgumentType.getInteger(ctx, "seconds")))))))
				.then(Commands.literal("stop").executes(ctx -> respond(ctx.getSource(), LeakCommands.stop(LEAK))))
				.then(Commands.literal("clear").executes(ctx -> respond(ctx.getSource(), LeakCommands.clear(LEAK))))
				.then(Commands.literal("status").executes(ctx -> respond(ctx.getSource(), LeakCommands.status(LEAK)))));
	}

	/** Only sources with admin command permission get the command. */
	private static boolean isAdmin(CommandSourceStack source) {
		return source.permissions().hasPermission(Permissions.COMMANDS_ADMIN);
	}

	/** Sends the command's reply to the issuer and returns the matching Brigadier result code. */
	private static int respond(CommandSourceStack source, Reply reply) {
		// The switch covers every Tone with no default, so adding a Tone constant stops compiling
		// here until it is given a color.
		ChatFormatting color = switch (reply.tone()) {
			case SUCCESS -> ChatFormatting.GREEN;
			case WARNING -> ChatFormatting.YELLOW;
			case INFO -> ChatFormatting.GRAY;
			case ERROR -> ChatFormatting.RED;
		};
		Component message = Component.literal(reply.text()).withStyle(color);
		// A succeeded reply returns 1, which Brigadier treats as success, and is broadcast to
		// other operators when notifyAdmins is set. Failures return 0 and reach only the issuer.
		if (reply.succeeded()) {
			source.sendSuccess(() -> message, reply.notifyAdmins());
			return 1;
		}
		source.sendFailure(message);
		return 0;
	}

	/** Advances the leak each tick and mirrors its progress into the admin-only boss bar. */
	private static void tick(MinecraftServer server) {
		LeakStatus status = LEAK.tick();
		CustomBossEvents events = server.getCustomBossEvents();
		// The bar is looked up by identifier each tick instead of being kept in a field, so any
		// bar already registered under that id is reused.
		CustomBossEvent bar = events.get(BOSS_BAR);

		if (!status.leaking()) {
			if (bar != null) {
				// Viewers are detached before the bar is unregistered.
				bar.removeAllPlayers();
				events.remove(bar);
			}
			return;
		}

		Component title = Component.literal(status.barTitle());
		if (bar == null) {
			// The overlay is set only on creation because it never changes during a leak.
			bar = events.create(RandomSource.create(), BOSS_BAR, title);
			bar.setOverlay(BossEvent.BossBarOverlay.NOTCHED_10);
		}
		bar.setName(title);
		// Example: progress 0.2 gives value 200 out of 1000.
		bar.setMax(BOSS_BAR_SCALE);
		bar.setValue((int) Math.round(status.progress() * BOSS_BAR_SCALE));
		bar.setColor(switch (status.barColor()) {
			case GREEN -> BossEvent.BossBarColor.GREEN;
			case YELLOW -> BossEvent.BossBarColor.YELLOW;
			case RED -> BossEvent.BossBarColor.RED;
		});
		// Recomputed every tick, so an admin who joins mid-leak gets the bar and a player who
		// loses admin permission loses it.
		bar.setPlayers(server.getPlayerList().getPlayers().stream()
				.filter(p -> p.permissions().hasPermission(Permissions.COMMANDS_ADMIN))
				.toList());
	}
}
