/*
 * Builds the admin-only /leak command tree and maps each subcommand onto the shared
 * LeakManager.INSTANCE, replying with a coloured chat line. Start passes the server along and
 * turns the manager's range or already-running exception into a red failure that returns 0. Start,
 * stop and clear replies are sent with broadcast on, while status goes only to the caller. Each
 * success returns 1.
 */
package com.oblanix.memoryleak;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.Permissions;

public final class LeakCommand {
	private LeakCommand() {
	}

	public static LiteralArgumentBuilder<CommandSourceStack> register() {
		return Commands.literal("leak")
				.requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_ADMIN))
				.then(Commands.literal("start")
						.then(Commands.argument("megabytes", IntegerArgumentType.integer())
								.then(Commands.argument("seconds", IntegerArgumentType.integer())
										.executes(ctx -> start(ctx.getSource(),
												IntegerArgumentType.getInteger(ctx, "megabytes"),
												IntegerArgumentType.getInteger(ctx, "seconds"))))))
				.then(Commands.literal("stop").executes(ctx -> {
					LeakManager.INSTANCE.stop();
					return success(ctx.getSource(), "Stopped memory leak", ChatFormatting.YELLOW, true);
				}))
				.then(Commands.literal("clear").executes(ctx -> {
					LeakManager.INSTANCE.clear();
					return success(ctx.getSource(), "Cleared all leaked memory", ChatFormatting.GREEN, true);
				}))
				.then(Commands.literal("status").executes(ctx -> status(ctx.getSource())));
	}

	private static int start(CommandSourceStack source, int megabytes, int seconds) {
		try {
			LeakManager.INSTANCE.start(megabytes, seconds, source.getServer());
		} catch (IllegalStateException | IllegalArgumentException e) {
			source.sendFailure(Component.literal(e.getMessage()).withStyle(ChatFormatting.RED));
			return 0;
		}
		return success(source, String.format("Started leaking %d MB over %d seconds", megabytes, seconds), ChatFormatting.GREEN, true);
	}

	private static int status(CommandSourceStack source) {
		LeakStatus status = LeakManager.INSTANCE.getStatus();
		// Progress is a fraction, so it is multiplied by 100 for the percentage: 0.25 prints as
		// 25.0%.
		if (status.leaking()) {
			return success(source, String.format("Leak in progress: %d/%d MB (%.1f%%) - %.1f seconds remaining",
					status.allocatedMegabytes(), status.targetMegabytes(), status.progress() * 100, status.remainingSeconds()),
					ChatFormatting.YELLOW, false);
		}
		return success(source, String.format("No active leak. Total leaked: %d MB", status.allocatedMegabytes()), ChatFormatting.GRAY, false);
	}

	private static int success(CommandSourceStack source, String text, ChatFormatting color, boolean broadcast) {
		Component message = Component.literal(text).withStyle(color);
		// The supplier returns one component built in advance; broadcast is passed as
		// sendSuccess's second argument, and with true the line also reaches other admins.
		source.sendSuccess(() -> message, broadcast);
		return 1;
	}
}
