/*
 * Tests the Pingy mod mostly end to end: start copies the jar named by the modJar property into a
 * fresh mods folder and launches the serverJar jar in a separate JVM there, finish writes all
 * console lines at once, ends the input and reads the whole output, and each test counts or
 * searches for exact lines, § codes included. Tests that call run twice reuse the same folder, so
 * a config or server.properties written in between carries over. The last test drives PingManager
 * in this JVM through static Config fields and hand-made tick events.
 */
package DA.pingy;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs run on the stand-in server, started on the packaged mod jar, through console lines. */
class PingyTest {

    /**
     * JUnit gives each test method its own empty folder, the server's working directory, so no
     * config leaks between tests.
     */
    @TempDir
    Path dir;

    private Process start() throws Exception {
        Files.createDirectories(dir.resolve("mods"));
        // REPLACE_EXISTING lets a second start in the same test copy the jar again without failing
        // on the existing file.
        Files.copy(Path.of(System.getProperty("modJar")), dir.resolve("mods/pingy.jar"), StandardCopyOption.REPLACE_EXISTING);
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        // Error output is merged in, so logs from either stream land in the one string finish
        // reads.
        return new ProcessBuilder(java, "-Dfile.encoding=UTF-8", "-jar", System.getProperty("serverJar"))
                .directory(dir.toFile()).redirectErrorStream(true).start();
    }

    private static String finish(Process server, String... lines) throws Exception {
        // Closing the writer ends the server's input, so its console loop ends even when the lines
        // hold no stop.
        try (Writer console = new OutputStreamWriter(server.getOutputStream(), UTF_8)) {
            console.write(String.join("\n", lines) + "\n");
        }
        // readAllBytes returns only once the server closes its output, so the 30-second limit
        // bounds only the wait after that.
        String out = new String(server.getInputStream().readAllBytes(), UTF_8);
        assertTrue(server.waitFor(30, TimeUnit.SECONDS));
        return out;
    }

    private String run(String... lines) throws Exception {
        return finish(start(), lines);
    }

    private static int count(String out, String text) {
        // A limit of -1 keeps trailing empty pieces, so a match at the very end still counts:
        // "a-b-" split on "-" gives three pieces, count 2.
        return out.split(Pattern.quote(text), -1).length - 1;
    }

    private Path config() {
        return dir.resolve("world/serverconfig/pingy-server.toml");
    }

    @Test
    void configWrittenWithDefaultsThenReadAndCorrected() throws Exception {
        String out = run("stop");
        assertEquals(1, count(out, "[Pingy] Dedicated server setup"));
        String written = Files.readString(config());
        assertTrue(written.contains("#Latency threshold (ms)") && written.contains("pingThreshold = 150"), written);

        // Sets the threshold to 200 and the minimum range to 500; the checks below expect 200 kept
        // but 500 rejected, both in status and in the file.
        Files.writeString(config(), written.replace("pingThreshold = 150", "pingThreshold = 200").replace("minAbsoluteRange = 32", "minAbsoluteRange = 500"));
        out = run("join Alice 50 0 0", "pingy status");
        assertTrue(out.contains("Thresholds: 200ms -> 300ms | Min mult: 25% | Min range: 32 blocks"), out);
        assertTrue(Files.readString(config()).contains("minAbsoluteRange = 32"));
    }

    @Test
    void latencyTurnsRangeDownAndBackOncePerChange() throws Exception {
        // 305 is one smoothing step at factor 0.3 from 50 toward 900 (0.3 * 900 + 0.7 * 50); each
        // message appearing once over 300 ticks shows they fire only on a change.
        String out = run("join Alice 50 0 0", "ping Alice 900", "tick 100", "ping Alice 20", "tick 200");
        assertEquals(1, count(out, "[Pingy] Alice — smoothed ping: 305ms -> multiplier: 0.25"), out);
        assertEquals(1, count(out, "[Alice] §e[Pingy] §fYour latency is high (§c305ms). Entity tracking range reduced to §e25%."), out);
        assertEquals(1, count(out, "[Pingy] Alice — ping stabilized (144ms), tracking restored to normal"), out);
        assertEquals(1, count(out, "[Alice] §e[Pingy] §aLatency stabilized. Tracking range restored."), out);
    }

