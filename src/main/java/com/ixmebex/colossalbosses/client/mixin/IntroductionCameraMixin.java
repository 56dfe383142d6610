/*
 * Each frame, after the vanilla camera setup finishes, this overrides the camera while a client
 * introduction is active, moving it to the introduction's interpolated position and aiming it at
 * its interpolated target; the shadowed members expose Camera's private field and setters.
 */
package com.ixmebex.colossalbosses.client.mixin;

import com.ixmebex.colossalbosses.client.ClientIntroduction;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class IntroductionCameraMixin {
    @Shadow
    private boolean detached;

    @Shadow
    protected abstract void setPosition(Vec3 position);

    @Shadow
    protected abstract void setRotation(float yaw, float pitch, float roll);

    @Inject(method = "setup", at = @At("TAIL"))
    private void colossalbosses$introduction(
            BlockGetter level,
            Entity entity,
            boolean detached,
            boolean reversed,
            float partial,
            CallbackInfo callback) {
        if (!ClientIntroduction.active()) {
            return;
        }

        Vec3 anchor = ClientIntroduction.cameraPosition(partial);
        // The vector from camera to target drives the rotation below, and partial is the frame's
        // interpolation fraction.
        Vec3 direction = ClientIntroduction.cameraTarget(partial).subtract(anchor);

        this.detached = true;
        this.setPosition(anchor);
        // Yaw follows Minecraft's convention, so a direction of (0,0,1) gives 0 and (-1,0,0) gives
        // 90; pitch is negated because positive pitch looks down, so a target 1 up and 1 away
        // gives -45.
        this.setRotation((float) Math.toDegrees(Math.atan2(-direction.x, direction.z)),
                (float) -Math.toDegrees(Math.atan2(direction.y, direction.horizontalDistance())), 0.0F);
    }
}
