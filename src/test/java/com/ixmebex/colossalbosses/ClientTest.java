/*
 * Checks the client side of the colossus encounter. This covers the introduction payload sent to
 * participants, the camera, FOV, GUI and input the client holds during an introduction, how the
 * view ends, the custom boss bar drawing, and the model's lit eyes and runes. Each test starts a
 * Host server and binds a player with op. It then either activates a real keystone through
 * activate or pushes a hand-made payload with send. The Minecraft client is one shared instance,
 * so op resets its camera and GUI options before each test uses them.
 */
package com.ixmebex.colossalbosses;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import com.ixmebex.colossalbosses.EncounterRules.Stage;
import com.ixmebex.colossalbosses.client.ClientIntroduction;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource.Vertex;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.*;
import net.neoforged.neoforge.common.util.FakePlayer;
import org.junit.jupiter.api.Test;
import standin.Host;

class ClientTest {
    /**
     * The client singleton is shared by every test; its options outlive a single test, which is
     * why op resets them.
     */
    private static final Minecraft MC = Minecraft.getInstance();
    /**
     * The only render type the colossus model is expected to fill;
     * aSummonedColossusIsDrawnAsStoneVolumes asserts no other buffer appears.
     */
    private static final RenderType BLOCKS = RenderType.entityCutoutNoCull(TextureAtlas.LOCATION_BLOCKS);
    /**
     * Expected draw calls as the Host GUI records them. The bar is 182 wide starting at x 149, so
     * the markers at x 210 and 270 sit near 149 + 182/3 and 149 + 2·182/3.
     */
    private static final String BACKGROUND = "sprite minecraft:boss_bar/blue_background 149 12 182 5",
            MARKER1 = "fill 210 12 211 17 ff101820", MARKER2 = "fill 270 12 271 17 ff101820", NAME = "text Stone Colossus 198 3 ffffff";

    @Test
    void participantsGetThePayloadThroughTheCodecFakePlayersNothing() {
        Host host = Host.get();
        host.startServer();
        ServerPlayer a = op(host, 0);
        FakePlayer fake = new FakePlayer(host.overworld, "Fake");
        fake.moveTo(2.5, 64, 0.5, 0, 0);
        host.overworld.addFreshEntity(fake);
        StoneColossus boss = activate(host, a);
        // The fake player is still held by BossIntroductions even though it receives no payload.
        assertTrue(BossIntroductions.holds(fake.getUUID()));
        assertEquals(List.of(), fake.payloads);
        IntroductionPayload got = (IntroductionPayload) a.payloads.get(0);
        // The sequence UUID is random, so it is taken from the received payload. The other fields
        // are checked exactly: boss id, dimension, start game time, boss position and yaw, A's
        // position, and the two flags.
        assertEquals(List.of(new IntroductionPayload(got.sequence(), boss.getUUID(), Level.OVERWORLD.location(),
                host.overworld.getGameTime(), boss.position(), boss.getYRot(), a.position(), true, false)), a.payloads);
        // The payload reached the client and started the view there.
        assertTrue(ClientIntroduction.active());
    }

    @Test
    void activationTurnsTheClientToTheBossUntilItEnds() {
        Host host = Host.get();
        host.startServer();
        ServerPlayer a = op(host, 0);
        MC.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
        activate(host, a);
        // The third-person-front camera set just before activation is overridden to
        // third-person-back while the view runs.
        assertEquals(CameraType.THIRD_PERSON_BACK, MC.options.getCameraType());
        assertTrue(MC.options.hideGui);
        Host.Frame frame = host.frame(0);
        assertEquals(80, frame.fov(), 1e-9);
        assertFalse(frame.handDrawn());
        assertTrue(frame.ownModelDrawn());
        // activate leaves the introduction at age 0, so 140 more ticks bring it to age 140, by
        // which point it has ended.
        host.tick(140);
        assertFalse(ClientIntroduction.active());
        assertEquals(CameraType.FIRST_PERSON, MC.options.getCameraType());
        assertFalse(MC.options.hideGui);
    }

