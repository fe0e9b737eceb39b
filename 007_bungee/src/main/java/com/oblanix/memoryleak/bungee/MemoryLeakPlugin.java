/*
 * Hooks the shared LeakManager into a BungeeCord proxy. While the plugin is enabled, a repeating
 * scheduler task calls its tick every 50 ms. A /leak command hands its arguments to LeakCommands
 * and sends the resulting Reply text to the sender, coloured by its tone. Disabling cancels the
 * task before clearing the manager, so no further ticks are scheduled once its state is cleared.
 */
package com.oblanix.memoryleak.bungee;

import com.oblanix.memoryleak.core.LeakCommands;
import com.oblanix.memoryleak.core.LeakManager;
import com.oblanix.memoryleak.core.Reply;

import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.TabExecutor;
import net.md_5.bungee.api.scheduler.ScheduledTask;

public final class MemoryLeakPlugin extends Plugin {
    private final LeakManager leak = LeakManager.INSTANCE;
    private ScheduledTask task;

    @Override
    public void onEnable() {
        this.getProxy().getPluginManager().registerCommand(this, new LeakCommand());
        // The first tick runs 50 ms after enable and repeats every 50 ms; the handle is kept so
        // onDisable can cancel it.
        this.task = this.getProxy().getScheduler().schedule(this, this.leak::tick, 50L, 50L, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onDisable() {
        this.task.cancel();
        this.leak.clear();
    }

    private final class LeakCommand extends Command implements TabExecutor {
        LeakCommand() {
            // Registers the command as leak, restricted to senders holding the memoryleak.admin
            // permission.
            super("leak", "memoryleak.admin");
        }

        @Override
        public void execute(CommandSender sender, String[] args) {
            Reply reply = LeakCommands.execute(MemoryLeakPlugin.this.leak, args);
            TextComponent message = new TextComponent(reply.text());
            message.setColor(color(reply.tone()));
            sender.sendMessage(message);
            // Copies notable replies to the proxy log, except when the console issued the command,
            // since it already saw the message.
            if (reply.notifyAdmins() && sender != MemoryLeakPlugin.this.getProxy().getConsole()) {
                MemoryLeakPlugin.this.getLogger().info(reply.text());
            }
        }

        @Override
        public Iterable<String> onTabComplete(CommandSender sender, String[] args) {
            return LeakCommands.complete(args);
        }
    }

    private static ChatColor color(Reply.Tone tone) {
        return switch (tone) {
            case SUCCESS -> ChatColor.GREEN;
            case WARNING -> ChatColor.YELLOW;
            case ERROR -> ChatColor.RED;
            // Any tone not listed above is shown in gray.
            default -> ChatColor.GRAY;
        };
    }
}
