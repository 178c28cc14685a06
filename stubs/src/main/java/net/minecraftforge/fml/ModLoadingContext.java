// Stand-in for Forge's ModLoadingContext, not the real one.
package net.minecraftforge.fml;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

/** The context of the mod being constructed. */
public class ModLoadingContext {
    private static final ModLoadingContext CONTEXT = new ModLoadingContext();
    public String modId;
    /** SERVER configs, by mod id */
    public final Map<String, ForgeConfigSpec> serverConfigs = new LinkedHashMap<>();

    public static ModLoadingContext get() {
        return CONTEXT;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        serverConfigs.put(modId, spec);
    }
}
