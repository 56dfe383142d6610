/*
 * Runs the keystone-triggered introduction for a Stone Colossus. trigger picks eligible Survival
 * players near the keystone, lets a participants event edit that list, checks a formation slot for
 * each player, spawns the boss and pins the players in place. Two static maps share state:
 * SESSIONS keyed by session id and HELD keyed by player UUID, and both point at the same Session.
 * The server tick keeps held players frozen and facing the boss, release drops a player and tells
 * their client, and the event handlers cancel damage, attacks and block edits for held players.
 */
package com.ixmebex.colossalbosses;

import com.ixmebex.colossalbosses.api.event.BossFightParticipantsEvent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class BossIntroductions {
    /**
     * A held player and the world position they were teleported to. tickSessions releases the
     * player once they drift more than 2 blocks (squared distance 4.0) from this slot.
     */
    private record Participant(ServerPlayer player, Vec3 slot) {}
    /**
     * participants is a mutable list that release removes from, and once it is empty the next tick
     * ends the session. started is the game time at spawn and is measured against
     * Introduction.DURATION.
     */
    private record Session(
            UUID id,
            StoneColossus boss,
            long started,
            List<Participant> participants) {}

    /**
     * Active introductions keyed by session id. An entry is removed when tickSessions ends its
     * session or when the server stops.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    /**
     * Maps each held player's UUID to their session. holds() reads it, and the event handlers
     * below use it to block that player's interactions.
     */
    private static final Map<UUID, Session> HELD = new HashMap<>();

    private BossIntroductions() {}

    public static boolean holds(UUID uuid) {
        return HELD.containsKey(uuid);
    }

    /**
     * Only living Survival players who are not riding or sleeping take part. The same test
     * releases a player mid-session if it stops holding.
     */
    private static boolean eligible(ServerPlayer player) {
        return player.isAlive()
                && player.gameMode.getGameModeForPlayer() == GameType.SURVIVAL
                && !player.isPassenger()
                && !player.isSleeping();
    }

    /**
     * Returns true only after the boss is spawned, the players are placed and the keystone is
     * consumed. Arena and formation failures go through unavailable, which messages the activator
     * and defers the keystone; every other refusal returns false silently.
     */
    public static boolean trigger(ServerLevel level, BlockPos position, BlockState state,
            KeystoneBlockEntity keystone) {
        if (keystone.used()) return false;
        Vec3 keystoneCenter = Vec3.atBottomCenterOf(position);
        // Candidates are within 32 blocks of the keystone's bottom centre.
        List<ServerPlayer> nearby = level.getPlayers(player -> eligible(player)
                && player.position().distanceToSqr(keystoneCenter)
                        <= Introduction.GATHER_RADIUS * Introduction.GATHER_RADIUS);
        // The activator is the first candidate within 8 blocks.
        ServerPlayer activator = nearby.stream()
                .filter(player -> player.position().distanceToSqr(keystoneCenter)
                        <= Introduction.TRIGGER_RADIUS * Introduction.TRIGGER_RADIUS)
                .findFirst().orElse(null);
        if (activator == null) return false;

        float facing = state.getValue(ColossusKeystone.FACING).toYRot();
        // The boss stands 28 blocks behind the keystone's facing.
        Vec3 origin = Introduction.world(keystoneCenter, facing, new Vec3(0, 0, -28));
        // The arena needs the full HEIGHT above origin to fit under the build limit, origin inside
        // the world border, and loaded chunks across an 81 by 81 block square centred on origin.
        if (origin.y + ColossusGeometry.HEIGHT >= level.getMaxBuildHeight()
                || !level.getWorldBorder().isWithinBounds(BlockPos.containing(origin))
                || !level.hasChunksAt(BlockPos.containing(origin).offset(-40, 0, -40),
                                      BlockPos.containing(origin).offset(40, 0, 40))) {
            return unavailable(activator, keystone,
                    "The Colossus needs a loaded, open arena with 116 blocks of headroom and at most 80 participants.");
        }
        // Any living colossus within 128 blocks of the spawn point blocks a second spawn (16,384
        // is 128 squared). The AABB only narrows the search before the exact distance test.
        if (!level.getEntitiesOfClass(StoneColossus.class,
                        new AABB(origin, origin).inflate(128.0),
                        boss -> boss.isAlive() && boss.position().distanceToSqr(origin) < 16_384.0)
                        .isEmpty()) return false;
        // Sorting by UUID string hands listeners the candidates in a stable order, whatever order
        // the level lists its players in.
        nearby.sort(Comparator.comparing(player -> player.getUUID().toString()));
        var event = new BossFightParticipantsEvent(level, ColossalBosses.STONE_COLOSSUS.get(),
                position, origin, facing, activator, nearby);
        NeoForge.EVENT_BUS.post(event);
        // Listeners may have changed the world; re-validate the activator and keystone.
        if (event.isCanceled() || !eligible(activator)
                || activator.level() != level || activator.isRemoved()
                || activator.position().distanceToSqr(keystoneCenter)
                        > Introduction.TRIGGER_RADIUS * Introduction.TRIGGER_RADIUS
                || keystone.used() || level.getBlockEntity(position) != keystone) return false;

        // Listeners may return nulls, duplicates or players who have left. The LinkedHashMap keeps
        // the first entry for each UUID in listener order, and that order decides each player's
        // slot index.
        Map<UUID, ServerPlayer> selected = new LinkedHashMap<>();
        for (ServerPlayer player : event.getParticipants()) {
            // The identity check against getPlayerByUUID rejects stale ServerPlayer objects that
            // are no longer the level's current player for that UUID.
            if (player != null && eligible(player) && !player.isRemoved()
                    && player.level() == level
                    && level.getPlayerByUUID(player.getUUID()) == player) {
                selected.putIfAbsent(player.getUUID(), player);
            }
        }
        nearby = new ArrayList<>(selected.values());
        if (nearby.isEmpty()) return false;
        if (nearby.size() > Introduction.MAX_PLAYERS) {
            return unavailable(activator, keystone,
                    "A Colossus introduction supports at most 80 selected Survival participants.");
        }
        List<Participant> participants = new ArrayList<>();
        // Every slot is checked before anyone is moved, so a single bad slot aborts the whole
        // introduction and nobody is teleported. A player who is already held, or in an active
        // teleport cinematic, also aborts it.
        for (int i = 0; i < nearby.size(); i++) {
            ServerPlayer player = nearby.get(i);
            if (holds(player.getUUID()) || teleportCinematicActive(player.getUUID())) return false;
            Vec3 slot = Introduction.world(origin, facing, Introduction.slot(i, nearby.size()));
            BlockPos feet = BlockPos.containing(slot);
            // The player's current hitbox is shifted to the slot, so the collision test matches
            // the spot where they will stand.
            AABB box = player.getBoundingBox().move(slot.subtract(player.position()));
            // A slot needs a loaded chunk inside the border, a solid top face under the feet, no
            // block collision for the moved hitbox, and no fluid at feet or head height.
            if (!level.getWorldBorder().isWithinBounds(feet) || !level.hasChunkAt(feet)
                    || !level.getBlockState(feet.below()).isFaceSturdy(
                            level, feet.below(), Direction.UP)
                    || level.getBlockCollisions(player, box).iterator().hasNext()
                    || !level.getFluidState(feet).isEmpty()
                    || !level.getFluidState(feet.above()).isEmpty()) {
                return unavailable(activator, keystone,
                        "Clear a flat, solid formation area in front of the Colossus before activating this keystone.");
            }
            participants.add(new Participant(player, slot));
        }

        // The boss is created and put into its introduction state before it is added to the level.
        // If adding it fails, no session is recorded.
        StoneColossus boss = ColossalBosses.STONE_COLOSSUS.get().create(level);
        if (boss == null) return false;
        boss.moveTo(origin.x, origin.y, origin.z, facing, 0.0F);
        boss.beginIntroduction();
        if (!level.addFreshEntity(boss)) return false;

        // The session is registered before any player is teleported, and each player is put in
        // HELD before their start payload is sent.
        Session session = new Session(UUID.randomUUID(), boss, level.getGameTime(), participants);
        SESSIONS.put(session.id, session);
        for (Participant participant : participants) {
            ServerPlayer player = participant.player;
            // Each player turns toward the boss (yaw + 180). Their motion and fall distance are
            // zeroed so the teleport does not carry over falling.
            player.teleportTo(level, participant.slot.x, participant.slot.y, participant.slot.z,
                    facing + 180.0F, Introduction.PLAYER_PITCH);
            player.setYHeadRot(facing + 180.0F);
            player.setDeltaMovement(Vec3.ZERO);
            player.fallDistance = 0.0F;
            HELD.put(player.getUUID(), session);
            BossNetwork.send(player, payload(session, participant, true, false));
        }
        // The keystone is consumed only after every participant is placed, and it is given the
        // boss UUID.
        keystone.consume(boss.getUUID());
        level.playSound(null, keystoneCenter.x, keystoneCenter.y, keystoneCenter.z,
                SoundEvents.BEACON_ACTIVATE, SoundSource.HOSTILE, 2.0F, 0.6F);
        return true;
    }

    /**
     * Shows the message on the action bar (the true flag) and defers the keystone. It always
     * returns false, so callers can return its result directly.
     */
    private static boolean unavailable(ServerPlayer player,
                                       KeystoneBlockEntity keystone,
                                       String message) {
        player.displayClientMessage(Component.literal(message), true);
        keystone.defer();
        return false;
    }

    // Optional integration, looked up reflectively so the mod is not a hard dependency.
    private static boolean teleportCinematicActive(UUID uuid) {
        // Returns false unless the optional mod is loaded. If it is, this reads a static TELEPORTS
        // field and calls its active(UUID) method, and any reflective failure counts as not
        // active.
        if (!ModList.get().isLoaded("cinematicteleport")) {
            return false;
        }
        try {
            Object service = Class.forName("com.andrew.cinematicteleport.CinematicTeleport")
                    .getField("TELEPORTS").get(null);
            return (boolean) service.getClass().getMethod("active", UUID.class)
                    .invoke(service, uuid);
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }

    /**
     * Built from the boss's current position and yaw plus the player's slot. active is true for
     * the start message and false on release, and trigger always sends success as false.
     */
    private static IntroductionPayload payload(Session session, Participant participant,
            boolean active, boolean success) {
        return new IntroductionPayload(session.id, session.boss.getUUID(),
                session.boss.level().dimension().location(), session.started,
                session.boss.position(), session.boss.getYRot(),
                participant.slot, active, success);
    }

    public static void tick(ServerTickEvent.Post event) {
        tickSessions();
    }

    /**
     * Iterates over copies because release shrinks session.participants and ending a session
     * removes it from SESSIONS.
     */
    public static void tickSessions() {
        for (Session session : List.copyOf(SESSIONS.values())) {
            StoneColossus boss = session.boss;
            for (Participant participant : List.copyOf(session.participants)) {
                ServerPlayer player = participant.player;
                // A player is released once they stop being eligible, leave the boss's level, move
                // more than 2 blocks from their slot, or start a teleport cinematic.
                if (!eligible(player) || player.isRemoved()
                        || player.level() != boss.level()
                        || player.position().distanceToSqr(participant.slot) > 4.0
                        || teleportCinematicActive(player.getUUID())) {
                    release(session, participant, false);
                } else {
                    // Otherwise the player is frozen every tick and turned opposite the boss's
                    // current yaw, so they keep facing it if it turns.
                    player.setDeltaMovement(Vec3.ZERO);
                    player.fallDistance = 0.0F;
                    player.setYRot(boss.getYRot() + 180.0F);
                    player.setXRot(Introduction.PLAYER_PITCH);
                    player.setYHeadRot(boss.getYRot() + 180.0F);
                }
            }

            // Example: with started at game time 1000 and the current time at 1000 + DURATION,
            // elapsed equals DURATION and the session ends this tick.
            long elapsed = boss.level().getGameTime() - session.started;
            if (!boss.isAlive() || boss.isRemoved()
                    || session.participants.isEmpty() || elapsed >= Introduction.DURATION) {
                // Success needs the boss to be alive once the full duration has passed. An early
                // end, from the boss dying or every participant leaving, reports failure.
                boolean success = boss.isAlive() && elapsed >= Introduction.DURATION;
                for (Participant participant : List.copyOf(session.participants)) {
                    release(session, participant, success);
                }
                boss.finishIntroduction();
                SESSIONS.remove(session.id);
            }
        }
    }

    /**
     * Clears the player from HELD, sends the inactive payload with the outcome, and removes the
     * player from the session's list.
     */
    private static void release(Session session, Participant participant, boolean success) {
        HELD.remove(participant.player.getUUID());
        BossNetwork.send(participant.player, payload(session, participant, false, success));
        session.participants.remove(participant);
    }

    /**
     * Releases the departing player by identity. If no one else is left, the session ends on the
     * next tick.
     */
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        Session session = HELD.get(event.getEntity().getUUID());
        if (session != null) {
            for (Participant participant : List.copyOf(session.participants)) {
                if (participant.player == event.getEntity()) release(session, participant, false);
            }
        }
    }

    /**
     * On shutdown every participant is released without success and each boss leaves its
     * introduction state, then both maps are emptied.
     */
    public static void stop(ServerStoppingEvent event) {
        for (Session session : List.copyOf(SESSIONS.values())) {
            for (Participant participant : List.copyOf(session.participants)) {
                release(session, participant, false);
            }
            session.boss.finishIntroduction();
        }
        HELD.clear();
        SESSIONS.clear();
    }

    /**
     * Checks the damaged entity's UUID, so held players take no damage.
     */
    public static void damage(LivingIncomingDamageEvent event) {
        if (holds(event.getEntity().getUUID())) event.setCanceled(true);
    }

    /**
     * Here the entity is the attacking player, so held players cannot attack.
     */
    public static void attack(AttackEntityEvent event) {
        if (holds(event.getEntity().getUUID())) event.setCanceled(true);
    }

    /**
     * Held players cannot break anything, and any other player needs permission level 2 to break a
     * keystone; && binds tighter than ||.
     */
    public static void breaking(BlockEvent.BreakEvent event) {
        if (holds(event.getPlayer().getUUID())
                || event.getState().is(ColossalBosses.KEYSTONE.get())
                        && !event.getPlayer().hasPermissions(2)) event.setCanceled(true);
    }

    /**
     * Keystones may only be placed by a server player with permission level 2, so any non-player
     * placer is refused. Other placements are refused only for held entities.
     */
    public static void placing(BlockEvent.EntityPlaceEvent event) {
        if (event.getPlacedBlock().is(ColossalBosses.KEYSTONE.get())
                && (!(event.getEntity() instanceof ServerPlayer player)
                    || !player.hasPermissions(2))) {
            event.setCanceled(true);
        } else if (event.getEntity() != null && holds(event.getEntity().getUUID())) {
            event.setCanceled(true);
        }
    }
}