    @Test
    void helpForOpsOnly() throws Exception {
        // The console and the opped Bob both get the help, hence 2; before op, Bob's permission 0
        // makes the command fail.
        String out = run("join Bob 50 0 0", "pingy", "as Bob pingy", "op Bob", "as Bob pingy");
        assertEquals(2, count(out, "§e /pingy toggle§e§7 — Enable/disable system"), out);
        assertEquals(1, count(out, "[Bob] §cUnknown or incomplete command"), out);
        assertEquals(1, count(out, "[Bob]  State: §aENABLED"), out);
    }

    @Test
    void statusWithNoneAndWithPlayers() throws Exception {
        // Bob's smoothed 900 equals his raw ping because the first sample is taken as is, as the
        // last test's 160 also shows.
        String out = run("pingy status", "join Alice 50 0 0", "join Bob 900 0 0", "tick 20", "pingy status");
        assertTrue(out.contains("§7[Pingy] No players online."), out);
        assertTrue(out.contains("§6§l=== Pingy — §aENABLED §r==="), out);
        assertTrue(out.contains(" §fAlice§a  50ms§7 (smoothed: 50ms)§a  x100%\n"), out);
        assertTrue(out.contains(" §fBob§c  900ms§7 (smoothed: 900ms)§e  x25%§c§l  REDUCED"), out);
        assertTrue(out.contains("§7 1/2 player(s) in reduced mode"), out);
    }

    @Test
    void statusOfOnePlayerAndOfAnUnknownName() throws Exception {
        String out = run("join Bob 900 0 0", "tick 20", "pingy status Bob", "pingy status Carol");
        // Zombie 128 * 0.25 = 32; Item 96 * 0.25 = 24, raised to the 32-block minimum.
        assertTrue(out.contains("§f Raw ping: 900ms\n§c Smoothed ping: 900ms\n§e Multiplier: 25%\n State: §eREDUCED\n"
                + "§7 Example: Zombie (128b) -> 32 blocks | Item (96b) -> 32 blocks"), out);
        assertTrue(out.contains("§cNo player was found"), out);
    }

    @Test
    void reloadAppliesTheEditedFileAndCorrectsCritical() throws Exception {
        Process server = start();
        while (!Files.exists(config()) || !Files.readString(config()).contains("logChanges")) Thread.sleep(100);
        Thread.sleep(500);
        // 400 exceeds the default critical of 300 seen in the first test, so reload must raise
        // critical to 400 + 50 = 450.
        Files.writeString(config(), Files.readString(config()).replace("pingThreshold = 150", "pingThreshold = 400"));
        String out = finish(server, "pingy reload", "join Alice 50 0 0", "pingy status");
        assertTrue(out.contains("§a[Pingy] Configuration reloaded."), out);
        assertEquals(1, count(out, "[Pingy] pingCritical adjusted to 450 (must be > pingThreshold)"), out);
        assertTrue(out.contains("Thresholds: 400ms -> 450ms"), out);
    }

    @Test
    void toggleClearsDataAndStopsUpdates() throws Exception {
        // Disabling clears Alice's data (smoothed -1); after re-enabling there is no earlier
        // state, so the 900ms change is logged again.
        String out = run("join Alice 900 0 0", "tick 20", "pingy toggle", "tick 20", "pingy status Alice", "pingy toggle", "tick 20");
        assertTrue(out.contains("§e[Pingy] System §cdisabled§r."), out);
        assertTrue(out.contains(" Smoothed ping: -1ms"), out);
        assertTrue(out.contains("§e[Pingy] System §aenabled§r."), out);
        assertEquals(2, count(out, "Alice — smoothed ping: 900ms -> multiplier: 0.25"), out);
    }

