/*
 * Builds a "pingy" command tree that reports latency state, reloads settings and switches the
 * system on or off, for sources that pass the permission check. The status views read the smoothed
 * ping, range multiplier and reduced flag from PingManager and colour them against thresholds held
 * in Config. Config.enabled is shared static state: the help and status headers only read it,
 * while toggle flips it and, when switching off, wipes PingManager's data. Each handler returns an
 * int result: 1 on success, 0 for an empty server, or the number of players listed.
 */
package DA.pingy.command;

import DA.pingy.Config;
import DA.pingy.PingManager;
import DA.pingy.Pingy;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

/**
 * Commands for managing Pingy.
 * <ul>
 *   <li>/pingy status — list all online players with ping and multiplier</li>
 *   <li>/pingy status {@code <player>} — detailed status</li>
 *   <li>/pingy reload — reload config without restart</li>
 *   <li>/pingy toggle — enable/disable system</li>
 * </ul>
 */
public class PingyCommand {

    /**
     * The status node has its own executes, so "/pingy status" with no argument lists everyone and
     * adding a player argument switches to the detailed view. The executes on the root node makes
     * a bare "/pingy" print help instead of failing.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.m_82127_("pingy")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("status")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(ctx -> showPlayerStatus(ctx, EntityArgument.m_91474_(ctx, "player"))))
                                .executes(PingyCommand::showAllStatus))
                        .then(Commands.m_82127_("reload")
                                .executes(PingyCommand::reloadConfig))
                        .then(Commands.m_82127_("toggle")
                                .executes(PingyCommand::toggleEnabled))
                        .executes(PingyCommand::showHelp)
        );
    }

    /** /pingy (no subcommand) — show help */
    private static int showHelp(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();

        // Every message is sent with false as the second argument, and each is wrapped in a
        // supplier rather than built up front.
        source.m_288197_(() -> Component.m_237113_("=== Pingy ===")
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), false);

        source.m_288197_(() -> Component.m_237113_(" /pingy status").m_130940_(ChatFormatting.YELLOW)
                .m_7220_(Component.m_237113_(" — All players status").m_130940_(ChatFormatting.GRAY)), false);

        source.m_288197_(() -> Component.m_237113_(" /pingy status <player>").m_130940_(ChatFormatting.YELLOW)
                .m_7220_(Component.m_237113_(" — Single player status").m_130940_(ChatFormatting.GRAY)), false);

        source.m_288197_(() -> Component.m_237113_(" /pingy reload").m_130940_(ChatFormatting.YELLOW)
                .m_7220_(Component.m_237113_(" — Reload configuration").m_130940_(ChatFormatting.GRAY)), false);

        source.m_288197_(() -> Component.m_237113_(" /pingy toggle").m_130940_(ChatFormatting.YELLOW)
                .m_7220_(Component.m_237113_(" — Enable/disable system").m_130940_(ChatFormatting.GRAY)), false);

        // The § codes colour only the state word inside the plain text, since this message sets no
        // style of its own.
        String state = Config.enabled ? "§aENABLED" : "§cDISABLED";
        source.m_288197_(() -> Component.m_237113_(" State: " + state), false);

