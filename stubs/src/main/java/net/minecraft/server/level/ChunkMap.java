// Stand-in for Minecraft's ChunkMap, not the real one.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.network.ServerPlayerConnection;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ChunkMap {
    private final ServerLevel level;
    private final List<TrackedEntity> entities = new ArrayList<>();

    public ChunkMap(ServerLevel level) {
        this.level = level;
    }

    public void addEntity(Entity entity, int range) {
        entities.add(new TrackedEntity(entity, range));
    }

    /** Each tracked entity checked against every player. */
    public void tick() {
        for (TrackedEntity tracked : entities) {
            level.m_7654_().m_6846_().m_11314_().forEach(tracked::updatePlayer);
        }
    }

    public class TrackedEntity {
        /** serverEntity */
        final ServerEntity f_140471_;
        /** entity */
        final Entity f_140472_;
        /** range in blocks */
        private final int f_140473_;
        /** seenBy */
        private final Set<ServerPlayerConnection> f_140475_ = new HashSet<>();

        TrackedEntity(Entity entity, int range) {
            f_140471_ = new ServerEntity(entity);
            f_140472_ = entity;
            f_140473_ = range;
        }

        /** getEffectiveRange */
        private int m_140496_() {
            // Returns the range as given; the game's getEffectiveRange takes the largest range of
            // the entity and its passengers and scales it by the server's entity broadcast range
            // percentage.
            return f_140473_;
        }

        /** The game's rule: another player within min(range, view distance) in X/Z sees the entity. */
        public void updatePlayer(ServerPlayer player) {
            double range = Math.min(m_140496_(), level.m_7654_().m_6846_().m_11312_() * 16);
            Vec3 diff = player.m_20182_().m_82546_(f_140472_.m_20182_());
            boolean inRange = diff.f_82479_ * diff.f_82479_ + diff.f_82481_ * diff.f_82481_ <= range * range;
            if (player != f_140472_ && inRange && f_140472_.m_6459_(player)) {
                if (f_140475_.add(player.f_8906_)) f_140471_.m_8541_(player);
            } else if (f_140475_.remove(player.f_8906_)) {
                f_140471_.m_8534_(player);
            }
        }
    }
}
