/*
 * Advances a shared LeakManager once per server tick and mirrors its status in a boss bar shown
 * only to online players holding memoryleak.admin. onEnable creates the bar before scheduling the
 * repeating task, so tick can use it without a null check. On Folia the task runs on the global
 * region scheduler, elsewhere on the Bukkit scheduler. Commands and tab completion go to
 * LeakCommands, whose Reply text is colored by its tone, and onDisable hides the bar and clears
 * the manager.
 */
package com.oblanix.memoryleak.bukkit;

import com.oblanix.memoryleak.core.LeakCommands;
import com.oblanix.memoryleak.core.LeakManager;
import com.oblanix.memoryleak.core.LeakStatus;
import com.oblanix.memoryleak.core.Reply;

import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public final class MemoryLeakPlugin extends JavaPlugin {

    /**
     * The manager is a single shared instance, so onDisable clears it to drop the state this
     * plugin built up.
     */
    private final LeakManager leak = LeakManager.INSTANCE;
    private BossBar bar;

    @Override
    public void onEnable() {
        this.bar = Bukkit.createBossBar("", BarColor.GREEN, BarStyle.SOLID);
        if (isFolia()) {
            // On Folia, run every tick on the global region scheduler, looked up by reflection.
            try {
                Class<?> scheduler = Class.forName("io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler");
                Object global = Bukkit.class.getMethod("getGlobalRegionScheduler").invoke(null);
                // The scheduler passes its task handle to the consumer, which is not needed here.
                Consumer<Object> task = ignored -> tick();
                // Both the initial delay and the period are one tick, matching the Bukkit branch
                // below.
                scheduler.getMethod("runAtFixedRate", Plugin.class, Consumer.class, long.class, long.class)
                        .invoke(global, this, task, 1L, 1L);
            } catch (ReflectiveOperationException exception) {
                // Failing here aborts plugin enabling instead of leaving it loaded without a tick.
                throw new IllegalStateException("Could not schedule Memory Leak on Folia", exception);
            }
        } else {
            Bukkit.getScheduler().runTaskTimer(this, this::tick, 1L, 1L);
        }
    }

    private static boolean isFolia() {
        try {
            // Passing false only checks that the class exists without initializing it.
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer", false, MemoryLeakPlugin.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException absent) {
            return false;
        }
    }

    @Override
    public void onDisable() {
        // The bar is null if onEnable never reached its creation.
        if (bar != null) {
            bar.removeAll();
        }
        leak.clear();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Reply reply = LeakCommands.execute(leak, args);
        sender.sendMessage(color(reply.tone()) + reply.text());
        if (reply.notifyAdmins() && !(sender instanceof ConsoleCommandSender)) {
            getLogger().info(reply.text()); // also log to the console
        }
        // Always returning true means Bukkit never prints the command usage; problems are reported
        // through the Reply instead.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return LeakCommands.complete(args);
    }

    private static ChatColor color(Reply.Tone tone) {
        return switch (tone) {
            case SUCCESS -> ChatColor.GREEN;
            case WARNING -> ChatColor.YELLOW;
            case ERROR -> ChatColor.RED;
            default -> ChatColor.GRAY;
        };
    }

    private void tick() {
        LeakStatus status = leak.tick();
        if (!status.leaking()) {
            // The bar is only cleared when someone still sees it, so idle ticks do no extra work.
            if (!bar.getPlayers().isEmpty()) {
                bar.removeAll();
            }
            return;
        }
        bar.setTitle(status.barTitle());
        // This relies on the status color constant names matching BarColor names, otherwise
        // valueOf throws inside the tick.
        bar.setColor(BarColor.valueOf(status.barColor().name()));
        bar.setProgress(status.progress());

        List<Player> viewers = bar.getPlayers();
        for (Player viewer : viewers) { // drop players who left or lost permission
            if (!viewer.isOnline() || !viewer.hasPermission("memoryleak.admin")) {
                bar.removePlayer(viewer);
            }
        }
        // New eligible players are checked against the viewer list read before the removals above.
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (!viewers.contains(online) && online.hasPermission("memoryleak.admin")) {
                bar.addPlayer(online);
            }
        }
    }
}
