/*
 * Tests the Stone Colossus introduction that a placed keystone starts: a player places the
 * keystone and one server tick runs. Each test then checks the raised boss, where the Survival
 * participants were moved and how they face, the IntroductionPayload each one got, and the
 * keystone's state. Other cases cover refusals with their action-bar messages and retry delay,
 * BossFightParticipantsEvent listeners that edit or cancel the formation, and how held players are
 * protected and pinned. Release is covered for the end of the introduction, leaving Survival,
 * moving off the slot, logout, server stop and a running cinematic teleport. Every scenario begins
 * with start, which restarts the server of the one Host from Host.get(). The single bus listener
 * forwards to the static listener field, which a test sets just around place and clears in a
 * finally block.
 */
package com.ixmebex.colossalbosses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import com.andrew.cinematicteleport.CinematicTeleport;
import com.ixmebex.colossalbosses.EncounterRules.Stage;
import com.ixmebex.colossalbosses.api.event.BossFightParticipantsEvent;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;
import standin.Host;

class IntroductionTest {
    /**
     * The keystone spot lies three blocks along +z from A's spawn block, straight ahead of A's
     * view.
     */
    private static final BlockPos KEY = new BlockPos(0, 64, 3);
    /**
     * ORIGIN is where the colossus is expected to stand, 31 blocks along +z from A. START is A's
     * spawn, used to check that a refused activation left A where it was.
     */
    private static final Vec3 ORIGIN = new Vec3(0.5, 64, 31.5), START = new Vec3(0.5, 64, 0.5);
    /** The participants listener of the running test; registered once, as a listener stays for the whole run. */
    private static Consumer<BossFightParticipantsEvent> listener;
    static {
        // The field is read at each event, so a test's listener sees only the events fired while
        // it is set; null lets events pass untouched.
        NeoForge.EVENT_BUS.addListener(BossFightParticipantsEvent.class, event -> { if (listener != null) listener.accept(event); });
    }
    private Host host;

    /** A fresh world with op A at 0.5, y, 0.5 looking toward +z. */
    private ServerPlayer start(double y) {
        host = Host.get();
        host.startServer();
        ServerPlayer a = host.join("A", 0.5, y, 0.5, 0.0F);
        // Level 2 gives A operator rights, so a test can issue the summon command as A.
        a.permissionLevel = 2;
        return a;
    }

    /** The player places a keystone at pos, then one server tick runs. */
    private KeystoneBlockEntity place(ServerPlayer player, BlockPos pos) {
        // Puts a fresh keystone in inventory slot 0 before each placement, so the same player can
        // place again in a later scenario.
        player.getInventory().items.set(0, new ItemStack(ColossalBosses.KEYSTONE_ITEM.get()));
        assertTrue(host.place(player, pos));
        // The assertions that follow expect the activation, or its refusal, to have happened
        // within this one tick.
        host.tick();
        return (KeystoneBlockEntity) host.overworld.getBlockEntity(pos);
    }

    private List<StoneColossus> colossi() {
        // A 600-block square from y -100 to 400 covers every spot where these tests place players,
        // keystones and the boss.
        return host.overworld.getEntitiesOfClass(StoneColossus.class, new AABB(-300, -100, -300, 300, 400, 300));
    }

    private static IntroductionPayload last(ServerPlayer player) {
        // The newest payload is the player's current introduction state; this fails if none was
        // sent or the last one is another payload type.
        return (IntroductionPayload) player.payloads.get(player.payloads.size() - 1);
    }

    private static List<ServerPlayer> byUuid(ServerPlayer... players) {
        List<ServerPlayer> list = new ArrayList<>(List.of(players));
        // The tests expect the default participants and the formation slots to follow this UUID
        // string order.
        list.sort(Comparator.comparing(player -> player.getUUID().toString()));
        return list;
    }

    private static void assertNear(Vec3 expected, Vec3 actual) {
        // Compares by distance with a 1e-6 tolerance, so positions computed in floating point
        // still match.
        assertEquals(0.0, expected.distanceTo(actual), 1.0E-6, expected + " != " + actual);
    }