    @Test
    void logoutAndStopClearTheData() throws Exception {
        // Rejoining after leave starts from 50 alone, not blended with the earlier 900; the stop
        // line then triggers the clearing message.
        String out = run("join Alice 900 0 0", "tick 20", "leave Alice", "join Alice 50 0 0", "pingy status Alice", "stop");
        assertTrue(out.contains(" Smoothed ping: 50ms\n§a Multiplier: 100%\n State: §aNORMAL"), out);
        assertTrue(out.contains("[Pingy] Latency data cleared"), out);
    }

    @Test
    void zombieHiddenForLaggingPlayerAndShownAgain() throws Exception {
        // At 100 blocks the zombie is within its 128-block range and the 160-block default view
        // distance, then outside the 32 blocks left at multiplier 0.25, then seen again.
        String out = run("join Alice 50 0 0", "spawn Zombie 128 100 0", "tick 20", "ping Alice 900", "tick 20", "ping Alice 20", "tick 200");
        int hidden = out.indexOf("Alice no longer sees Zombie");
        assertTrue(out.indexOf("Alice now sees Zombie") < hidden && hidden < out.lastIndexOf("Alice now sees Zombie"), out);
        assertTrue(out.indexOf("smoothed ping: 305ms") < hidden && hidden < out.indexOf("ping stabilized"), out);
    }

    @Test
    void reducedRangeFloorAndViewDistanceCap() throws Exception {
        // 96 * 0.25 = 24 blocks, raised to minAbsoluteRange 32: an item 30 blocks away stays in sight
        String out = run("join Alice 900 0 0", "spawn Item 96 30 0", "tick 40");
        assertEquals(1, count(out, "Alice now sees Item"), out);
        assertEquals(0, count(out, "Alice no longer sees Item"), out);
        // view distance 1 chunk caps the 32 blocks at 16: a zombie 20 blocks away is never shown
        Files.writeString(dir.resolve("server.properties"), "view-distance=1\n");
        out = run("join Alice 900 0 0", "spawn Zombie 128 20 0", "tick 40");
        assertTrue(out.contains("multiplier: 0.25") && !out.contains("now sees"), out);
    }

    /** Other mods read the smoothed ping and multiplier by UUID; the mod is driven directly here. */
    @Test
    void emaStepAndMultiplierEndsAndInterpolationByUuid() {
        // MinecraftServer is abstract, so an anonymous subclass sets its protected playerList in
        // an instance initializer, view distance 10.
        MinecraftServer server = new MinecraftServer() {{ playerList = new PlayerList(10); }};
        ServerLifecycleHooks.currentServer = server;
        Config.enabled = true;
        Config.checkIntervalTicks = 1;
        Config.smoothingFactor = 0.3;
        Config.pingThreshold = 150;
        Config.pingCritical = 300;
        Config.minRangeMultiplier = 0.25;
        ServerPlayer player = new ServerPlayer("Alice", new ServerLevel(server), new Vec3(0, 0, 0));
        server.m_6846_().m_11314_().add(player);
        player.f_8943_ = 100;
        PingManager.onPlayerLogin(new PlayerEvent.PlayerLoggedInEvent(player));
        UUID uuid = player.m_20148_();
        TickEvent.ServerTickEvent tick = new TickEvent.ServerTickEvent(TickEvent.Phase.END);

        PingManager.onServerTick(tick);
        assertEquals(1.0, PingManager.getRangeMultiplier(uuid));
        player.f_8943_ = 300;
        PingManager.onServerTick(tick);
        // The first check took 100 as is; this one gives 0.3 * 300 + 0.7 * 100 = 160.
        assertEquals(160, PingManager.getSmoothedPing(uuid), 1e-9);
        // 160 is 10 into the 150-wide band up to 300, so the multiplier falls by 10/150 of its
        // 0.75 span: 1 - 0.05 = 0.95.
        assertEquals(1.0 - 10.0 / 150 * 0.75, PingManager.getRangeMultiplier(uuid), 1e-9);
        player.f_8943_ = 1000;
        Config.smoothingFactor = 1.0;
        PingManager.onServerTick(tick);
        assertEquals(0.25, PingManager.getRangeMultiplier(uuid));
        PingManager.clearAll();
    }
}
