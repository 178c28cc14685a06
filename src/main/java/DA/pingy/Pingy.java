package DA.pingy;

import DA.pingy.command.PingyCommand;

import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLDedicatedServerSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * Entry point of the Pingy mod — dynamic tracking by latency.
 *
 * How it works:
 *   - Reads each player's latency at a regular interval
 *   - Smooths the latency with an exponential moving average (EMA) to avoid spikes
 *   - Computes a tracking range multiplier for players above the threshold
 *   - As soon as the latency drops back below the threshold, the multiplier returns to normal
 */
@Mod(Pingy.MODID)
public class Pingy {

    public static final String MODID = "pingy";
    public static final Logger LOGGER = LogUtils.getLogger();

    public Pingy() {
        // Server config
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, Config.SPEC);

        // Forge events: lifecycle on the mod bus, game events on the common bus
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::onServerSetup);
        MinecraftForge.EVENT_BUS.register(this);
        // Registering the Class object subscribes only its static @SubscribeEvent methods, which
        // is what PingManager's handlers are.
        MinecraftForge.EVENT_BUS.register(PingManager.class);

        LOGGER.info("[Pingy] Mod loaded — Dynamic entity tracking by latency");
    }

    public void onServerSetup(FMLDedicatedServerSetupEvent event) {
        LOGGER.info("[Pingy] Dedicated server setup");
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        PingyCommand.register(event.getDispatcher());
        LOGGER.info("[Pingy] Commands registered");
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // This also resets the tick counter, so a later server started in the same process begins
        // with empty state.
        PingManager.clearAll();
        LOGGER.info("[Pingy] Latency data cleared");
    }
}