    /**
     * A released player's final payload is inactive; completed tells a finished introduction
     * (true) from an interrupted one (false).
     */
    private static void assertReleased(boolean success, ServerPlayer... players) {
        for (ServerPlayer player : players) {
            assertFalse(last(player).active());
            assertEquals(success, last(player).completed());
            assertFalse(BossIntroductions.holds(player.getUUID()));
        }
    }

    /**
     * B and C, both over 20 blocks from A, are still gathered, while the Creative player D stays
     * put and gets no payload.
     */
    @Test
    void placedKeystoneRaisesTheColossusAndFormsTheSurvivalPlayers() {
        ServerPlayer a = start(64), b = host.join("B", 10.5, 64, 20.5, 0), c = host.join("C", -20.5, 64, -5.5, 0);
        ServerPlayer d = host.join("D", 2.5, 64, 0.5, 0);
        d.setGameMode(GameType.CREATIVE);
        KeystoneBlockEntity key = place(a, KEY);

        assertEquals(1, colossi().size());
        StoneColossus boss = colossi().get(0);
        assertNear(ORIGIN, boss.position());
        // Yaw 180 makes the boss face -z, back toward the players and the keystone.
        assertEquals(180.0F, boss.getYRot());
        assertEquals(Stage.INTRODUCTION, boss.stage());
        assertTrue(boss.awakened());
        // Three slots 2.5 blocks apart along x in the row z 5.5, filled in UUID order: first
        // player at x 3.0, second at 0.5, third at -2.0.
        double[] xs = {3.0, 0.5, -2.0};
        List<ServerPlayer> order = byUuid(a, b, c);
        for (int i = 0; i < 3; i++) {
            ServerPlayer player = order.get(i);
            assertNear(new Vec3(xs[i], 64, 5.5), player.position());
            // Yaw 360 faces +z just as 0 does, toward the boss at ORIGIN; pitch -50 tilts the view
            // up at it.
            assertEquals(360.0F, player.getYRot());
            assertEquals(-50.0F, player.getXRot());
            IntroductionPayload sent = last(player);
            assertTrue(sent.active());
            assertEquals(boss.getUUID(), sent.boss());
            // The payload's slot must match where the server actually put the player.
            assertNear(player.position(), sent.slot());
        }
        assertEquals(new Vec3(2.5, 64, 0.5), d.position());
        assertTrue(d.payloads.isEmpty());
        assertTrue(key.used());
        assertEquals(boss.getUUID(), key.bossId());
        BlockState state = host.overworld.getBlockState(KEY);
        assertTrue(state.getValue(ColossusKeystone.TRIGGERED));
        // A triggered keystone is expected to emit light level 8.
        assertEquals(8, state.getLightEmission());
    }

