// Stand-in for Minecraft's ServerPlayer, not the real one.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerPlayerConnection;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Entity {
    /** latency in ms */
    public int f_8943_;
    /** connection */
    public final ServerPlayerConnection f_8906_ = new ServerPlayerConnection();

    /** An offline-mode player: the UUID comes from the name. */
    public ServerPlayer(String name, ServerLevel level, Vec3 position) {
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name, level, position);
    }

    /** sendSystemMessage: the client is this console, so the message is printed with the player's name. */
    public void m_213846_(Component message) {
        System.out.println("[" + m_7755_().getString() + "] " + message);
    }
}
