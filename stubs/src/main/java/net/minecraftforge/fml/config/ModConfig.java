// Stand-in for Forge's ModConfig, not the real one.
package net.minecraftforge.fml.config;

public class ModConfig {
    public enum Type { SERVER }
}
