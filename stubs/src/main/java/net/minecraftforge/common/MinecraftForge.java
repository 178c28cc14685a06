// Stand-in for Forge's MinecraftForge, not the real one.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    /** The common bus: game events. */
    public static final IEventBus EVENT_BUS = new EventBus();
}
