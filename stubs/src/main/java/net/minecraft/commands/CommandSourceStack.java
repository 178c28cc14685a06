// Stand-in for Minecraft's CommandSourceStack, not the real one.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final String name;
    private final int permission;
    private final Consumer<Component> output;

    public CommandSourceStack(MinecraftServer server, String name, int permission, Consumer<Component> output) {
        this.server = server;
        this.name = name;
        this.permission = permission;
        this.output = output;
    }

    /** hasPermission */
    public boolean m_6761_(int level) {
        return permission >= level;
    }

    /** sendSuccess */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        // Ignores broadcastToOps; the game's sendSuccess also tells other ops when it is true.
        output.accept(message.get());
    }

    /** getServer */
    public MinecraftServer m_81377_() {
        return server;
    }

    /** getTextName */
    public String m_81368_() {
        return name;
    }
}
