package DA.pingy;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Manages the entire dynamic tracking system.
 *
 * For each connected player, it maintains:
 *  - a smoothed ping (EMA) to avoid reacting to latency spikes;
 *  - a range multiplier computed from the smoothed ping;
 *  - the previous state (normal / reduced) to detect transitions and notify.
 *
 * Other code reads the range multiplier through the static getters below.
 */
public class PingManager {

    /** Smoothed ping for each player (EMA in ms) */
    private static final Map<UUID, Double> smoothedPings = new ConcurrentHashMap<>();

    /** Range multiplier currently applied (only stored while below 1.0) */
    private static final Map<UUID, Double> rangeMultipliers = new ConcurrentHashMap<>();

    /** Tracked previous state for change detection */
    private static final Map<UUID, Boolean> wasReduced = new ConcurrentHashMap<>();

    /**
     * This counts END-phase ticks while the system is enabled. When it reaches checkIntervalTicks,
     * an update runs and the counter resets.
     */
    private static int tickCounter = 0;

    // ─── Server tick ──────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!Config.enabled) return;

        tickCounter++;
        // If a reload lowers the interval below the current count, this check fails on the next
        // tick, so an update runs right away.
        if (tickCounter < Config.checkIntervalTicks) return;
        tickCounter = 0;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            updatePlayer(player);
        }
    }

    // ─── Disconnect ───────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // All three maps are cleared so that a rejoin starts over from the login seed.
        UUID uuid = event.getEntity().m_20148_();
        smoothedPings.remove(uuid);
        rangeMultipliers.remove(uuid);
        wasReduced.remove(uuid);
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            UUID uuid = sp.m_20148_();
            // The smoothed ping is seeded from the login value so the first average does not start
            // from zero. Negative values are clamped to 0.
            smoothedPings.put(uuid, (double) Math.max(sp.f_8943_, 0));
            wasReduced.put(uuid, false);
        }
    }

    // ─── Computing the smoothed ping and multiplier ───────────────────────────

    private static void updatePlayer(ServerPlayer player) {
        UUID uuid = player.m_20148_();
        // Clamped to 0 so a negative reading never pulls the average down. This also lets
        // getSmoothedPing use -1 as "unknown".
        int rawPing = Math.max(player.f_8943_, 0);

        double prev = smoothedPings.getOrDefault(uuid, (double) rawPing);
        // EMA step with factor 0.3: prev 100 and raw 300 give 100 + 0.3 * 200 = 160.
        double smoothed = prev + Config.smoothingFactor * (rawPing - prev);
        smoothedPings.put(uuid, smoothed);

        double multiplier = computeMultiplier(smoothed);
        // A multiplier of exactly 1.0 counts as normal and is never stored. Absence from
        // rangeMultipliers means not reduced.
        boolean isReduced = multiplier < 1.0;
        boolean previouslyReduced = wasReduced.getOrDefault(uuid, false);

        if (isReduced) {
            rangeMultipliers.put(uuid, multiplier);
        } else {
            rangeMultipliers.remove(uuid);
        }

        // ── Change notifications ───────────────────────────────────────────────
        if (isReduced != previouslyReduced) {
            // wasReduced is written only on a transition, so log lines and chat messages fire once
            // per change, not every interval.
            wasReduced.put(uuid, isReduced);

            if (Config.logChanges) {
                if (isReduced) {
                    Pingy.LOGGER.info("[Pingy] {} — smoothed ping: {}ms -> multiplier: {}",
                            player.m_7755_().getString(),
                            String.format("%.0f", smoothed),
                            String.format("%.2f", multiplier));
                } else {
                    Pingy.LOGGER.info("[Pingy] {} — ping stabilized ({}ms), tracking restored to normal",
                            player.m_7755_().getString(),
                            String.format("%.0f", smoothed));
                }
            }

            if (Config.notifyPlayer) {
                if (isReduced) {
                    player.m_213846_(
                        Component.m_237113_("§e[Pingy] §fYour latency is high (")
                        .m_7220_(Component.m_237113_(String.format("%.0fms", smoothed)).m_130940_(ChatFormatting.RED))
                        .m_7220_(Component.m_237113_("). Entity tracking range reduced to "))
                        .m_7220_(Component.m_237113_(String.format("%.0f%%", multiplier * 100)).m_130940_(ChatFormatting.YELLOW))
                        .m_7220_(Component.m_237113_("."))
                    );
                } else {
                    player.m_213846_(
                        Component.m_237113_("§e[Pingy] §aLatency stabilized. Tracking range restored.")
                    );
                }
            }
        }
    }

    /**
     * Computes the range multiplier from the smoothed ping via linear interpolation.
     * - Below {@code pingThreshold}: multiplier = 1.0 (normal vanilla)
     * - Between threshold and critical: progressive interpolation
     * - Above {@code pingCritical}: multiplier = minRangeMultiplier (capped)
     */
    private static double computeMultiplier(double smoothedPing) {
        if (smoothedPing <= Config.pingThreshold) return 1.0;
        // reload() guarantees critical > threshold, so the division below never divides by zero or
        // a negative.
        if (smoothedPing >= Config.pingCritical)   return Config.minRangeMultiplier;

        // Linear interpolation between pingThreshold and pingCritical
        double ratio = (smoothedPing - Config.pingThreshold) / (Config.pingCritical - Config.pingThreshold);
        // Example with threshold 150, critical 300 and min 0.25: ping 225 gives ratio 0.5, so the
        // multiplier is 1 - 0.5 * 0.75 = 0.625.
        return 1.0 - ratio * (1.0 - Config.minRangeMultiplier);
    }

    // ─── Public API ───────────────────────────────────────────────────────────

    /** Returns the current range multiplier for a player (1.0 if not reduced). */
    public static double getRangeMultiplier(ServerPlayer player) {
        // Disabling does not clear stored multipliers. They apply again when the system is
        // re-enabled. isReduced and getReducedCount do not check enabled.
        if (!Config.enabled) return 1.0;
        return rangeMultipliers.getOrDefault(player.m_20148_(), 1.0);
    }

    /** Returns the smoothed ping in ms (-1 if unknown). */
    public static double getSmoothedPing(ServerPlayer player) {
        return smoothedPings.getOrDefault(player.m_20148_(), -1.0);
    }

    /** Returns the smoothed ping by UUID (-1 if unknown). Usable without ServerPlayer instance. */
    public static double getSmoothedPing(UUID uuid) {
        return smoothedPings.getOrDefault(uuid, -1.0);
    }

    /** Returns the multiplier by UUID (1.0 if player is normal). */
    public static double getRangeMultiplier(UUID uuid) {
        if (!Config.enabled) return 1.0;
        return rangeMultipliers.getOrDefault(uuid, 1.0);
    }

    /** Returns true if the player's tracking range is currently reduced. */
    public static boolean isReduced(ServerPlayer player) {
        return rangeMultipliers.containsKey(player.m_20148_());
    }

    /** Returns the total number of players with a reduced range. */
    public static int getReducedCount() {
        return rangeMultipliers.size();
    }

    /** Clears all internal data (on server stop). */
    public static void clearAll() {
        smoothedPings.clear();
        rangeMultipliers.clear();
        wasReduced.clear();
        tickCounter = 0;
    }
}
