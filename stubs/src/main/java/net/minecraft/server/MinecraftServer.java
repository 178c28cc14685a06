// Stand-in for Minecraft's MinecraftServer, not the real one.
package net.minecraft.server;

import net.minecraft.server.players.PlayerList;

public abstract class MinecraftServer {
    protected PlayerList playerList;

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }
}