    @Test
    void cameraAndFovReturnFromTheWideShotToTheEyes() {
        Host host = Host.get();
        host.startServer();
        activate(host, op(host, 0)); // the boss rises at (0.5, 64, 31.5) facing -z, A stands at (0.5, 64, 5.5)
        // The wide shot starts 80 blocks in front of the boss along its facing (31.5 − 80 =
        // −48.5), 3 blocks above the ground. It aims at a point 52 blocks above the boss's feet
        // (64 + 52 = 116).
        near(new Vec3(0.5, 67, -48.5), ClientIntroduction.cameraPosition(0));
        near(new Vec3(0.5, 116, 31.5), ClientIntroduction.cameraTarget(0));
        assertEquals(80, host.frame(0).fov(), 1e-9);
        host.tick(120);
        // FOV steps down from 80 at age 0 to 75 at age 120 and to 70 at age 140.
        assertEquals(75, host.frame(0).fov(), 1e-9);
        host.tick(17); // age 137: the camera is 0.86 blocks from the eyes
        assertTrue(host.frame(0).ownModelDrawn());
        host.tick(); // age 138: 0.39 blocks
        assertFalse(host.frame(0).ownModelDrawn());
        host.tick(); // age 139, so partial tick 1 is age 140
        Vec3 eyes = new Vec3(0.5, 64.0 + 1.62F, 5.5);
        double pitch = Math.toRadians(50);
        near(eyes, ClientIntroduction.cameraPosition(1));
        // At age 140 the camera sits in A's eyes and looks 5 blocks toward +z, raised 50 degrees.
        near(eyes.add(0, 5 * Math.sin(pitch), 5 * Math.cos(pitch)), ClientIntroduction.cameraTarget(1));
        assertEquals(70, host.frame(1).fov(), 1e-9);
    }

    @Test
    void theViewHoldsCameraAndLookAndSuppressesInputAndHand() {
        Host host = Host.get();
        host.startServer();
        ServerPlayer a = op(host, 0);
        UUID sequence = UUID.randomUUID();
        // There is no keystone here, so only the client's handling of the payload is tested.
        send(a, sequence, Level.OVERWORLD, 0, true);
        assertEquals(CameraType.THIRD_PERSON_BACK, MC.options.getCameraType());
        assertEquals(270, MC.player.getYRot());
        // The first pass runs while the view is active. The send at the end of the pass
        // deactivates it, so the second pass checks that everything is released.
        for (boolean active : new boolean[] {true, false}) {
            MC.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
            Input in = MC.player.input;
            // Before each tick the input is set to fully pressed, so the tick's result shows
            // whether the view cleared it.
            in.forwardImpulse = in.leftImpulse = 1;
            in.up = in.down = in.left = in.right = in.jumping = in.shiftKeyDown = true;
            host.tick();
            assertEquals(active, in.forwardImpulse == 0 && in.leftImpulse == 0 && !(in.up | in.down | in.left | in.right | in.jumping | in.shiftKeyDown));
            assertEquals(active ? CameraType.THIRD_PERSON_BACK : CameraType.THIRD_PERSON_FRONT, MC.options.getCameraType());
            assertEquals(active ? 270 : 0, MC.player.getYRot()); // the server keeps A at yaw 0
            assertEquals(active ? -50 : 0, MC.player.getXRot());
            // The press is cancelled and the hand does not swing only while the view is active.
            var press = host.press();
            assertEquals(active, press.isCanceled());
            assertEquals(!active, press.shouldSwingHand());
            assertEquals(!active, host.frame(0).handDrawn());
            send(a, sequence, Level.OVERWORLD, 0, false);
        }
    }

