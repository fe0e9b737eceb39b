/*
 * Registers a "leak" command that splits its input on whitespace and passes it to LeakCommands
 * along with the shared LeakManager. Once the server has started, it polls that manager every tick
 * and drives a single boss bar for online players who hold the admin permission. The bar, the
 * viewer set and the scheduled task are shared between the tick and shutdown paths. On shutdown,
 * the task is cancelled first, then the bar is hidden and the manager is cleared.
 */
package com.oblanix.memoryleak.sponge;

import com.google.inject.Inject;
import com.oblanix.memoryleak.core.LeakCommands;
import com.oblanix.memoryleak.core.LeakManager;
import com.oblanix.memoryleak.core.LeakStatus;
import com.oblanix.memoryleak.core.Reply;

import java.util.HashSet;
import java.util.Set;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.apache.logging.log4j.Logger;
import org.spongepowered.api.Server;
import org.spongepowered.api.Sponge;
import org.spongepowered.api.command.Command;
import org.spongepowered.api.command.CommandCompletion;
import org.spongepowered.api.command.CommandResult;
import org.spongepowered.api.command.manager.CommandFailedRegistrationException;
import org.spongepowered.api.command.parameter.Parameter;
import org.spongepowered.api.entity.living.player.server.ServerPlayer;
import org.spongepowered.api.event.Listener;
import org.spongepowered.api.event.lifecycle.RegisterCommandEvent;
import org.spongepowered.api.event.lifecycle.StartedEngineEvent;
import org.spongepowered.api.event.lifecycle.StoppingEngineEvent;
import org.spongepowered.api.scheduler.ScheduledTask;
import org.spongepowered.api.scheduler.Task;
import org.spongepowered.api.util.Ticks;
import org.spongepowered.plugin.PluginContainer;
import org.spongepowered.plugin.builtin.jvm.Plugin;

@Plugin("memoryleak")
public final class MemoryLeakPlugin {

    private final PluginContainer container;
    private final Logger logger;
    private final LeakManager leak = LeakManager.INSTANCE;
    private final BossBar bar = BossBar.bossBar(
            Component.empty(),
            0F,
            BossBar.Color.GREEN,
            BossBar.Overlay.PROGRESS
    );
    /**
     * Players currently shown the bar, tracked so they can be hidden when they leave, lose
     * permission, or leaking stops.
     */
    private final Set<ServerPlayer> viewers = new HashSet<>();
    /**
     * Stays null until the engine has started, so the stopping handler must check it.
     */
    private ScheduledTask task;

    @Inject
    public MemoryLeakPlugin(PluginContainer container, Logger logger) {
        this.container = container;
        this.logger = logger;
    }

    @Listener
    public void onRegisterCommands(final RegisterCommandEvent<Command.Parameterized> event) throws CommandFailedRegistrationException {
        // The remaining input is split into words for completion, keeping a trailing empty word.
        final Parameter.Value<String> args = Parameter.remainingJoinedStrings()
                .key("arguments")
                .optional()
                .completer((context, input) -> LeakCommands.complete(input.split("\\s+", -1)).stream()
                        .map(CommandCompletion::of)
                        .toList())
                .build();

        final Command.Parameterized command = Command.builder()
                .permission("memoryleak.admin")
                .addParameter(args)
                .executor(context -> {
                    // Empty input becomes an empty array, because splitting "" would give [""];
                    // for example, "  add  5 " becomes ["add", "5"].
                    final String input = context.one(args).orElse("").trim();
                    final Reply reply = LeakCommands.execute(leak, input.isEmpty() ? new String[0] : input.split("\\s+"));
                    final Component message = Component.text(reply.text(), color(reply.tone()));

                    // Failures are returned as an error result rather than sent as a normal
                    // message.
                    if (!reply.succeeded()) {
                        return CommandResult.error(message);
                    }

                    context.sendMessage(message);
                    // The reply is also logged when a non-console source issued it, so
                    // console-issued commands are not echoed twice.
                    if (reply.notifyAdmins() && context.cause().subject() != Sponge.systemSubject()) {
                        logger.info(reply.text());
                    }
                    return CommandResult.success();
                })
                .build();

        event.register(container, command, "leak");
    }

    @Listener
    public void onStarted(final StartedEngineEvent<Server> event) {
        final Server server = event.engine();
        // Runs tick once per server tick, using the same server instance for the player lookups.
        task = server.scheduler().submit(Task.builder()
                .plugin(container)
                .interval(Ticks.of(1))
                .execute(() -> this.tick(server))
                .build());
    }

    @Listener
    public void onStopping(final StoppingEngineEvent<Server> event) {
        if (task != null) {
            task.cancel();
        }
        // Viewers are hidden before the manager's state is cleared.
        hideBar();
        leak.clear();
    }

    private void tick(final Server server) {
        final LeakStatus status = leak.tick();
        // While not leaking, every tick hides the bar and empties the viewer set, which does
        // nothing once the set is empty.
        if (!status.leaking()) {
            hideBar();
            return;
        }

        bar.name(Component.text(status.barTitle()));
        // Maps the color by constant name, so valueOf throws if barColor has a name BossBar.Color
        // lacks.
        bar.color(BossBar.Color.valueOf(status.barColor().name()));
        bar.progress((float) status.progress());
        // Pruning runs first, so players who went offline or lost permission are hidden before new
        // viewers are added.
        viewers.removeIf(player -> {
            if (player.isOnline() && player.hasPermission("memoryleak.admin")) {
                return false;
            }
            player.hideBossBar(bar);
            return true;
        });
        for (final ServerPlayer player : server.onlinePlayers()) {
            // add returns false for players already viewing, so showBossBar is called only once
            // per player.
            if (player.hasPermission("memoryleak.admin") && viewers.add(player)) {
                player.showBossBar(bar);
            }
        }
    }

    private void hideBar() {
        viewers.forEach(player -> player.hideBossBar(bar));
        viewers.clear();
    }

    /**
     * The switch is exhaustive over Tone, so adding a new tone fails compilation until it is
     * mapped here.
     */
    private static NamedTextColor color(final Reply.Tone tone) {
        return switch (tone) {
            case SUCCESS -> NamedTextColor.GREEN;
            case WARNING -> NamedTextColor.YELLOW;
            case INFO -> NamedTextColor.GRAY;
            case ERROR -> NamedTextColor.RED;
        };
    }
}
