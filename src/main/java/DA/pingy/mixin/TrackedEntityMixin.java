package DA.pingy.mixin;

import DA.pingy.Config;
import DA.pingy.PingManager;

import java.util.Set;

import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerPlayerConnection;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Checks each player against the radius computed by PingManager.
 *
 * <p>Follows the vanilla logic: if the player is inside the adapted radius,
 * it is added to the tracking set; if it left, it is removed. Compares on X/Z only.
 */
@Mixin(targets = "net.minecraft.server.level.ChunkMap$TrackedEntity")
public abstract class TrackedEntityMixin {

    @Shadow @Final ServerEntity f_140471_;
    @Shadow @Final Entity f_140472_;
    @Shadow @Final private int f_140473_;
    @Shadow @Final private Set<ServerPlayerConnection> f_140475_;

    @Shadow abstract int m_140496_();

    @Inject(method = "updatePlayer", at = @At("HEAD"), cancellable = true)
    private void pingy$adjustTrackingRange(ServerPlayer player, CallbackInfo ci) {
        // The tracked entity itself is always left to the vanilla path.
        if (player == f_140472_) {
            return;
        }

        // Range multiplier: 1.0 = normal, below that = reduced range
        double multiplier = PingManager.getRangeMultiplier(player);
        // A multiplier of 1.0 or more never reaches the custom path, so this mixin can only shrink
        // ranges, never widen them.
        if (multiplier >= 1.0) {
            return; // normal range, vanilla does the calculation
        }

        // Cancel vanilla's updatePlayer calculation — we do our own
        ci.cancel();

        // Effective range = entity's base range * multiplier
        int entityRange = m_140496_();
        // Example: base range 64 with multiplier 0.5 gives 32, then raised to minAbsoluteRange if
        // that is higher, but never above the base range.
        double adjustedRange = entityRange * multiplier;
        adjustedRange = Math.min(Math.max(adjustedRange, Config.minAbsoluteRange), entityRange);

        // Safety: never exceed the server's view distance
        if (f_140472_.m_9236_() instanceof ServerLevel serverLevel) {
            // The cap is applied after the floor, so a view distance below minAbsoluteRange wins.
            // With no ServerLevel there is no cap at all.
            int viewDistanceBlocks = serverLevel.m_7654_().m_6846_().m_11312_() * 16;
            adjustedRange = Math.min(adjustedRange, viewDistanceBlocks);
        }

        double rangeSq = adjustedRange * adjustedRange;

        // Distance on X/Z, ignoring Y
        Vec3 diff = player.m_20182_().m_82546_(f_140472_.m_20182_());
        // Squared distances avoid a square root. Y is ignored, so a player directly above or below
        // at any height counts as in range.
        double distanceSq = diff.f_82479_ * diff.f_82479_ + diff.f_82481_ * diff.f_82481_;

        boolean shouldTrack = distanceSq <= rangeSq && f_140472_.m_6459_(player);

        if (shouldTrack) {
            // add and remove report whether membership changed, so the f_140471_ calls run once
            // per entry or exit, not every update.
            if (this.f_140475_.add(player.f_8906_)) {
                this.f_140471_.m_8541_(player);
            }
        } else {
            if (this.f_140475_.remove(player.f_8906_)) {
                this.f_140471_.m_8534_(player);
            }
        }
    }
}
