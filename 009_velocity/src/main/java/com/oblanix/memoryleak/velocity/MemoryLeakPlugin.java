/*
 * Velocity proxy plugin that registers a permission-gated "leak" command and shows the leak status
 * on a boss bar. The command forwards its arguments to LeakCommands and sends back the reply text,
 * coloured by its tone. Initialization registers the command and starts a 50 ms repeating tick
 * that advances LeakManager and mirrors its status on the boss bar for players holding
 * memoryleak.admin. Shutdown cancels the tick, hides the bar and clears the manager. The lifecycle
 * handlers and tick are synchronized, so they never interleave while touching task or viewers.
 */
package com.oblanix.memoryleak.velocity;

import com.google.inject.Inject;
import com.oblanix.memoryleak.core.LeakCommands;
import com.oblanix.memoryleak.core.LeakManager;
import com.oblanix.memoryleak.core.LeakStatus;
import com.oblanix.memoryleak.core.Reply;
import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent;
import com.velocitypowered.api.plugin.Plugin;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.scheduler.ScheduledTask;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.slf4j.Logger;

@Plugin(id = "memoryleak", name = "Memory Leak", version = "${version}")
public final class MemoryLeakPlugin {

    private final ProxyServer proxy;
    private final Logger logger;
    private final LeakManager leak = LeakManager.INSTANCE;
    private final BossBar bar = BossBar.bossBar(
            Component.empty(), 0f, BossBar.Color.GREEN, BossBar.Overlay.PROGRESS);
    /**
     * Players currently shown the bar, so tick shows it to each player once and hideBar hides it
     * from exactly these players.
     */
    private final Set<Player> viewers = new HashSet<>();
    private ScheduledTask task;

    @Inject
    public MemoryLeakPlugin(ProxyServer proxy, Logger logger) {
        this.proxy = proxy;
        this.logger = logger;
    }

    @Subscribe
    public synchronized void onInitialize(ProxyInitializeEvent event) {
        CommandManager commands = proxy.getCommandManager();
        commands.register(
                commands.metaBuilder("leak").plugin(this).build(),
                new SimpleCommand() {
                    @Override
                    public boolean hasPermission(Invocation invocation) {
                        return invocation.source().hasPermission("memoryleak.admin");
                    }

                    @Override
                    public void execute(Invocation invocation) {
                        Reply reply = LeakCommands.execute(leak, invocation.arguments());
                        invocation.source().sendMessage(Component.text(reply.text(), color(reply.tone())));
                        // Replies flagged notifyAdmins are also logged, except when the console
                        // sent the command, since it already received the reply.
                        if (reply.notifyAdmins() && invocation.source() != proxy.getConsoleCommandSource()) {
                            logger.info(reply.text());
                        }
                    }

                    @Override
                    public List<String> suggest(Invocation invocation) {
                        return LeakCommands.complete(invocation.arguments());
                    }
                });
        // The handle is kept so shutdown can cancel it, and its null value tells tick that
        // shutdown has happened.
        task = proxy.getScheduler().buildTask(this, this::tick).repeat(Duration.ofMillis(50)).schedule();
    }

    @Subscribe
    public synchronized void onShutdown(ProxyShutdownEvent event) {
        task.cancel();
        task = null;
        hideBar();
        leak.clear();
    }

    /** Runs on the scheduler thread each tick. */
    private synchronized void tick() {
        // A tick already queued when onShutdown ran finds task null and returns, so the bar is not
        // shown again after hideBar and clear.
        if (task == null) return;
        LeakStatus status = leak.tick();
        if (!status.leaking()) {
            hideBar();
            return;
        }

        bar.name(Component.text(status.barTitle()));
        // Converts by constant name, so each status colour name must match a BossBar.Color
        // constant or valueOf throws IllegalArgumentException.
        bar.color(BossBar.Color.valueOf(status.barColor().name()));
        bar.progress((float) status.progress());

        // Drops players who disconnected or lost the permission, hiding the bar from them before
        // they leave the set.
        viewers.removeIf(player -> {
            if (!player.isActive() || !player.hasPermission("memoryleak.admin")) {
                player.hideBossBar(bar);
                return true;
            }
            return false;
        });

        for (Player player : proxy.getAllPlayers()) {
            // add returns false for players already viewing, so showBossBar runs only for new
            // viewers, including players who were dropped earlier and regained the permission.
            if (player.hasPermission("memoryleak.admin") && viewers.add(player)) {
                player.showBossBar(bar);
            }
        }
    }

    /**
     * Emptying the set means the next leaking tick shows the bar again to every online admin.
     */
    private void hideBar() {
        viewers.forEach(player -> player.hideBossBar(bar));
        viewers.clear();
    }

    private static NamedTextColor color(Reply.Tone tone) {
        return switch (tone) {
            case SUCCESS -> NamedTextColor.GREEN;
            case WARNING -> NamedTextColor.YELLOW;
            case INFO -> NamedTextColor.GRAY;
            case ERROR -> NamedTextColor.RED;
        };
    }
}
