// Stand-in for Minecraft's ServerEntity, not the real one.
package net.minecraft.server.level;

import net.minecraft.world.entity.Entity;

/** Instead of sending packets, prints when a player starts and stops seeing the entity. */
public class ServerEntity {
    private final Entity entity;

    public ServerEntity(Entity entity) {
        this.entity = entity;
    }

    /** addPairing */
    public void m_8541_(ServerPlayer player) {
        System.out.println(player.m_7755_().getString() + " now sees " + entity.m_7755_().getString());
    }

    /** removePairing */
    public void m_8534_(ServerPlayer player) {
        System.out.println(player.m_7755_().getString() + " no longer sees " + entity.m_7755_().getString());
    }
}