    @Test
    void refusalsShowTheirMessageAndDeferTheKeystone() {
        ServerPlayer a = start(64);
        BlockPos slot = new BlockPos(0, 64, 5);
        // A stone block at x 0, z 5 sits inside the formation row, so the area is no longer flat
        // and clear.
        host.overworld.setBlock(slot, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        KeystoneBlockEntity key = place(a, KEY);
        assertEquals(List.of("Clear a flat, solid formation area in front of the Colossus before activating this keystone."), a.actionBar);
        assertTrue(colossi().isEmpty());
        assertEquals(START, a.position());
        host.overworld.setBlock(slot, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        // The refusal happened in place's tick; 99 further ticks leave the keystone unused and the
        // 100th activates it, so a refused keystone retries 100 ticks later.
        host.tick(99);
        assertFalse(key.used());
        host.tick();
        assertTrue(key.used());

        String arena = "The Colossus needs a loaded, open arena with 116 blocks of headroom and at most 80 participants.";
        // A keystone at y 204, and next a loaded chunk radius of 2, are each expected to fail with
        // this same arena message.
        a = start(204);
        place(a, new BlockPos(0, 204, 3));
        assertEquals(List.of(arena), a.actionBar);
        a = start(64);
        host.overworld.loadedChunkRadius = 2;
        place(a, KEY);
        assertEquals(List.of(arena), a.actionBar);
        assertTrue(colossi().isEmpty());

        a = start(64);
        // Eight rows of ten players spaced 2 blocks apart, plus A, give 81 eligible participants,
        // one over the limit of 80.
        for (int i = 0; i < 80; i++) host.join("P" + i, i % 10 * 2 - 9.5, 64, i / 10 * 2 - 9.5, 0);
        place(a, KEY);
        assertEquals(List.of("A Colossus introduction supports at most 80 selected Survival participants."), a.actionBar);
        assertTrue(colossi().isEmpty());

        // A second colossus within 128 blocks refuses without a message.
        a = start(64);
        host.command(a, "/colossalbosses summon");
        key = place(a, KEY);
        assertEquals(1, colossi().size());
        assertFalse(key.used());
        assertTrue(a.actionBar.isEmpty());

        // No eligible player within 8 blocks: a Creative op places it, a Survival player waits 20 blocks off.
        a = start(64);
        a.setGameMode(GameType.CREATIVE);
        ServerPlayer b = host.join("B", 0.5, 64, 23.5, 0);
        List<BossFightParticipantsEvent> seen = new ArrayList<>();
        listener = seen::add;
        try {
            key = place(a, KEY);
        } finally {
            listener = null;
        }
        // An activation with no eligible player is expected to end before the participants event
        // is posted.
        assertTrue(seen.isEmpty());
        assertTrue(colossi().isEmpty());
        assertFalse(key.used());
        assertTrue(b.payloads.isEmpty());
    }

    @Test
    void participantsListenersEditOrCancelTheFormation() {
        ServerPlayer a = start(64), b = host.join("B", 10.5, 64, 10.5, 0), c = host.join("C", -10.5, 64, 10.5, 0);
        ServerPlayer e = host.join("E", 0.5, 64, 100.5, 0);
        List<BossFightParticipantsEvent> seen = new ArrayList<>();
        // Drops B, then adds null, E 100 blocks away, and A a second time; the formation is
        // expected to skip the null and the duplicate A but keep E.
        listener = event -> {
            seen.add(event);
            event.getParticipants().remove(b);
            event.getParticipants().addAll(Arrays.asList(null, e, a));
        };
        try {
            place(a, KEY);
        } finally {
            listener = null;
        }
        BossFightParticipantsEvent event = seen.get(0);
        assertSame(host.overworld, event.getLevel());
        assertSame(ColossalBosses.STONE_COLOSSUS.get(), event.getBossType());
        assertEquals(KEY, event.getKeystonePos());
        assertNear(ORIGIN, event.getBossOrigin());
        assertEquals(180.0F, event.getBossYaw());
        assertSame(a, event.getTriggeringPlayer());
        assertEquals(byUuid(a, b, c), event.getDefaultParticipants());
        // The default list is read-only, so a listener must edit getParticipants to change the
        // formation.
        assertThrows(UnsupportedOperationException.class, () -> event.getDefaultParticipants().clear());
        // B, removed by the listener, is not moved.
        assertEquals(new Vec3(10.5, 64, 10.5), b.position());
        List<ServerPlayer> formed = byUuid(a, c);
        formed.add(e);
        // Expected places come from Introduction.slot(i, 3), turned into world space at ORIGIN
        // with yaw 180: A and C in UUID order first, then the added E.
        for (int i = 0; i < 3; i++) assertNear(Introduction.world(ORIGIN, 180, Introduction.slot(i, 3)), formed.get(i).position());

        ServerPlayer op = start(64), d = host.join("B", 10.5, 64, 10.5, 0);
        // Canceling is expected to abort the whole activation: no boss, an unused keystone, the op
        // left at START and nothing sent to d.
        listener = canceled -> canceled.setCanceled(true);
        KeystoneBlockEntity key;
        try {
            key = place(op, KEY);
        } finally {
            listener = null;
        }
        assertTrue(colossi().isEmpty());
        assertFalse(key.used());
        assertEquals(START, op.position());
        assertTrue(d.payloads.isEmpty());
    }

    @Test
    void heldPlayersAreProtectedPinnedAndReleased() {
        ServerPlayer a = start(64), b = host.join("B", 10.5, 64, 10.5, 0), c = host.join("C", -10.5, 64, 10.5, 0);
        ServerPlayer d = host.join("D", 2.5, 64, 0.5, 0);
        d.setGameMode(GameType.CREATIVE);
        place(a, KEY);
        StoneColossus boss = colossi().get(0);
        float health = a.getHealth();
        // While held, A takes no damage from the boss, cannot hurt D, and can neither break nor
        // place blocks.
        assertFalse(a.hurt(host.overworld.damageSources().mobAttack(boss), 4.0F));
        assertEquals(health, a.getHealth());
        host.attack(a, d);
        assertEquals(d.getMaxHealth(), d.getHealth());
        assertFalse(host.breakBlock(a, new BlockPos(0, 63, 0)));
        a.getInventory().items.set(0, new ItemStack(ColossalBosses.KEYSTONE_ITEM.get()));
        assertFalse(host.place(a, new BlockPos(3, 64, 3)));

        // One tick must undo A's motion and view changes, while B leaving Survival and C moving 3
        // blocks off its slot release those two without success.
        a.setDeltaMovement(new Vec3(1, 0, 0));
        a.setYRot(10.0F);
        a.setXRot(0.0F);
        b.setGameMode(GameType.CREATIVE);
        c.moveTo(c.getX() + 3, c.getY(), c.getZ(), c.getYRot(), c.getXRot());
        host.tick();
        assertEquals(Vec3.ZERO, a.getDeltaMovement());
        assertEquals(360.0F, a.getYRot());
        assertEquals(-50.0F, a.getXRot());
        assertReleased(false, b, c);
        assertTrue(last(a).active());

        // Counting the tick above, the introduction still runs 139 ticks after formation and ends
        // with success on the 140th.
        host.tick(138);
        assertEquals(Stage.INTRODUCTION, boss.stage());
        host.tick();
        assertReleased(true, a);
        assertEquals(Stage.REST, boss.stage());
        // B has only its start and release payloads; it got nothing when the introduction
        // completed, having been released earlier.
        assertEquals(2, b.payloads.size());
        // Once released, A can be hurt again.
        assertTrue(a.hurt(host.overworld.damageSources().mobAttack(boss), 4.0F));
    }

    @Test
    void logoutAndServerStopEndTheIntroduction() {
        ServerPlayer a = start(64);
        place(a, KEY);
        StoneColossus boss = colossi().get(0);
        // Logout releases A at once, but the boss only enters REST on the next tick.
        host.logout(a);
        assertReleased(false, a);
        assertEquals(Stage.INTRODUCTION, boss.stage());
        host.tick();
        assertEquals(Stage.REST, boss.stage());

        a = start(64);
        ServerPlayer b = host.join("B", 10.5, 64, 10.5, 0);
        place(a, KEY);
        boss = colossi().get(0);
        // Stopping the server releases every held player and rests the boss without any further
        // tick.
        host.stopServer();
        assertReleased(false, a, b);
        assertEquals(Stage.REST, boss.stage());
    }

    @Test
    void cinematicTeleportAbortsTheActivationOrReleasesTheHeldPlayer() {
        ServerPlayer a = start(64), b = host.join("B", 10.5, 64, 10.5, 0);
        Set<UUID> running = CinematicTeleport.TELEPORTS.running;
        ModList.get().loaded.add("cinematicteleport");
        try {
            // With the mod listed as loaded and B's teleport running, the activation is expected
            // to abort silently: no boss, no message, no payload.
            running.add(b.getUUID());
            KeystoneBlockEntity key = place(a, KEY);
            assertTrue(colossi().isEmpty());
            assertFalse(key.used());
            assertEquals(START, a.position());
            assertTrue(a.actionBar.isEmpty() && a.payloads.isEmpty());
            running.clear();
            // Once the teleport ends, the keystone activates within 10 ticks, well before the
            // 100-tick wait that follows a refusal.
            host.tick(10);
            assertTrue(key.used());
            // A teleport starting for the held B releases only B; A's introduction stays active.
            running.add(b.getUUID());
            host.tick();
            assertReleased(false, b);
            assertTrue(last(a).active());
        } finally {
            ModList.get().loaded.remove("cinematicteleport");
            running.clear();
        }
    }
}