    @Test
    void endPayloadsRestoreTheViewForeignOnesAreIgnored() {
        Host host = Host.get();
        host.startServer();
        ServerPlayer a = op(host, 0);
        MC.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
        MC.options.hideGui = true;
        activate(host, a);
        a.moveTo(0.5, 64, 8, 0, 0); // 2.5 blocks from the slot: the server releases A, the client alone would not
        host.tick();
        assertFalse(ClientIntroduction.active());
        // An end sent by the server restores the camera and GUI flag as they were before
        // activation: front camera and hidden GUI.
        assertEquals(CameraType.THIRD_PERSON_FRONT, MC.options.getCameraType());
        assertTrue(MC.options.hideGui);

        UUID sequence = UUID.randomUUID();
        // Neither of these two payloads starts the view. The first is already 140 ticks old, and
        // the second is for the nether while A is in the overworld.
        send(a, sequence, Level.OVERWORLD, 140, true);
        send(a, sequence, Level.NETHER, 0, true);
        assertFalse(ClientIntroduction.active());
        // A payload 139 ticks old still starts the view.
        send(a, sequence, Level.OVERWORLD, 139, true);
        send(a, UUID.randomUUID(), Level.OVERWORLD, 0, false);
        assertTrue(ClientIntroduction.active());
        send(a, sequence, Level.OVERWORLD, 0, false);
        assertFalse(ClientIntroduction.active());
    }

    @Test
    void theClientEndsTheViewOnDriftDimensionDeathLogoutAge() {
        Host host = Host.get();
        host.startServer();
        ServerPlayer a = op(host, 0);
        send(a, UUID.randomUUID(), Level.OVERWORLD, 0, true);
        a.moveTo(0.5, 64, 3.4, 0, 0); // 2.9 blocks from the slot
        // A hand-made payload with no server behind it stays active through age 180 at 2.9 blocks
        // of drift, and ends on the next tick.
        host.tick(180);
        assertTrue(ClientIntroduction.active());
        host.tick();
        assertFalse(ClientIntroduction.active());
        // At z 3.6, A is 3.1 blocks from the slot, past the 2.9 that was tolerated above, so the
        // client ends the view on its own.
        ends(host, a, () -> a.moveTo(0.5, 64, 3.6, 0, 0));
        ends(host, a, () -> a.teleportTo(host.nether, 0.5, 64, 0.5, 0, 0));
        // A is brought back to the overworld spawn first, so the next view is not ended at once by
        // dimension or drift instead of by death.
        a.teleportTo(host.overworld, 0.5, 64, 0.5, 0, 0);
        host.tick();
        ends(host, a, () -> a.setHealth(0));
        // Health is restored so the logout case is not ended by death instead.
        a.setHealth(20);
        ends(host, a, () -> host.logout(a));
    }

    @Test
    void theColossusBarIsDrawnWithMarkersAndName() {
        Host host = Host.get();
        host.startServer();
        ServerPlayer a = op(host, 0);
        host.command(a, "/colossalbosses summon");
        boss(host).setHealth(300);
        host.tick();
        // At 300 of 600 health the progress sprite is half the bar: 182 × 0.5 = 91. It is drawn
        // between the background and the markers.
        assertEquals(List.of(BACKGROUND, "sprite minecraft:boss_bar/blue_progress 149 12 91 5", MARKER1, MARKER2, NAME),
                host.frame(0).gui().drawn);
    }

    @Test
    void emptyBarHasNoProgressOtherBarsStayVanilla() {
        Host host = Host.get();
        host.startServer();
        ServerPlayer a = op(host, 0);
        ServerBossEvent bar = bar(Component.translatable("entity.colossalbosses.stone_colossus"), a);
        // A colossus-named bar built here, not by any boss, gets the colossus drawing; the bar's
        // name alone decides the style. At progress 0 the progress sprite is left out.
        bar.setProgress(0);
        assertEquals(List.of(BACKGROUND, MARKER1, MARKER2, NAME), host.frame(0).gui().drawn);
        // A is taken off the colossus bar so only the wither bar is on screen for the next check.
        bar.removePlayer(a);
        bar(Component.translatable("entity.minecraft.wither"), a);
        assertEquals(List.of("vanilla boss bar entity.minecraft.wither"), host.frame(0).gui().drawn);
    }

