// Stand-in for Forge's FMLJavaModLoadingContext, not the real one.
package net.minecraftforge.fml.javafmlmod;

import java.util.HashMap;
import java.util.Map;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;

public class FMLJavaModLoadingContext {
    private static final FMLJavaModLoadingContext CONTEXT = new FMLJavaModLoadingContext();
    private final Map<String, IEventBus> buses = new HashMap<>();

    public static FMLJavaModLoadingContext get() {
        return CONTEXT;
    }

    /** The bus of the mod being constructed: lifecycle and config events. */
    public IEventBus getModEventBus() {
        return buses.computeIfAbsent(ModLoadingContext.get().modId, id -> new EventBus());
    }
}
