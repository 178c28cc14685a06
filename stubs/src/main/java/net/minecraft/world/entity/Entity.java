// Stand-in for Minecraft's Entity, not the real one.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final UUID uuid;
    private final String name;
    private final Level level;
    public Vec3 position;

    public Entity(UUID uuid, String name, Level level, Vec3 position) {
        this.uuid = uuid;
        this.name = name;
        this.level = level;
        this.position = position;
    }

    /** getUUID */
    public UUID m_20148_() {
        return uuid;
    }

    /** getName */
    public Component m_7755_() {
        return Component.m_237113_(name);
    }

    /** position */
    public Vec3 m_20182_() {
        return position;
    }

    /** level */
    public Level m_9236_() {
        return level;
    }

    /** broadcastToPlayer: every entity here may be sent to every player. */
    public boolean m_6459_(ServerPlayer player) {
        return true;
    }
}