    @Test
    void aSummonedColossusIsDrawnAsStoneVolumes() {
        Host host = Host.get();
        host.startServer();
        host.command(op(host, 90), "/colossalbosses summon");
        StoneColossus boss = boss(host);
        Host.Frame frame = host.frame(0);
        var buffers = frame.buffers().vertices;
        assertEquals(Set.of(BLOCKS), buffers.keySet());
        List<Vertex> all = buffers.get(BLOCKS);
        // The model is drawn as whole 384-vertex volumes, which lit() relies on when it splits the
        // buffer.
        assertEquals(0, all.size() % 384);
        // The top vertex is 116 ± 2 blocks above the boss's feet, the same height as the headroom
        // the summon command requires.
        assertEquals(116, all.stream().mapToDouble(v -> v.y).max().getAsDouble() - boss.getY(), 2);
        List<List<Vertex>> eyes = lit(frame);
        assertEquals(2, eyes.size());
        for (List<Vertex> eye : eyes) {
            Vertex v = eye.get(0);
            // Before awakening the eyes are grey: equal red, green and blue.
            assertTrue(v.red == v.green && v.green == v.blue);
            assertTrue(boss.worldToLocal(centre(eye)).z > 20); // the face turns with the boss's yaw
        }
    }

    @Test
    void runesGlowOnlyWhenExposedAwakenedEyesRed() {
        Host host = Host.get();
        host.startServer();
        ServerPlayer a = op(host, 0);
        StoneColossus boss = activate(host, a);
        // redness gives 3 + 97 × awakeningLight: 3 at 0, 3 + 97 × 0.5 = 51.5 after 10 ticks, and
        // 100 when fully awake.
        assertEquals(3, redness(host), 1e-3); // awakeningLight 0
        host.tick(10);
        assertEquals(51.5, redness(host), 1e-3); // awakeningLight 0.5
        boss.setHealth(300); // phase 2: the second slam leads to a swipe and BACK_EXPOSED
        until(host, a, boss, Stage.EXPOSED);
        assertEquals(100, redness(host), 1e-3);
        int hand = boss.activeHand();
        // While EXPOSED, the active hand's rune glows and the other hand's rune and the back rune
        // stay dark.
        glows(host, boss.runePosition(hand, 0), boss.runePosition(1 - hand, 0), boss.backRunePosition(0));
        until(host, a, boss, Stage.SWIPE);
        // During SWIPE no rune glows; only the two eyes are lit.
        assertEquals(2, lit(host.frame(0)).size());
        until(host, a, boss, Stage.BACK_EXPOSED);
        // During BACK_EXPOSED the glow moves to the back rune and both hand runes stay dark.
        glows(host, boss.backRunePosition(0), boss.runePosition(0, 0), boss.runePosition(1, 0));
    }

    /** An op at spawn bound to the client, which starts in first person with the GUI shown. */
    private static ServerPlayer op(Host host, float yaw) {
        ServerPlayer a = host.join("A", 0.5, 64, 0.5, yaw);
        a.permissionLevel = 2;
        host.connect(a);
        // These options belong to the shared client rather than to the new server, so they are
        // reset here.
        MC.options.setCameraType(CameraType.FIRST_PERSON);
        MC.options.hideGui = false;
        return a;
    }

    private static StoneColossus activate(Host host, ServerPlayer a) {
        // The op receives a keystone and places it at (0, 64, 3), facing back at A. The boss then
        // rises at z 3.5 + 28 = 31.5.
        host.command(a, "/colossalbosses keystone");
        assertTrue(host.place(a, new BlockPos(0, 64, 3)));
        // One tick lets the keystone's block entity fire and spawn the boss.
        host.tick();
        return boss(host);
    }

