/*
 * Runs an admin-only /leak command and mirrors the leak's state onto a boss bar. The constructor
 * adds two NeoForge listeners. Command registration hands the dispatcher to register, and every
 * post-tick server event calls tick. Each subcommand passes its parsed arguments and the shared
 * LeakManager to LeakCommands, and respond turns the returned Reply into colored chat feedback
 * plus a Brigadier result. tick advances the manager once per server tick and creates, updates or
 * removes the bar from the returned LeakStatus, so all state lives in the manager and in the
 * server's boss-bar registry.
 */
package com.oblanix.memoryleak;

import com.oblanix.memoryleak.core.LeakCommands;
import com.oblanix.memoryleak.core.LeakManager;
import com.oblanix.memoryleak.core.LeakStatus;
import com.oblanix.memoryleak.core.Reply;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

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
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The server-side entry point: wires the {@link LeakManager} into Brigadier and Minecraft's
 * {@link CustomBossEvent}, translating its outcomes onto the Minecraft API.
 */
@Mod(MemoryLeak.MOD_ID)
public final class MemoryLeak {
    /**
     * Used both as the mod id and as the namespace of the boss bar id.
     */
    static final String MOD_ID = "ml";

    private static final LeakManager LEAK = LeakManager.INSTANCE;

    /** A namespaced id for the single shared boss bar. */
    private static final Identifier BOSS_BAR = Identifier.fromNamespaceAndPath(MOD_ID, "memory_leak");

    /** Maximum value of the boss bar; progress is scaled onto this range. */
    private static final int BOSS_BAR_SCALE = 1000;

    public MemoryLeak() {
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent event) -> register(event.getDispatcher()));
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) -> tick(event.getServer()));
    }

    /**
     * The requires check on the root literal hides every subcommand from non-admins. Brigadier's
     * parser rejects megabytes outside 1 to 10000 and seconds outside 1 to 3600 before
     * LeakCommands.start runs.
     */
    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("leak")
            .requires(MemoryLeak::isAdmin)
            .then(Commands.literal("start")
                .then(Commands.argument("megabytes", IntegerArgumentType.integer(1, LeakManager.MAX_MEGABYTES))
                    .then(Commands.argument("seconds", IntegerArgumentType.integer(1, LeakManager.MAX_SECONDS))
                        .executes(ctx -> respond(ctx.getSource(), LeakCommands.start(
                            LEAK,
                            IntegerArgumentType.getInteger(ctx, "megabytes"),
                            IntegerArgumentType.getInteger(ctx, "seconds")))))))
            .then(Commands.literal("stop")
                .executes(ctx -> respond(ctx.getSource(), LeakCommands.stop(LEAK))))
            .then(Commands.literal("clear")
                .executes(ctx -> respond(ctx.getSource(), LeakCommands.clear(LEAK))))
            .then(Commands.literal("status")
                .executes(ctx -> respond(ctx.getSource(), LeakCommands.status(LEAK)))));
    }

    private static boolean isAdmin(CommandSourceStack source) {
        return source.permissions().hasPermission(Permissions.COMMANDS_ADMIN);
    }

    /**
     * Returns 1 for a succeeded reply and 0 otherwise, and that value becomes the command's
     * result. The reply's notifyAdmins flag decides whether sendSuccess also broadcasts the
     * message to other operators.
     */
    private static int respond(CommandSourceStack source, Reply reply) {
        ChatFormatting color = switch (reply.tone()) {
            case SUCCESS -> ChatFormatting.GREEN;
            case WARNING -> ChatFormatting.YELLOW;
            case INFO -> ChatFormatting.GRAY;
            case ERROR -> ChatFormatting.RED;
        };
        Component message = Component.literal(reply.text()).withStyle(color);

        if (reply.succeeded()) {
            source.sendSuccess(() -> message, reply.notifyAdmins());
            return 1;
        }
        source.sendFailure(message);
        return 0;
    }

    /**
     * Runs after every server tick, so LEAK.tick advances exactly once per tick whether or not a
     * bar exists.
     */
    private static void tick(MinecraftServer server) {
        LeakStatus status = LEAK.tick();
        CustomBossEvents events = server.getCustomBossEvents();
        CustomBossEvent bar = events.get(BOSS_BAR);

        // Once the manager stops leaking, viewers are detached before the bar leaves the registry.
        // On later ticks nothing is found, so the branch just returns.
        if (!status.leaking()) {
            if (bar != null) {
                bar.removeAllPlayers();
                events.remove(bar);
            }
            return;
        }

        Component title = Component.literal(status.barTitle());
        // The bar is created lazily on the first leaking tick, and only then is the notched
        // overlay set. Name, max, value and color are rewritten on every tick.
        if (bar == null) {
            bar = events.create(RandomSource.create(), BOSS_BAR, title);
            bar.setOverlay(BossEvent.BossBarOverlay.NOTCHED_10);
        }
        bar.setName(title);
        bar.setMax(BOSS_BAR_SCALE);
        // Scales progress onto the bar. For example, a progress of 0.5 gives Math.round(500.0), a
        // value of 500 out of 1000.
        bar.setValue((int) Math.round(status.progress() * BOSS_BAR_SCALE));
        bar.setColor(switch (status.barColor()) {
            case GREEN -> BossEvent.BossBarColor.GREEN;
            case YELLOW -> BossEvent.BossBarColor.YELLOW;
            case RED -> BossEvent.BossBarColor.RED;
        });

        // Recomputed every tick, so players who join or gain admin permission see the bar, and
        // those who lose it stop seeing it.
        bar.setPlayers(server.getPlayerList().getPlayers().stream()
            .filter(p -> p.permissions().hasPermission(Permissions.COMMANDS_ADMIN))
            .toList());
    }
}
