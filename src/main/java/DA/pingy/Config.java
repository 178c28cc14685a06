/*
 * Defines the mod's server config entries, each with a default and an allowed range, builds them
 * into one spec, and copies the loaded values into public static fields that the rest of the mod
 * reads directly. Each config event calls reload, which copies every value and then forces the
 * critical ping above the normal threshold, so later code can rely on that order.
 */
package DA.pingy;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

/**
 * Registered on the MOD bus because ModConfigEvent is a mod-lifecycle event; on the common bus
 * onLoad would never be called.
 */
@Mod.EventBusSubscriber(modid = Pingy.MODID, bus = Mod.EventBusSubscriber.Bus.MOD)
public class Config {

    /**
     * Every entry must be defined through this one builder before SPEC is built. Static
     * initializers run top to bottom, so an entry declared below SPEC would be left out of the
     * spec.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    // ── Active / Inactive ──────────────────────────────────────────────────────
    private static final ForgeConfigSpec.BooleanValue ENABLED = BUILDER
            .comment("Enable or disable the dynamic tracking system entirely.")
            .define("enabled", true);

    // ── Ping thresholds (in ms) ────────────────────────────────────────────────
    private static final ForgeConfigSpec.IntValue PING_THRESHOLD = BUILDER
            .comment(
                "Latency threshold (ms) at which the tracking range starts to decrease.",
                "Below this value, the player receives normal vanilla tracking."
            )
            .defineInRange("pingThreshold", 150, 50, 1000);

    /**
     * The allowed ranges overlap: the threshold may reach 1000 while critical may be as low as
     * 100. A valid file can therefore put critical at or below the threshold, and reload corrects
     * this.
     */
    private static final ForgeConfigSpec.IntValue PING_CRITICAL = BUILDER
            .comment(
                "Critical latency threshold (ms) at which the reduction is at maximum.",
                "Above this value, the multiplier stays at its minimum."
            )
            .defineInRange("pingCritical", 300, 100, 2000);

    // ── Range multiplier ───────────────────────────────────────────────────────
    private static final ForgeConfigSpec.DoubleValue MIN_RANGE_MULTIPLIER = BUILDER
            .comment(
                "Range multiplier applied when ping reaches the critical threshold.",
                "0.25 = range is reduced to 25% of vanilla value.",
                "Example: zombie (128 blocks) -> 32 blocks at critical ping."
            )
            .defineInRange("minRangeMultiplier", 0.25, 0.05, 1.0);

    private static final ForgeConfigSpec.IntValue MIN_ABSOLUTE_RANGE = BUILDER
            .comment(
                "Minimum absolute range in blocks. The range will never drop below this,",
                "even if the multiplier would give a lower value.",
                "This ensures that very close entities always remain visible."
            )
            .defineInRange("minAbsoluteRange", 32, 8, 128);

    // ── Check interval ─────────────────────────────────────────────────────────
    private static final ForgeConfigSpec.IntValue CHECK_INTERVAL_TICKS = BUILDER
            .comment(
                "Interval in ticks between each smoothed ping recalculation.",
                "20 ticks = 1 second. Lower values are more responsive",
                "but consume slightly more CPU."
            )
            .defineInRange("checkIntervalTicks", 20, 5, 200);

    // ── Ping smoothing ─────────────────────────────────────────────────────────
    private static final ForgeConfigSpec.DoubleValue SMOOTHING_FACTOR = BUILDER
            .comment(
                "Exponential smoothing factor (EMA) for ping.",
                "0.0 = ignores new ping (no update).",
                "1.0 = uses only raw ping (no smoothing).",
                "0.3 = good balance between responsiveness and stability."
            )
            .defineInRange("smoothingFactor", 0.3, 0.01, 1.0);

    // ── Notifications ──────────────────────────────────────────────────────────
    private static final ForgeConfigSpec.BooleanValue NOTIFY_PLAYER = BUILDER
            .comment(
                "Send a message to the player when their tracking range changes",
                "(transition from normal -> reduced, or reduced -> normal)."
            )
            .define("notifyPlayer", true);

    private static final ForgeConfigSpec.BooleanValue LOG_CHANGES = BUILDER
            .comment("Log tracking range changes in the server console.")
            .define("logChanges", true);

    /**
     * Built last so that it holds every entry defined above. This is the spec registered as the
     * SERVER config in Pingy.
     */
    static final ForgeConfigSpec SPEC = BUILDER.build();

    // ── Values loaded in memory ────────────────────────────────────────────────
    public static boolean enabled;
    /**
     * These copies keep Java defaults (false, 0) until the first config event. Until then enabled
     * is false, so PingManager's tick handler does nothing.
     */
    public static int     pingThreshold;
    public static int     pingCritical;
    public static double  minRangeMultiplier;
    public static int     minAbsoluteRange;
    public static int     checkIntervalTicks;
    public static double  smoothingFactor;
    public static boolean notifyPlayer;
    public static boolean logChanges;

    /**
     * The handler takes the base ModConfigEvent, so both the first load and later reloads refresh
     * the fields. It does not check which config fired, which is fine while this is the mod's only
     * config.
     */
    @SubscribeEvent
    static void onLoad(final ModConfigEvent event) {
        reload();
    }

    public static void reload() {
        enabled            = ENABLED.get();
        pingThreshold      = PING_THRESHOLD.get();
        pingCritical       = PING_CRITICAL.get();
        minRangeMultiplier = MIN_RANGE_MULTIPLIER.get();
        minAbsoluteRange   = MIN_ABSOLUTE_RANGE.get();
        checkIntervalTicks = CHECK_INTERVAL_TICKS.get();
        smoothingFactor    = SMOOTHING_FACTOR.get();
        notifyPlayer       = NOTIFY_PLAYER.get();
        logChanges         = LOG_CHANGES.get();

        // Safety: critical threshold must be > normal threshold
        if (pingCritical <= pingThreshold) {
            // For example, a threshold of 400 with a critical of 300 becomes a critical of 450.
            // This also keeps the divisor in PingManager.computeMultiplier positive and never
            // zero.
            pingCritical = pingThreshold + 50;
            // The corrected value is set only in the static field and never written back to the
            // file. The warning therefore appears again on every reload until the file itself is
            // changed.
            Pingy.LOGGER.warn("[Pingy] pingCritical adjusted to {} (must be > pingThreshold)", pingCritical);
        }
    }
}
