/*
 * Adds an admin-only leak command tree and a per-tick boss bar to the server through Fabric
 * callbacks. Each subcommand passes the shared LeakManager singleton to LeakCommands and turns the
 * returned Reply into a colored message and a Brigadier result code. At the end of every server
 * tick, the manager advances and its LeakStatus is shown in one boss bar, which is created while
 * leaking and removed otherwise.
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
import net.minecraft.class_12099;
import net.minecraft.class_124;
import net.minecraft.class_1259;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3002;
import net.minecraft.class_3004;
import net.minecraft.server.MinecraftServer;

public final class MemoryLeak implements ModInitializer {

    static final String MOD_ID = "ml";
    /**
     * This is the boss bar maximum, and progress is scaled by it: a progress of 0.4567 becomes
     * Math.round(456.7) = 457 out of 1000.
     */
    private static final int BOSS_BAR_SCALE = 1000;

    @Override
    public void onInitialize() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> register(dispatcher));
        ServerTickEvents.END_SERVER_TICK.register(MemoryLeak::tick);
    }

    private static final LeakManager LEAK = LeakManager.INSTANCE;
    /**
     * One fixed id is used both to look up and to create the bar, so each tick works on the same
     * single bar.
     */
    private static final class_2960 BOSS_BAR = class_2960.method_60655(MOD_ID, "memory_leak");

    private static void register(final CommandDispatcher<class_2168> dispatcher) {
        // The isAdmin check sits on the root, so it guards every subcommand; Brigadier rejects
        // megabytes outside 1..10000 or seconds outside 1..3600 before LeakCommands.start is ever
        // called.
        dispatcher.register(class_2170.method_9247("leak")
                .requires(MemoryLeak::isAdmin)
                .then(class_2170.method_9247("start")
                        .then(class_2170.method_9244("megabytes", IntegerArgumentType.integer(1, LeakManager.MAX_MEGABYTES))
                                .then(class_2170.method_9244("seconds", IntegerArgumentType.integer(1, LeakManager.MAX_SECONDS))
                                        .executes(ctx -> respond(ctx.getSource(),
                                                LeakCommands.start(
                                                        LEAK,
                                                        IntegerArgumentType.getInteger(ctx, "megabytes"),
                                                        IntegerArgumentType.getInteger(ctx, "seconds")))))))
                .then(class_2170.method_9247("stop")
                        .executes(ctx -> respond(ctx.getSource(), LeakCommands.stop(LEAK))))
                .then(class_2170.method_9247("clear")
                        .executes(ctx -> respond(ctx.getSource(), LeakCommands.clear(LEAK))))
                .then(class_2170.method_9247("status")
                        .executes(ctx -> respond(ctx.getSource(), LeakCommands.status(LEAK))))
        );
    }

    private static boolean isAdmin(class_2168 source) {
        return source.method_75037().hasPermission(class_12099.field_63211);
    }

    /**
     * A failed reply goes to method_9213 and returns 0, while any other reply goes to method_9226
     * with its notifyAdmins flag and returns 1; Brigadier reports this number as the command
     * result. The switch has no default, so adding a tone constant breaks compilation until it is
     * mapped here.
     */
    private static int respond(final class_2168 source, final Reply reply) {
        class_124 color = switch (reply.tone()) {
            case SUCCESS -> class_124.field_1060;
            case ERROR -> class_124.field_1061;
            case WARNING -> class_124.field_1054;
            case INFO -> class_124.field_1080;
        };
        final class_2561 message = class_2561.method_43470(reply.text()).method_27692(color);
        if (!reply.succeeded()) {
            source.method_9213(message);
            return 0;
        }
        source.method_9226(() -> message, reply.notifyAdmins());
        return 1;
    }

    private static void tick(final MinecraftServer server) {
        // The manager is ticked before any bar work, so it advances on every tick even when no bar
        // exists.
        final LeakStatus status = LEAK.tick();
        final class_3004 events = server.method_3837();
        final class_3002 bar = events.method_12971(BOSS_BAR);

        if (!status.leaking()) {
            // When the status is not leaking, an existing bar gets method_14094 and is then
            // removed; if there is no bar, the tick does nothing more.
            if (bar != null) {
                bar.method_14094();
                events.method_12973(bar);
            }
            return;
        }

        final class_2561 title = class_2561.method_43470(status.barTitle());
        // The bar is kept across ticks and only a new one gets its style set, while title,
        // maximum, value and color are rewritten from the current status on every tick.
        final class_3002 target = bar != null ? bar : events.method_12970(BOSS_BAR, title);
        if (bar == null) {
            target.method_5409(class_1259.class_1261.field_5791);
        }
        target.method_5413(title);
        target.method_12956(BOSS_BAR_SCALE);
        target.method_12954((int) Math.round(status.progress() * BOSS_BAR_SCALE));
        target.method_5416(switch (status.barColor()) {
            case GREEN -> class_1259.class_1260.field_5785;
            case YELLOW -> class_1259.class_1260.field_5782;
            case RED -> class_1259.class_1260.field_5784;
        });
        // Only admins see the boss bar.
        target.method_12962(server.method_3760().method_14571().stream()
                .filter(p -> p.method_75004().hasPermission(class_12099.field_63211))
                .toList());
    }
}
