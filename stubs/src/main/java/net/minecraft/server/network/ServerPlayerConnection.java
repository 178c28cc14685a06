// Stand-in for Minecraft's ServerPlayerConnection, not the real one.
package net.minecraft.server.network;

/** One per player; stands for that player's network connection. */
public class ServerPlayerConnection {
}
