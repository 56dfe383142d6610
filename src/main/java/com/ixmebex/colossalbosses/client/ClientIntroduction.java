/*
 * Runs a client-side camera introduction driven by IntroductionPayload messages. accept starts or
 * ends a session. The tick handler keeps the player frozen in third person at a fixed yaw, and it
 * ends the session on death, a dimension change, a timeout or drift from the slot. The other
 * handlers block movement and interaction, hide the hand and blend the field of view. All handlers
 * share the static session, previousCamera and previousGui fields, and finish restores the saved
 * settings and clears the session. cameraPosition and cameraTarget read the session, so they may
 * only be called while active() is true.
 */
package com.ixmebex.colossalbosses.client;

import com.ixmebex.colossalbosses.Introduction;
import com.ixmebex.colossalbosses.IntroductionPayload;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

@EventBusSubscriber(modid = "colossalbosses", value = Dist.CLIENT)
public final class ClientIntroduction {
    /**
     * Current introduction payload; null means no introduction is running, and then every event
     * handler returns without acting.
     */
    private static IntroductionPayload session;
    /**
     * Camera type captured when a session starts; finish restores it on an incomplete end and uses
     * first person on completion instead.
     */
    private static CameraType previousCamera;
    /**
     * GUI-hidden flag captured when a session starts; finish restores it in every case.
     */
    private static boolean previousGui;

    private ClientIntroduction() {
    }

    public static void accept(IntroductionPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!payload.active()) {
            // An end message only closes the session with the same sequence, so a stale end for an
            // earlier introduction leaves a newer one running.
            if (session != null && session.sequence().equals(payload.sequence())) {
                finish(payload.completed());
            }
            return;
        }
        if (minecraft.player == null || minecraft.level == null || !minecraft.level.dimension().location().equals(payload.dimension())) {
            return;
        }
        // Skips payloads whose start is already Introduction.DURATION ticks or more in the past.
        if (minecraft.level.getGameTime() - payload.started() >= Introduction.DURATION) {
            return;
        }
        // Ending the previous session first restores the user's own camera and GUI flag, so the
        // values captured below are not the forced third-person, hidden-GUI ones.
        if (session != null) {
            finish(false);
        }
        session = payload;
        previousCamera = minecraft.options.getCameraType();
        previousGui = minecraft.options.hideGui;
        minecraft.options.hideGui = true;
        minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        // Turns the player to face opposite the payload yaw.
        minecraft.player.setYRot(payload.yaw() + 180.0F);
        minecraft.player.setXRot(Introduction.PLAYER_PITCH);
    }

    public static boolean active() {
        return session != null;
    }

    public static double age(float partial) {
        ClientLevel level = Minecraft.getInstance().level;
        // Ticks since the session start plus the partial tick, clamped at zero; for example, game
        // time 1005, start 1000 and partial 0.5 give 5.5.
        return session == null || level == null ? 0.0 : Math.max(0.0F, level.getGameTime() - session.started() + partial);
    }

    private static Vec3 eyes() {
        LocalPlayer player = Minecraft.getInstance().player;
        // Falls back to an eye height of 1.62 when no player exists.
        return session.slot().add(0.0, player == null ? 1.62 : player.getEyeHeight(), 0.0);
    }

    public static Vec3 cameraPosition(float partial) {
        return Introduction.camera(session.origin(), session.yaw(), eyes(), age(partial));
    }

    public static Vec3 cameraTarget(float partial) {
        return Introduction.cameraTarget(session.origin(), session.yaw(), eyes(), age(partial));
    }

    private static void finish(boolean completed) {
        Minecraft minecraft = Minecraft.getInstance();
        if (session == null) return;
        minecraft.options.setCameraType(completed ? CameraType.FIRST_PERSON : previousCamera);
        minecraft.options.hideGui = previousGui;
        session = null;
        previousCamera = null;
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        if (!active()) return;
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        ClientLevel level = minecraft.level;
        // Ends the session if the player is missing or dead, the dimension differs, more than 180
        // ticks have passed, or the player is over 3 blocks (squared distance 9) from the slot.
        if (player == null || level == null || !player.isAlive() || !level.dimension().location().equals(session.dimension())
                || age(0.0F) > 180.0
                || player.position().distanceToSqr(session.slot()) > 9.0) {
            finish(false);
            return;
        }
        // Reapplied every tick so the user's camera or GUI toggles are overridden; motion is
        // zeroed to hold the player in place.
        minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        minecraft.options.hideGui = true;
        player.setYRot(session.yaw() + 180.0F);
        player.setXRot(Introduction.PLAYER_PITCH);
        player.setDeltaMovement(Vec3.ZERO);
    }

    @SubscribeEvent
    public static void movement(MovementInputUpdateEvent event) {
        if (!active()) return;
        Input input = event.getInput();
        // Clears every movement, jump and sneak input while a session runs.
        input.forwardImpulse = 0.0F;
        input.leftImpulse = 0.0F;
        input.up = false;
        input.down = false;
        input.left = false;
        input.right = false;
        input.jumping = false;
        input.shiftKeyDown = false;
    }

    @SubscribeEvent
    public static void interaction(InputEvent.InteractionKeyMappingTriggered event) {
        if (active()) {
            // Cancels the use, attack or pick action and suppresses the arm swing.
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    @SubscribeEvent
    public static void hand(RenderHandEvent event) {
        if (active()) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void player(RenderPlayerEvent.Pre event) {
        // Hides the local player's model only while the camera is within 0.8 blocks of its eye
        // point.
        if (active() && event.getEntity() == Minecraft.getInstance().player && cameraPosition(0.0F).distanceTo(eyes()) < 0.8) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void fov(ViewportEvent.ComputeFov event) {
        if (active()) {
            double progress = Introduction.cameraReturn(age((float) event.getPartialTick()));
            // Blends from a fixed 80 toward the normal FOV by cameraReturn progress; for example,
            // a normal FOV of 70 at progress 0.5 gives 75.
            event.setFOV(80.0 + (event.getFOV() - 80.0) * progress);
        }
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Restores the saved camera and GUI settings on disconnect; finish does nothing if no
        // session is active.
        finish(false);
    }
}
