/*
 * Registers an operator-only /leak command tree on the NeoForge event bus and, on every server
 * tick, shows the shared LeakManager's state in a custom boss bar. Each command reads its
 * arguments, passes them to LeakCommands, and respond turns the returned Reply into colored chat
 * feedback. tick advances the manager once per tick, then creates, updates or removes the bar
 * depending on whether a leak is running.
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
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.bossevents.CustomBossEvent;
import net.minecraft.server.bossevents.CustomBossEvents;
import net.minecraft.world.BossEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@Mod(MemoryLeak.MOD_ID)
public final class MemoryLeak {

    static final String MOD_ID = "ml";
    /**
     * All commands and the tick handler share this one manager, so a leak started by a command is
     * the one tick advances afterwards.
     */
    private static final LeakManager LEAK = LeakManager.INSTANCE;
    private static final ResourceLocation BOSS_BAR = ResourceLocation.fromNamespaceAndPath(MOD_ID, "memory_leak");
    /**
     * Progress is multiplied by this integer maximum, so progress 0.4567 becomes bar value 457 of
     * 1000.
     */
    private static final int BOSS_BAR_SCALE = 1000;

    public MemoryLeak() {
        // The lambda's declared parameter type decides which event each listener receives.
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent e) -> register(e.getDispatcher()));
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post e) -> tick(e.getServer()));
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Start needs both arguments; Brigadier rejects megabytes outside 1 to 10000 or seconds
        // outside 1 to 3600 before LeakCommands.start is called.
        dispatcher.register(Commands.literal("leak")
                .requires(MemoryLeak::isAdmin)
                .then(Commands.literal("start")
                        .then(Commands.argument("megabytes", IntegerArgumentType.integer(1, LeakManager.MAX_MEGABYTES))
                                .then(Commands.argument("seconds", IntegerArgumentType.integer(1, LeakManager.MAX_SECONDS))
                                        .executes(ctx -> respond(ctx.getSource(), LeakCommands.start(
                                                LEAK,
                                                IntegerArgumentType.getInteger(ctx, "megabytes"),
                                                IntegerArgumentType.getInteger(ctx, "seconds"))))))
                )
                .then(Commands.literal("stop")
                        .executes(ctx -> respond(ctx.getSource(), LeakCommands.stop(LEAK)))
                )
                .then(Commands.literal("clear")
                        .executes(ctx -> respond(ctx.getSource(), LeakCommands.clear(LEAK)))
                )
                .then(Commands.literal("status")
                        .executes(ctx -> respond(ctx.getSource(), LeakCommands.status(LEAK)))
                )
        );
    }

    private static boolean isAdmin(CommandSourceStack source) {
        // The same level 4 check gates the commands and decides which players see the bar.
        return source.hasPermission(4);
    }

    /**
     * Returns Brigadier's command result, 1 on success and 0 on failure; notifyAdmins decides
     * whether other operators also see a success message.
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

    private static void tick(MinecraftServer server) {
        // Runs every tick even when nothing is leaking, so the returned status alone decides
        // whether the bar should exist.
        LeakStatus status = LEAK.tick();
        CustomBossEvents events = server.getCustomBossEvents();
        CustomBossEvent bar = events.get(BOSS_BAR);

        if (!status.leaking()) {
            if (bar != null) {
                // Players are detached before the bar is removed from the registry, and only when
                // a bar with this id exists.
                bar.removeAllPlayers();
                events.remove(bar);
            }
            return;
        }

        Component title = Component.literal(status.barTitle());
        if (bar == null) {
            // The bar is created and given its notched overlay only once; later ticks find it
            // again by id and just refresh it.
            bar = events.create(BOSS_BAR, title);
            bar.setOverlay(BossEvent.BossBarOverlay.NOTCHED_10);
        }

        bar.setName(title);
        bar.setMax(BOSS_BAR_SCALE);
        bar.setValue((int) Math.round(status.progress() * BOSS_BAR_SCALE));
        bar.setColor(switch (status.barColor()) {
            case GREEN -> BossEvent.BossBarColor.GREEN;
            case YELLOW -> BossEvent.BossBarColor.YELLOW;
            case RED -> BossEvent.BossBarColor.RED;
        });
        // Only players allowed to run the leak commands see the bar
        bar.setPlayers(server.getPlayerList().getPlayers().stream()
                .filter(player -> isAdmin(player.createCommandSourceStack()))
                .toList());
    }
}