    private static StoneColossus boss(Host host) {
        // This fails the test with an index error if no colossus stands near spawn.
        return host.overworld.getEntitiesOfClass(StoneColossus.class, new AABB(-99, 0, -99, 99, 99, 99)).get(0);
    }

    /** A payload with no server session, started `age` ticks ago, boss yaw 90, A's slot at spawn. */
    private static void send(ServerPlayer a, UUID sequence, ResourceKey<Level> dimension, long age, boolean active) {
        // The start time is the current game time minus age, so the client treats the view as
        // already age ticks old.
        BossNetwork.send(a, new IntroductionPayload(sequence, UUID.randomUUID(), dimension.location(), a.level().getGameTime() - age,
                new Vec3(0.5, 64, 31.5), 90, new Vec3(0.5, 64, 0.5), active, false));
    }

    private static void ends(Host host, ServerPlayer a, Runnable change) {
        // Each case opens a new view with a new sequence, so the end of an earlier view cannot
        // carry over.
        send(a, UUID.randomUUID(), Level.OVERWORLD, 0, true);
        assertTrue(ClientIntroduction.active());
        change.run();
        host.tick();
        assertFalse(ClientIntroduction.active());
    }

    private static ServerBossEvent bar(Component name, ServerPlayer a) {
        // The color is BLUE to match the blue sprites expected in BACKGROUND.
        ServerBossEvent bar = new ServerBossEvent(name, BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.PROGRESS);
        bar.addPlayer(a);
        return bar;
    }

    /** Ticks until the boss reaches the stage; A heals between slams. */
    private static void until(Host host, ServerPlayer a, StoneColossus boss, Stage stage) {
        // Capped at 1000 ticks. A is healed every tick so the slams cannot kill A before the stage
        // is reached.
        for (int i = 0; i < 1000 && boss.stage() != stage; i++) {
            host.tick();
            a.setHealth(20);
        }
        assertEquals(stage, boss.stage());
    }

    /** The volumes drawn full-bright: 384 vertices each. */
    private static List<List<Vertex>> lit(Host.Frame frame) {
        List<Vertex> all = frame.buffers().vertices.get(BLOCKS);
        List<List<Vertex>> lit = new ArrayList<>();
        for (int i = 0; i < all.size(); i += 384) {
            List<Vertex> volume = all.subList(i, i + 384);
            // A volume counts as lit only if every one of its vertices is full-bright.
            if (volume.stream().allMatch(v -> v.light == LightTexture.FULL_BRIGHT)) lit.add(volume);
        }
        return lit;
    }

    private static Vec3 centre(List<Vertex> volume) {
        Vec3 sum = Vec3.ZERO;
        for (Vertex v : volume) sum = sum.add(v.x, v.y, v.z);
        // The centre is the plain average of all vertex positions.
        return sum.scale(1.0 / volume.size());
    }

    /** Red over blue of the first eye, 3 + 97 x awakeningLight for the red eyes. */
    private static double redness(Host host) {
        // Uses the first vertex of the first lit volume, which is an eye.
        Vertex eye = lit(host.frame(0)).get(0).get(0);
        return eye.red / eye.blue;
    }

    /** Besides the eyes one volume glows: near the given rune, not the others. */
    private static void glows(Host host, Vec3 rune, Vec3... dark) {
        List<List<Vertex>> lit = lit(host.frame(0));
        // Two eyes plus one rune are lit. The eyes come first in drawing order, so the rune is the
        // volume at index 2.
        assertEquals(3, lit.size());
        Vec3 glow = centre(lit.get(2));
        assertTrue(glow.distanceTo(rune) < 8);
        // The lit volume must be within 8 blocks of the expected rune and more than 8 blocks from
        // each of the others.
        for (Vec3 other : dark) assertTrue(glow.distanceTo(other) > 8);
    }

    private static void near(Vec3 expected, Vec3 actual) {
        assertEquals(0, expected.distanceTo(actual), 1e-6);
    }
}