        return 1;
    }

    /** /pingy status — list ALL online players */
    private static int showAllStatus(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        // An empty list returns 0 early, so no header or summary is printed when nobody is online.
        List<ServerPlayer> players = source.m_81377_().m_6846_().m_11314_();

        if (players.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("[Pingy] No players online.")
                    .m_130940_(ChatFormatting.GRAY), false);
            return 0;
        }

        // Header
        String state = Config.enabled ? "§aENABLED" : "§cDISABLED";
        // §r closes the state's colour code before the trailing "===".
        source.m_288197_(() -> Component.m_237113_("=== Pingy — " + state + " §r===")
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), false);

        // Thresholds info
        source.m_288197_(() -> Component.m_237113_(String.format(" Thresholds: %dms -> %dms | Min mult: %.0f%% | Min range: %d blocks",
                Config.pingThreshold, Config.pingCritical, Config.minRangeMultiplier * 100.0, Config.minAbsoluteRange))
                .m_130940_(ChatFormatting.GRAY), false);

        // Each player
        int reducedCount = 0;
        // Lines are sent one per player in list order, and isReduced is queried here again for the
        // count even though buildPlayerLine reads it too.
        for (ServerPlayer player : players) {
            MutableComponent line = buildPlayerLine(player);
            // Capturing line is allowed because it is a fresh effectively final local on each
            // iteration.
            source.m_288197_(() -> line, false);
            if (PingManager.isReduced(player)) reducedCount++;
        }

        // Summary
        int finalCount = reducedCount;
        // reducedCount changes inside the loop, so a final copy is needed for the lambda. Example:
        // 2 reduced out of 5 online prints " 2/5 player(s) in reduced mode".
        source.m_288197_(() -> Component.m_237113_(String.format(" %d/%d player(s) in reduced mode", finalCount, players.size()))
                .m_130940_(ChatFormatting.GRAY), false);

        // The command result is the number of players listed, not the number reduced.
        return players.size();
    }

    /** /pingy status {@code <player>} — detailed single player */
    private static int showPlayerStatus(CommandContext<CommandSourceStack> ctx, ServerPlayer player) {
        CommandSourceStack source = ctx.getSource();

        // The three values are read once up front, so every line of this report reflects the same
        // snapshot.
        double smoothedPing = PingManager.getSmoothedPing(player);
        double multiplier = PingManager.getRangeMultiplier(player);
        boolean reduced = PingManager.isReduced(player);

        source.m_288197_(() -> Component.m_237113_("=== Pingy — ")
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD)
                .m_7220_(Component.m_237113_(player.m_7755_().getString()).m_130940_(ChatFormatting.WHITE))
                .m_7220_(Component.m_237113_(" ===").m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD)), false);

        source.m_288197_(() -> Component.m_237113_(String.format(" Raw ping: %dms", player.f_8943_))
                .m_130940_(ChatFormatting.WHITE), false);

        // Both comparisons are strict. For example, with pingThreshold 150 and pingCritical 300, a
        // smoothed ping of 150 is green, 200 is yellow and 301 is red.
        source.m_288197_(() -> Component.m_237113_(String.format(" Smoothed ping: %.0fms", smoothedPing))
                .m_130940_(smoothedPing > Config.pingCritical ? ChatFormatting.RED
                        : smoothedPing > Config.pingThreshold ? ChatFormatting.YELLOW : ChatFormatting.GREEN), false);

        // %.0f rounds, so a multiplier of 0.756 prints "76%".
        source.m_288197_(() -> Component.m_237113_(String.format(" Multiplier: %.0f%%", multiplier * 100.0))
                .m_130940_(reduced ? ChatFormatting.YELLOW : ChatFormatting.GREEN), false);

        source.m_288197_(() -> Component.m_237113_(" State: " + (reduced ? "§eREDUCED" : "§aNORMAL")), false);

        // Example range
        if (reduced) {
            // 128 and 96 are fixed sample figures, run through the same floor and base cap as the
            // tracker. With multiplier 0.5 and minAbsoluteRange 32 this prints 64 and 48. With
            // minAbsoluteRange 80 both print 80, and with 128 the item stays at 96.
            source.m_288197_(() -> Component.m_237113_(String.format(
                    " Example: Zombie (128b) -> %.0f blocks | Item (96b) -> %.0f blocks",
                    Math.max(128.0 * multiplier, Config.minAbsoluteRange),
                    Math.min(Math.max(96.0 * multiplier, Config.minAbsoluteRange), 96.0)))
                    .m_130940_(ChatFormatting.GRAY), false);
        }

        // Returns 1 whether or not the player is reduced.
        return 1;
    }

    /** /pingy reload */
    private static int reloadConfig(CommandContext<CommandSourceStack> ctx) {
        // The config is reloaded before the confirmation, so if reload throws, no success message
        // or log line is produced.
        Config.reload();
        ctx.getSource().m_288197_(() -> Component.m_237113_("[Pingy] Configuration reloaded.")
                .m_130940_(ChatFormatting.GREEN), false);

        Pingy.LOGGER.info("[Pingy] Configuration reloaded by {}", ctx.getSource().m_81368_());
        return 1;
    }

    /** /pingy toggle — enable/disable system */
    private static int toggleEnabled(CommandContext<CommandSourceStack> ctx) {
        // The flag is flipped before the message is built, so state always names the new value.
        Config.enabled = !Config.enabled;
        String state = Config.enabled ? "§aenabled" : "§cdisabled";

        ctx.getSource().m_288197_(() -> Component.m_237113_("[Pingy] System " + state + "§r.")
                .m_130940_(ChatFormatting.YELLOW), false);

        // Data is cleared only when switching off, so turning the system back on starts
        // PingManager with no stored latency data.
        if (!Config.enabled) {
            PingManager.clearAll();
            ctx.getSource().m_288197_(() -> Component.m_237113_("[Pingy] Latency data cleared. All players back to vanilla tracking.")
                    .m_130940_(ChatFormatting.GRAY), false);
        }

        Pingy.LOGGER.info("[Pingy] System {} by {}", Config.enabled ? "enabled" : "disabled",
                ctx.getSource().m_81368_());
        // Returns 1 in both directions of the toggle.
        return 1;
    }

    /** Build a single status line for a player */
    private static MutableComponent buildPlayerLine(ServerPlayer player) {
        // These are the same three reads as the detailed view, taken separately for each player
        // line.
        double smoothedPing = PingManager.getSmoothedPing(player);
        double multiplier = PingManager.getRangeMultiplier(player);
        boolean reduced = PingManager.isReduced(player);

        // The colour is chosen from the smoothed ping but applied to the raw ping text below. A
        // raw 40ms can therefore show red if the smoothed value is still above pingCritical.
        ChatFormatting pingColor = smoothedPing > Config.pingCritical ? ChatFormatting.RED
                : smoothedPing > Config.pingThreshold ? ChatFormatting.YELLOW : ChatFormatting.GREEN;

        // The result reads like " <name>  85ms (smoothed: 90ms)  x100%", with two-space gaps
        // separating the parts.
        MutableComponent line = Component.m_237113_(" ")
                .m_7220_(Component.m_237113_(player.m_7755_().getString()).m_130940_(ChatFormatting.WHITE))
                .m_7220_(Component.m_237113_(String.format("  %dms", player.f_8943_)).m_130940_(pingColor))
                .m_7220_(Component.m_237113_(String.format(" (smoothed: %.0fms)", smoothedPing)).m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(String.format("  x%.0f%%", multiplier * 100.0)).m_130940_(reduced ? ChatFormatting.YELLOW : ChatFormatting.GREEN));

        // The REDUCED tag is appended to line itself and the call's return value is ignored. The
        // method therefore depends on line being mutable.
        if (reduced) {
            line.m_7220_(Component.m_237113_("  REDUCED").m_130944_(ChatFormatting.RED, ChatFormatting.BOLD));
        }

        // The caller both sends this component and counts reduced players separately, so this
        // method has no side effects beyond building the line.
        return line;
    }
}
