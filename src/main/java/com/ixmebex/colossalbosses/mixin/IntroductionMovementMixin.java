/*
 * Holds server players that BossIntroductions flags as held in place: at the start of each
 * Entity.move call, such a player is stopped and the move is cancelled, while other entities move
 * normally.
 */
package com.ixmebex.colossalbosses.mixin;

import com.ixmebex.colossalbosses.BossIntroductions;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public abstract class IntroductionMovementMixin {
    @Inject(method = "move", at = @At("HEAD"), cancellable = true)
    private void colossalbosses$hold(MoverType type, Vec3 movement, CallbackInfo callback) {
        // The cast to Object is needed because the mixin class is not typed as an Entity, so
        // instanceof ServerPlayer would not compile otherwise.
        if ((Object) this instanceof ServerPlayer player && BossIntroductions.holds(player.getUUID())) {
            // Clearing velocity stops stored momentum from carrying the player on once the hold
            // ends.
            player.setDeltaMovement(Vec3.ZERO);
            callback.cancel();
        }
    }
}
