/*
 * Runs a stationary multipart boss whose fight is a server-side stage machine. Each server tick it
 * picks a focus player from those inside the arena box, turns the torso toward them, draws
 * telegraph particles, applies slam, swipe and wave damage, and moves to the next stage once the
 * current one has lasted its duration. Stage, start tick, active hand, strike and aim offsets and
 * torso angles live in synchronised entity data, so clients rebuild the same hand, elbow, rune,
 * head and body pose from game time and partial tick. Players damage it only through rune parts
 * via hurtRune, gated by stage and arena. That damage is tallied per player, and the tally decides
 * the focus and is saved.
 */
package com.ixmebex.colossalbosses;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.entity.PartEntity;

/**
 * The body ignores ordinary damage and stays in place. Its five parts carry the hit boxes, and
 * tick() repositions them on both sides every tick.
 */
public final class StoneColossus extends PathfinderMob {
    /**
     * Holds the stage as an enum ordinal; stage() turns it back into a Stage by indexing values().
     */
    private static final EntityDataAccessor<Integer> STAGE = SynchedEntityData.defineId(StoneColossus.class, EntityDataSerializers.INT);
    /**
     * Game tick at which the current stage was entered; enter() sets it and stageAge() measures
     * from it.
     */
    private static final EntityDataAccessor<Long> STARTED = SynchedEntityData.defineId(StoneColossus.class, EntityDataSerializers.LONG);
    private static final EntityDataAccessor<Integer> HAND = SynchedEntityData.defineId(StoneColossus.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ATTACK_PHASE = SynchedEntityData.defineId(StoneColossus.class, EntityDataSerializers.INT);
    /**
     * Strike point as a world-axis offset from the body's position, chosen in the REST branch;
     * strikePosition() adds it back.
     */
    private static final EntityDataAccessor<Float> TARGET_X = SynchedEntityData.defineId(StoneColossus.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> TARGET_Y = SynchedEntityData.defineId(StoneColossus.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> TARGET_Z = SynchedEntityData.defineId(StoneColossus.class, EntityDataSerializers.FLOAT);
    /**
     * UUID of the focused player, or empty when no combatant is in the arena.
     */
    private static final EntityDataAccessor<Optional<UUID>> FOCUS = SynchedEntityData.defineId(StoneColossus.class, EntityDataSerializers.OPTIONAL_UUID);
    /**
     * Offset from the body to the focused player's eyes, refreshed only while a focus exists.
     */
    private static final EntityDataAccessor<Float> AIM_X = SynchedEntityData.defineId(StoneColossus.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> AIM_Y = SynchedEntityData.defineId(StoneColossus.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> AIM_Z = SynchedEntityData.defineId(StoneColossus.class, EntityDataSerializers.FLOAT);
    /**
     * Torso yaw for this tick and for the previous one, so bodyYaw can interpolate between the
     * two.
     */
    private static final EntityDataAccessor<Float> TORSO = SynchedEntityData.defineId(StoneColossus.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> PREVIOUS_TORSO = SynchedEntityData.defineId(StoneColossus.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> AWAKENED = SynchedEntityData.defineId(StoneColossus.class, EntityDataSerializers.BOOLEAN);
    /**
     * Index i gets entity ID body + i + 1. The second constructor argument is the hand (2 means
     * the back rune) and the third marks a rune rather than a hand.
     */
    private final ColossusPart[] parts;
    private final ServerBossEvent bossBar = new ServerBossEvent(
        Component.translatable("entity.colossalbosses.stone_colossus"),
        BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.PROGRESS
    );
    /**
     * Each player is hit at most once per wave and once per swipe sequence; enter() empties these
     * sets when a wave or a swipe windup starts.
     */
    private final Set<UUID> waveVictims = new HashSet<>();
    private final Set<UUID> swipeVictims = new HashSet<>();
    /**
     * Health each player has removed through the runes. It orders focus selection and is written
     * to save data.
     */
    private final Map<UUID, Double> contributions = new HashMap<>();
    /**
     * Ledger entries that could not be parsed on load. They are written back ahead of the live
     * totals.
     */
    private ListTag preservedContributionRecords = new ListTag();
    /**
     * Carries any non-list ledger found on load, under keys named UnparsedLedger plus a number,
     * and is saved again while it is non-empty.
     */
    private CompoundTag contributionRecovery = new CompoundTag();
    /**
     * Counts finished RECOVER stages. Its parity decides when swipes and waves follow a slam, and
     * it persists in save data.
     */
    private int completedSlams;

    public StoneColossus(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Order gives hand 0 and hand 1, then rune 0, rune 1 and the back rune. positionParts
        // picks each part's position from its hand and rune flag.
        parts = new ColossusPart[]{
            new ColossusPart(this, 0, false), new ColossusPart(this, 1, false),
            new ColossusPart(this, 0, true), new ColossusPart(this, 1, true),
            new ColossusPart(this, 2, true)
        };
        // Reserve consecutive entity IDs for the body and each of its parts.
        setId(ENTITY_COUNTER.getAndAdd(parts.length + 1) + 1);
        // With no physics, no gravity and no AI the body stays where it spawned; all behaviour
        // comes from tick().
        noPhysics = true;
        noCulling = true;
        setNoGravity(true);
        setNoAi(true);
        setPersistenceRequired();
        // Starts at full health; attributes() gives a maximum of 600.
        setHealth(getMaxHealth());
    }

    /**
     * Zero movement speed and full knockback resistance keep the body in place even though it is a
     * PathfinderMob.
     */
    public static AttributeSupplier.Builder attributes() {
        return PathfinderMob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 600.0).add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
            .add(Attributes.MOVEMENT_SPEED, 0.0).add(Attributes.FOLLOW_RANGE, 96.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(STAGE, EncounterRules.Stage.REST.ordinal());
        builder.define(STARTED, 0L);
        builder.define(HAND, 0);
        // Attack phase starts at 1. The offsets start 26 blocks along world +Z, which is the local
        // arena point (0, 26) only while yaw is zero.
        builder.define(ATTACK_PHASE, 1);
        builder.define(TARGET_X, 0.0F);
        builder.define(TARGET_Y, 0.0F);
        builder.define(TARGET_Z, 26.0F);
        builder.define(FOCUS, Optional.empty());
        builder.define(AIM_X, 0.0F);
        builder.define(AIM_Y, 0.0F);
        builder.define(AIM_Z, 26.0F);
        builder.define(TORSO, 0.0F);
        builder.define(PREVIOUS_TORSO, 0.0F);
        builder.define(AWAKENED, false);
    }

    @Override
    public void setId(int id) {
        super.setId(id);
        // The null check covers any call made before the constructor has filled parts.
        if (parts != null) {
            for (int i = 0; i < parts.length; i++) {
                parts[i].setId(id + i + 1);
            }
        }
    }

    /**
     * The body itself cannot be picked, so player hits land on the parts returned here.
     */
    @Override public boolean isMultipartEntity() { return true; }
    @Override public boolean isPickable() { return false; }
    @Override public PartEntity<?>[] getParts() { return parts; }
    @Override public boolean isPushable() { return false; }
    @Override protected boolean updateInWaterStateAndDoFluidPushing() { return false; }
    @Override protected boolean isAffectedByFluids() { return false; }
    @Override public boolean canBeLeashed() { return false; }
    /**
     * Riding, dimension changes and portals are all refused so the body and its part IDs stay in
     * one level.
     */
    @Override public boolean startRiding(Entity vehicle, boolean force) { return false; }
    @Override public boolean canChangeDimensions(Level from, Level to) { return false; }
    @Override public boolean canUsePortal(boolean allowPassengers) { return false; }
    /**
     * Rejects every effect, so potions never change its state.
     */
    @Override public boolean canBeAffected(MobEffectInstance effect) { return false; }
    /**
     * With the empty override and setPersistenceRequired the boss never despawns.
     */
    @Override public void checkDespawn() {}

    // Restarts the stage clock and places the parts.
    public void initialiseEncounter() {
        // Leaves the stage unchanged and only restarts its clock, so stageAge() counts from this
        // tick.
        entityData.set(STARTED, level().getGameTime());
        positionParts();
    }

    // Wakes the colossus and starts the introduction stage.
    public void beginIntroduction() {
        entityData.set(AWAKENED, true);
        // Both torso angles are zeroed so the first interpolated frame does not swing from an old
        // angle.
        entityData.set(TORSO, 0.0F);
        entityData.set(PREVIOUS_TORSO, 0.0F);
        enter(EncounterRules.Stage.INTRODUCTION);
        positionParts();
    }

    public void finishIntroduction() {
        // Acts only during the introduction, so a late or repeated call cannot cut short an attack
        // stage.
        if (stage() == EncounterRules.Stage.INTRODUCTION) {
            enter(EncounterRules.Stage.REST);
        }
    }

    public boolean awakened() {
        return entityData.get(AWAKENED);
    }

    // Light ramps up smoothly during the introduction.
    public float awakeningLight(float partialTick) {
        // Outside the introduction the light is always full. Inside it, the argument to smooth
        // reaches 1 after 20 ticks.
        return stage() == EncounterRules.Stage.INTRODUCTION
            ? (float) Introduction.smooth((stageAge() + partialTick) / 20.0) : 1.0F;
    }

    public EncounterRules.Stage stage() { return EncounterRules.Stage.values()[entityData.get(STAGE)]; }
    public int attackPhase() { return entityData.get(ATTACK_PHASE); }
    public int activeHand() { return entityData.get(HAND); }
    // The focused player, chosen on the server and synchronised to clients.
    public Optional<UUID> focusPlayerId() { return entityData.get(FOCUS); }

    // Damage this player has dealt through the runes.
    public double damageDealtBy(UUID player) { return contributions.getOrDefault(player, 0.0); }

    /**
     * The focused player's eye position as of the last server update; head tracking reads it only
     * when a focus exists.
     */
    public Vec3 focusPosition() {
        return position().add(entityData.get(AIM_X), entityData.get(AIM_Y), entityData.get(AIM_Z));
    }

    public float bodyYaw(float partialTick) {
        if (stage() == EncounterRules.Stage.INTRODUCTION) return 0.0F;
        // Interpolate the torso turn between ticks.
        float idle = Mth.rotLerp(partialTick, entityData.get(PREVIOUS_TORSO), entityData.get(TORSO));
        // The swipe weight fades the idle torso angle out and swipeTurn adds the swing. In SWIPE
        // at age 10 with hand 0 the weight is 1, so the yaw is −180 × 0.5 = −90.
        return (float) (idle * (1.0 - swipePoseWeight(partialTick)) + swipeTurn(partialTick));
    }

    // Slow idle sway, faded out during the swipe pose.
    public float bodyRoll(float partialTick) {
        if (stage() == EncounterRules.Stage.INTRODUCTION) return 0.0F;
        // Amplitude is 1.3 degrees with a period of about 2π / 0.017 ≈ 370 ticks.
        return (float) (Math.sin((level().getGameTime() + partialTick) * 0.017) * 1.3
            * (1.0 - swipePoseWeight(partialTick)));
    }

    public float bodyLean(float partialTick) {
        if (stage() == EncounterRules.Stage.INTRODUCTION) return 0.0F;
        // Slam recoil is sin(age / 12 · π) × 2.5. It peaks at 2.5 degrees at age 6 and returns to
        // 0 at age 12, when the fist lands.
        float recoil = stage() == EncounterRules.Stage.SLAM
            ? (float) Math.sin((stageAge() + partialTick) / 12.0F * Math.PI) * 2.5F : 0.0F;
        // Blends from the idle lean of 2 ± 0.8 degrees plus recoil toward the swipe lean. That
        // lean is 0 in SWIPE_WINDUP, rises to 18 over the 10 ticks of SWIPE_SLAM, and stays at 18
        // in the other swipe stages.
        return (float) Mth.lerp(swipePoseWeight(partialTick),
            2.0 + Math.sin((level().getGameTime() + partialTick) * 0.023) * 0.8 + recoil,
            stage() == EncounterRules.Stage.SWIPE_WINDUP ? 0.0
                : stage() == EncounterRules.Stage.SWIPE_SLAM
                    ? 18.0 * Math.min(1.0, (stageAge() + partialTick) / 10.0) : 18.0);
    }

    public double bodyBob(float partialTick) {
        if (stage() == EncounterRules.Stage.INTRODUCTION) return 0.0;
        // Lifts the body between 0 and 0.6 blocks, scaled down by the swipe weight.
        return (0.30 + Math.sin((level().getGameTime() + partialTick) * 0.025) * 0.30)
            * (1.0 - swipePoseWeight(partialTick));
    }

    /**
     * Ramps from 0 to 1 over the 20 windup ticks and from 1 to 0 over the 20 recover ticks; it is
     * 1 in between. At windup age 5 with partial tick 0 it is 0.25.
     */
    private double swipePoseWeight(float partialTick) {
        if (!EncounterRules.swipeSequence(stage())) return 0.0;
        if (stage() == EncounterRules.Stage.SWIPE_WINDUP) {
            return Mth.clamp((stageAge() + partialTick) / 20.0, 0.0, 1.0);
        }
        if (stage() == EncounterRules.Stage.SWIPE_RECOVER) {
            return 1.0 - Mth.clamp((stageAge() + partialTick) / 20.0, 0.0, 1.0);
        }
        return 1.0;
    }

    /**
     * Hand 0 turns toward −180 degrees and hand 1 toward +180 over the 20 SWIPE ticks. The turn
     * holds through BACK_EXPOSED and unwinds during SWIPE_RECOVER.
     */
    public double swipeTurn(float partialTick) {
        double progress = switch (stage()) {
            case SWIPE -> Mth.clamp((stageAge() + partialTick) / 20.0, 0.0, 1.0);
            case BACK_EXPOSED -> 1.0;
            case SWIPE_RECOVER -> 1.0 - Mth.clamp((stageAge() + partialTick) / 20.0, 0.0, 1.0);
            default -> 0.0;
        };
        return (activeHand() == 0 ? -180 : 180) * progress;
    }

    public Vec3 bodyToWorld(Vec3 model, float partialTick) {
        // Model coordinates are scaled four-fold around the torso pivot.
        Vec3 relative = model.add(0, -ColossusGeometry.WAIST, 0).scale(ColossusGeometry.SCALE);
        // Applies lean about X, then roll about Z, then yaw about Y. The yaw angle is negated, and
        // bob is added last in world height.
        relative = rotateY(rotateZ(rotateX(relative, bodyLean(partialTick)),
            bodyRoll(partialTick)), -bodyYaw(partialTick));
        return localToWorld(relative.x, relative.y + bodyBob(partialTick), relative.z);
    }

    /**
     * Exact inverse of bodyToWorld for the same partial tick: it removes bob, then undoes yaw,
     * roll and lean in reverse order with opposite signs, then unscales and restores the waist.
     */
    public Vec3 worldToBody(Vec3 world, float partialTick) {
        Vec3 relative = rotateX(rotateZ(rotateY(worldToLocal(world).add(
            0, -bodyBob(partialTick), 0), bodyYaw(partialTick)),
            -bodyRoll(partialTick)), -bodyLean(partialTick));
        return relative.scale(1.0 / ColossusGeometry.SCALE).add(0, ColossusGeometry.WAIST, 0);
    }

    // Without a focused player the head sways slightly.
    public float headYaw(float partialTick) {
        // During the introduction with no focus the head stays straight.
        if (stage() == EncounterRules.Stage.INTRODUCTION && focusPlayerId().isEmpty()) {
            return 0.0F;
        }
        if (focusPlayerId().isEmpty()) {
            return (float) Math.sin((level().getGameTime() + partialTick) * 0.009) * 5.0F;
        }
        // Measures from the head pivot at model height 37. atan2(−x, z) is 0 when the target lies
        // straight ahead along model +Z.
        Vec3 delta = worldToBody(focusPosition(), partialTick).subtract(0, 37, 0);
        float tracked = (float) Math.toDegrees(Math.atan2(-delta.x, delta.z));
        // During the introduction the tracked yaw is scaled by Introduction.cameraReturn of the
        // stage age.
        return stage() == EncounterRules.Stage.INTRODUCTION
            ? tracked * (float) Introduction.cameraReturn(stageAge() + partialTick)
            : tracked;
    }

    public float headPitch(float partialTick) {
        if (stage() == EncounterRules.Stage.INTRODUCTION) {
            // Blends between a lowered pitch of 50 × smooth(age / 20) and the tracked pitch,
            // weighted by cameraReturn.
            double lowered = 50.0 * Introduction.smooth((stageAge() + partialTick) / 20.0);
            return (float) Mth.lerp(Introduction.cameraReturn(stageAge() + partialTick),
                lowered, trackedHeadPitch(partialTick));
        }
        return trackedHeadPitch(partialTick);
    }

    private float trackedHeadPitch(float partialTick) {
        // With no focus the head rests at a fixed 5-degree pitch.
        if (focusPlayerId().isEmpty()) return 5.0F;
        Vec3 delta = worldToBody(focusPosition(), partialTick).subtract(0, 37, 0);
        // The eyes sit 6.3 units above the pivot, and asin(6.3 / distance) corrects the pitch for
        // that height so the eye line meets the target. For a level target 63 units away this adds
        // asin(0.1) ≈ 5.7 degrees. The floor of 6.31 keeps the ratio below 1.
        double correction = Math.asin(Mth.clamp(6.3 / Math.max(6.31, delta.length()), -1.0, 1.0));
        return (float) Math.toDegrees(correction - Math.atan2(delta.y, delta.horizontalDistance()));
    }

    public Vec3 headEyePosition(float partialTick) {
        // The eye point (0, 6.3, 5.3) is pitched about X, then yawed about Y, then raised to the
        // pivot at height 37.
        Vec3 eyes = rotateY(rotateX(new Vec3(0.0, 6.3, 5.3), headPitch(partialTick)),
            -headYaw(partialTick)).add(0.0, 37.0, 0.0);
        return bodyToWorld(eyes, partialTick);
    }

    public Vec3 headLookDirection(float partialTick) {
        Vec3 eyes = rotateY(rotateX(new Vec3(0.0, 6.3, 5.3), headPitch(partialTick)),
            -headYaw(partialTick)).add(0.0, 37.0, 0.0);
        Vec3 ahead = rotateY(rotateX(new Vec3(0.0, 0.0, 1.0), headPitch(partialTick)),
            -headYaw(partialTick));
        // Both the eye point and a point one unit ahead go through bodyToWorld. Their difference
        // carries every body rotation, the translation cancels, and normalising removes the model
        // scale.
        return bodyToWorld(eyes.add(ahead), partialTick).subtract(bodyToWorld(eyes, partialTick)).normalize();
    }

    private static Vec3 rotateX(Vec3 v, double degrees) {
        double a = Math.toRadians(degrees), c = Math.cos(a), s = Math.sin(a);
        return new Vec3(v.x, v.y * c - v.z * s, v.y * s + v.z * c);
    }

    /**
     * Rotates about Y with the same sign convention localToWorld uses for yaw. For example, (1, 0,
     * 0) at 90 degrees becomes (0, 0, −1).
     */
    private static Vec3 rotateY(Vec3 v, double degrees) {
        double a = Math.toRadians(degrees), c = Math.cos(a), s = Math.sin(a);
        return new Vec3(v.x * c + v.z * s, v.y, v.z * c - v.x * s);
    }

    private static Vec3 rotateZ(Vec3 v, double degrees) {
        double a = Math.toRadians(degrees), c = Math.cos(a), s = Math.sin(a);
        return new Vec3(v.x * c - v.y * s, v.x * s + v.y * c, v.z);
    }

    // Ticks since the stage started, derived from the synchronised start time.
    public int stageAge() {
        // Clamped to the range 0 to 10 000. It stays non-negative when the start tick is later
        // than the local game time, and the cap keeps the int cast bounded.
        return (int) Math.max(0, Math.min(10_000L, level().getGameTime() - entityData.get(STARTED)));
    }

    public Vec3 strikePosition() {
        return position().add(entityData.get(TARGET_X), entityData.get(TARGET_Y), entityData.get(TARGET_Z));
    }

    /**
     * Rotates a local offset by the body yaw. At yaw 90, local (0, 0, 1) becomes world offset (−1,
     * 0, 0).
     */
    public Vec3 localToWorld(double x, double y, double z) {
        double angle = Math.toRadians(getYRot());
        return position().add(x * Math.cos(angle) - z * Math.sin(angle),
            y, x * Math.sin(angle) + z * Math.cos(angle));
    }

    public Vec3 worldToLocal(Vec3 world) {
        Vec3 relative = world.subtract(position());
        double angle = Math.toRadians(getYRot());
        return new Vec3(relative.x * Math.cos(angle) + relative.z * Math.sin(angle),
            relative.y, -relative.x * Math.sin(angle) + relative.z * Math.cos(angle));
    }

    /**
     * An axis-aligned box in local space: 22 blocks either side, 10 to 46 blocks in front of the
     * body, and within 10 blocks of its height.
     */
    public boolean inArena(Vec3 world) {
        Vec3 local = worldToLocal(world);
        return Math.abs(local.x) <= 22.0 && local.z >= 10.0 && local.z <= 46.0
            && Math.abs(local.y) <= 10.0;
    }

    /**
     * Only the active hand follows the stage. At rest a hand sits 60 to the side, 30 up and 30
     * forward with a slight sway, and it turns with the torso.
     */
    public Vec3 handPosition(int hand, float partialTick) {
        double time = level().getGameTime() + partialTick;
        // The idle hand turns together with the torso.
        Vec3 idleLocal = rotateY(new Vec3((hand == 0 ? -60 : 60) + Math.sin(time * 0.021 + hand * 2.0) * 1.3,
            30.0 + Math.sin(time * 0.025 + hand) * 1.4, 30.0), -bodyYaw(partialTick));
        Vec3 idle = localToWorld(idleLocal.x, idleLocal.y, idleLocal.z);
        if (hand != activeHand()) return idle;
        Vec3 strike = strikePosition();
        double age = stageAge() + partialTick;
        // WINDUP rises to 88 above the strike. SLAM drops as 88 × (1 − t²) over 12 ticks, so at
        // age 6 the fist is 66 above. RECOVER returns to idle over 30 ticks. In the swipe stages
        // the hand rises, slams down over 10 eased ticks, holds, sweeps for 20 ticks, and then
        // eases back to idle.
        return switch (stage()) {
            case WINDUP -> idle.lerp(strike.add(0, 88, 0),
                Mth.clamp(age / EncounterRules.duration(EncounterRules.Stage.WINDUP, attackPhase()), 0.0, 1.0));
            // The fist falls with quadratic acceleration.
            case SLAM -> strike.add(0, 88 * (1.0 - Math.pow(Mth.clamp(age / 12.0, 0.0, 1.0), 2.0)), 0);
            case EXPOSED -> strike;
            case RECOVER -> strike.lerp(idle, Mth.clamp(age / 30.0, 0.0, 1.0));
            case SWIPE_WINDUP -> idle.lerp(raisedArm(false), Mth.clamp(age / 20.0, 0.0, 1.0));
            case SWIPE_SLAM -> raisedArm(false).lerp(
                swipePosition(0.0), Math.pow(Mth.clamp(age / 10.0, 0.0, 1.0), 2.0));
            case SWIPE_HOLD -> swipePosition(0.0);
            case SWIPE -> swipePosition(age / 20.0);
            case BACK_EXPOSED -> swipePosition(1.0);
            case SWIPE_RECOVER -> swipePosition(1.0 - age / 20.0)
                .lerp(idle, Mth.clamp(age / 20.0, 0.0, 1.0));
            default -> idle;
        };
    }

    /**
     * The hand follows the sweep at SWIPE_HAND_RADIUS at the body's base height.
     */
    private Vec3 swipePosition(double progress) {
        return sweepPoint(ColossusGeometry.SWIPE_HAND_RADIUS, progress, 0.0);
    }

    // A half-circle sweep from the active hand's side through the front to the other side.
    private Vec3 sweepPoint(double radius, double progress, double height) {
        // Progress is clamped, so ages past 20 stay at the far end. With hand 0, progress 0 gives
        // local (−radius, 0), 0.5 gives (0, radius) straight ahead, and 1 gives (radius, 0).
        double angle = Math.PI * Mth.clamp(progress, 0.0, 1.0);
        return localToWorld((activeHand() == 0 ? -1 : 1) * radius * Math.cos(angle),
            height, radius * Math.sin(angle));
    }

    /**
     * The raised pose puts the hand 62 to the active side at height 92 and the elbow 34 to the
     * side at height 68. It uses body yaw only, not the torso turn.
     */
    private Vec3 raisedArm(boolean elbow) {
        return localToWorld((activeHand() == 0 ? -1 : 1) * (elbow ? 34 : 62),
            elbow ? 68 : 92, 0);
    }

    public Vec3 elbowPosition(int hand, float partialTick) {
        Vec3 palm = worldToBody(handPosition(hand, partialTick), partialTick);
        // The idle elbow is derived from the palm in body space: x is fixed at ±17.5, y is at
        // least 25, and z is about half the palm's depth. A palm at body height 30 and depth 30
        // gives height 35 and depth 13.92.
        Vec3 idle = bodyToWorld(new Vec3((hand == 0 ? -1 : 1) * 17.5,
            Math.max(25.0, palm.y + 5.0), (palm.z - 1.0) * 0.48), partialTick);
        // Outside the swipe sequence, and for the inactive hand, the elbow always takes this idle
        // pose.
        if (hand != activeHand() || !EncounterRules.swipeSequence(stage())) {
            return idle;
        }

        double age = stageAge() + partialTick;
        return switch (stage()) {
            // The swipe elbow follows the hand's motion on the inner SWIPE_ELBOW_RADIUS arc, 12
            // units above the base.
            case SWIPE_WINDUP -> idle.lerp(raisedArm(true), Mth.clamp(age / 20.0, 0.0, 1.0));
            case SWIPE_SLAM -> raisedArm(true).lerp(
                sweepPoint(ColossusGeometry.SWIPE_ELBOW_RADIUS, 0.0, 12.0),
                Math.pow(Mth.clamp(age / 10.0, 0.0, 1.0), 2.0));
            case SWIPE_HOLD -> sweepPoint(ColossusGeometry.SWIPE_ELBOW_RADIUS, 0.0, 12.0);
            case SWIPE -> sweepPoint(ColossusGeometry.SWIPE_ELBOW_RADIUS, age / 20.0, 12.0);
            case BACK_EXPOSED -> sweepPoint(ColossusGeometry.SWIPE_ELBOW_RADIUS, 1.0, 12.0);
            case SWIPE_RECOVER -> sweepPoint(ColossusGeometry.SWIPE_ELBOW_RADIUS,
                    1.0 - age / 20.0, 12.0)
                .lerp(idle, Mth.clamp(age / 20.0, 0.0, 1.0));
            default -> idle;
        };
    }

    /**
     * At zero torso yaw the rune is 24 behind the body. A full 180-degree swipe turn swings it
     * round to 24 in front, toward the arena.
     */
    public Vec3 backRunePosition(float partialTick) {
        // The back rune sits behind the body's centre and turns with the torso.
        Vec3 local = rotateY(new Vec3(0.0, 0.3, -24.0), -bodyYaw(partialTick));
        return localToWorld(local.x, local.y, local.z);
    }

    /**
     * Subtracting the body position turns the rotated point into a unit horizontal direction
     * pointing out of the back.
     */
    public Vec3 backFacing(float partialTick) {
        Vec3 local = rotateY(new Vec3(0.0, 0.0, -1.0), -bodyYaw(partialTick));
        return localToWorld(local.x, 0.0, local.z).subtract(position());
    }

    /**
     * Depends on handFacing, so during the swipe the rune points along the turned torso rather
     * than toward the arena.
     */
    public Vec3 runePosition(int hand, float partialTick) {
        // The rune is offset along the palm's facing and slightly raised.
        return handPosition(hand, partialTick)
            .add(handFacing(hand, partialTick).scale(ColossusGeometry.RUNE_OFFSET)).add(0, 0.3, 0);
    }

    public Vec3 handFacing(int hand, float partialTick) {
        // During the swipe the active palm faces the body's turned forward direction instead of
        // the arena centre.
        if (hand == activeHand() && EncounterRules.swipeSequence(stage())) {
            Vec3 local = rotateY(new Vec3(0.0, 0.0, 1.0), -swipeTurn(partialTick));
            return localToWorld(local.x, 0.0, local.z).subtract(position());
        }
        // Points horizontally from the hand toward local (0, 26), with the vertical part removed.
        Vec3 inward = localToWorld(0, 0, 26).subtract(handPosition(hand, partialTick))
            .multiply(1, 0, 1);
        // At the arena centre this vector vanishes; the body's forward
        // direction is a stable, non-NaN fallback.
        return inward.lengthSqr() < 0.01 ? localToWorld(0, 0, 1).subtract(position()) : inward.normalize();
    }

    /**
     * All positions use partial tick 0, the pose at the tick boundary.
     */
    private void positionParts() {
        for (ColossusPart part : parts) {
            Vec3 old = part.position();
            Vec3 next = part.hand == 2
                ? backRunePosition(0.0F)
                : part.rune
                    ? runePosition(part.hand, 0.0F) : handPosition(part.hand, 0.0F);
            part.setPos(next);
            // setPos moves only the current coordinates. Copying the old spot into the
            // previous-tick fields makes rendering interpolate from there instead of snapping.
            part.xo = part.xOld = old.x;
            part.yo = part.yOld = old.y;
            part.zo = part.zOld = old.z;
        }
    }

    @Override
    public void tick() {
        // The body never moves, so velocity is cleared around the vanilla tick.
        setDeltaMovement(Vec3.ZERO);
        super.tick();
        setDeltaMovement(Vec3.ZERO);
        // All encounter logic runs on the server. Clients only reposition the parts from the
        // synchronised data.
        if (!level().isClientSide && isAlive()) {
            if (stage() == EncounterRules.Stage.INTRODUCTION) {
                // During the introduction there is no boss bar and no attack; only the focus and
                // torso data update.
                bossBar.removeAllPlayers();
                updateFocus(combatants((ServerLevel) level()));
            } else {
                tickEncounter((ServerLevel) level());
            }
        }
        positionParts();
    }

    /**
     * These players can be focused and hit by waves and slams. Swipe damage uses its own broader
     * filter.
     */
    private List<ServerPlayer> combatants(ServerLevel level) {
        return level.getPlayers(player -> player.isAlive() && !player.isSpectator()
            && !player.isCreative() && inArena(player.position()));
    }

    private void tickEncounter(ServerLevel level) {
        bossBar.setProgress(getHealth() / getMaxHealth());
        int phase = EncounterRules.phase(getHealth(), getMaxHealth());
        for (ServerPlayer player : level.players()) {
            // Players within 100 blocks see the bar and everyone else loses it. The second loop
            // also drops viewers who left this level or were removed; it iterates over a copy
            // because it removes from the set.
            if (!player.isSpectator() && distanceToSqr(player) < 100.0 * 100.0) bossBar.addPlayer(player);
            else bossBar.removePlayer(player);
        }
        for (ServerPlayer player : List.copyOf(bossBar.getPlayers())) {
            if (player.level() != level || player.isRemoved()) bossBar.removePlayer(player);
        }

        List<ServerPlayer> players = combatants(level);
        ServerPlayer focus = updateFocus(players);
        // An empty arena forces REST every tick, which keeps restarting its clock. A new slam
        // therefore waits a full REST duration after someone re-enters.
        if (players.isEmpty()) {
            enter(EncounterRules.Stage.REST);
            return;
        }

        int age = stageAge();
        // Draws the swipe outline every 5 ticks in the swipe-sequence stages other than
        // BACK_EXPOSED and SWIPE_RECOVER.
        if (EncounterRules.swipeSequence(stage())
            && stage() != EncounterRules.Stage.BACK_EXPOSED
            && stage() != EncounterRules.Stage.SWIPE_RECOVER && age % 5 == 0) {
            sweepOutline(level);
        }
        if (stage() == EncounterRules.Stage.SWIPE) {
            // Samples five progress values between the previous tick and this one so a fast sweep
            // cannot skip past a player. At age 10 they are 0.45, 0.4625, 0.475, 0.4875 and 0.5.
            for (int sample = 0; sample <= 4; sample++) {
                swipeDamage(level, (age - 1 + sample / 4.0) / 20.0);
            }
            Vec3 current = handPosition(activeHand(), 0.0F);
            if (age % 2 == 0) {
                level.sendParticles(ParticleTypes.CLOUD, current.x, current.y + 0.3,
                    current.z, 12, 10.0, 0.15, 10.0, 0.01);
            }
        }

        // A ring of 44 flame particles at SLAM_RADIUS marks the strike point every 4 ticks while
        // the fist rises and falls.
        if (stage() == EncounterRules.Stage.WINDUP || stage() == EncounterRules.Stage.SLAM) {
            if (age % 4 == 0) {
                ring(level, strikePosition().add(0, 0.15, 0), ColossusGeometry.SLAM_RADIUS,
                    ParticleTypes.FLAME, 44);
            }
        }
        if (stage() == EncounterRules.Stage.EXPOSED && age % 5 == 0) {
            Vec3 rune = runePosition(activeHand(), 0.0F).add(0, 1.2, 0);
            level.sendParticles(ParticleTypes.WAX_OFF, rune.x, rune.y, rune.z,
                12, 1.1, 1.1, 1.1, 0.02);
        }
        if (stage() == EncounterRules.Stage.BACK_EXPOSED && age % 4 == 0) {
            Vec3 rune = backRunePosition(0.0F).add(0, 4.0, 0);
            level.sendParticles(ParticleTypes.WAX_OFF, rune.x, rune.y, rune.z,
                18, 3.0, 3.0, 0.5, 0.02);
        }
        // For the first 20 ticks a small ring marks the charge. After that the ring grows with
        // waveRadius(age), and each player can be hit once by waveHits, checked with horizontal
        // distance from the centre and height above the body.
        if (stage() == EncounterRules.Stage.WAVE) {
            Vec3 centre = localToWorld(0, 0.15, 26);
            if (age < 20) {
                if (age % 4 == 0) ring(level, centre, 2.5, ParticleTypes.FLAME, 24);
            } else {
                if (age == 20) sound(SoundEvents.IRON_GOLEM_ATTACK, centre, 3.0F, 0.5F);
                ring(level, centre, EncounterRules.waveRadius(age), ParticleTypes.CRIT, 80);
                for (ServerPlayer player : players) {
                    double horizontal = Math.sqrt(Math.pow(player.getX() - centre.x, 2)
                        + Math.pow(player.getZ() - centre.z, 2));
                    if (!waveVictims.contains(player.getUUID())
                        && EncounterRules.waveHits(horizontal, player.getY() - getY(), age)) {
                        waveVictims.add(player.getUUID());
                        // Damage is 8 + 2 × phase, so 14 in phase 3, with knockback 0.65 away from
                        // the centre.
                        damagePlayer(player, centre, 8 + attackPhase() * 2, 0.65);
                    }
                }
            }
        }
        // The effects above run on every tick of a stage. Transitions happen only once its
        // duration has elapsed.
        if (age < EncounterRules.duration(stage(), attackPhase())) return;

        switch (stage()) {
            case SWIPE -> {
                enter(EncounterRules.Stage.BACK_EXPOSED);
                // The back rune becomes exposed once the sweep completes.
                sound(SoundEvents.AMETHYST_BLOCK_RESONATE, backRunePosition(0.0F),
                    3.0F, 0.6F);
            }
            case BACK_EXPOSED -> enter(EncounterRules.Stage.SWIPE_RECOVER);
            case SWIPE_RECOVER -> enter(EncounterRules.Stage.REST);
            case WINDUP -> enter(EncounterRules.Stage.SLAM);
            case SLAM -> {
                // Hit players inside the impact radius and its height band.
                Vec3 impact = strikePosition();
                for (ServerPlayer player : players) {
                    double radius = ColossusGeometry.SLAM_RADIUS;
                    // The box limits the hit to a band from 1 below to 18 above the impact, and
                    // the distance check makes the area round. Damage is 12 + 2 × phase, so 14 in
                    // phase 1.
                    if (player.getBoundingBox().intersects(new AABB(
                        impact.x - radius, impact.y - 1, impact.z - radius,
                        impact.x + radius, impact.y + 16.0 + 2.0, impact.z + radius))
                        && player.position().multiply(1, 0, 1).distanceTo(impact.multiply(1, 0, 1)) <= radius) {
                        damagePlayer(player, impact, 12 + attackPhase() * 2, 1.3);
                    }
                }
                level.sendParticles(ParticleTypes.EXPLOSION, impact.x, impact.y + 0.5,
                    impact.z, 14, 3.0, 0.4, 3.0, 0.0);
                sound(SoundEvents.GENERIC_EXPLODE.value(), impact, 4.0F, 0.65F);
                enter(EncounterRules.Stage.EXPOSED);
            }
            case EXPOSED -> enter(EncounterRules.Stage.RECOVER);
            case SWIPE_WINDUP -> enter(EncounterRules.Stage.SWIPE_SLAM);
            case SWIPE_SLAM -> {
                // The arm landing hits at the start of the arc before the sweep begins.
                swipeDamage(level, 0.0);
                Vec3 impact = swipePosition(0.0);
                level.sendParticles(ParticleTypes.EXPLOSION, impact.x, impact.y + 1.0,
                    impact.z, 12, 12.0, 0.4, 4.0, 0.0);
                sound(SoundEvents.GENERIC_EXPLODE.value(), impact, 4.0F, 0.65F);
                enter(EncounterRules.Stage.SWIPE_HOLD);
            }
            case SWIPE_HOLD -> {
                // Entering SWIPE restarts the clock, so sweep progress runs from age / 20 = 0.
                enter(EncounterRules.Stage.SWIPE);
                sound(SoundEvents.IRON_GOLEM_ATTACK, swipePosition(0.0), 4.0F, 0.55F);
            }
            case RECOVER -> {
                // The hand alternates first; phase 2 may override it with a random hand. Phase 3
                // triggers a wave after every slam and phase 2 a swipe after every second one. For
                // example, in phase 2 a count of 1 returns to REST and a count of 2 starts a
                // swipe.
                completedSlams++;
                // Alternate hands across repeated slams.
                entityData.set(HAND, 1 - activeHand());
                if (phase >= 2 && completedSlams % (phase == 3 ? 1 : 2) == 0) {
                    entityData.set(ATTACK_PHASE, phase);
                    if (phase == 2) entityData.set(HAND, random.nextBoolean() ? 0 : 1);
                    enter(phase == 2 ? EncounterRules.Stage.SWIPE_WINDUP
                        : EncounterRules.Stage.WAVE);
                    sound(SoundEvents.ENDER_DRAGON_GROWL,
                        localToWorld(0, 35, 0), 3.0F, 0.5F);
                } else enter(EncounterRules.Stage.REST);
            }
            case REST -> {
                // Aim the next slam at the floor under the focused player.
                entityData.set(ATTACK_PHASE, phase);
                // The focus is never null here: an empty player list returned earlier, and
                // updateFocus took the minimum of that same non-empty list. TARGET_X and TARGET_Z
                // are world-axis offsets.
                Vec3 offset = focus.position().subtract(position());
                entityData.set(TARGET_X, (float) offset.x);
                double groundY = getY();
                BlockPos floor = focus.blockPosition();
                // Scans the player's own block and 13 below for the first collision shape and uses
                // the top of that shape. Feet in air at y 65 above a full block at 64 give ground
                // 65. If nothing is found within 14 blocks, the ground stays at the body's height.
                for (int down = 0; down < 14; down++) {
                    BlockPos sample = floor.below(down);
                    VoxelShape shape = level.getBlockState(sample).getCollisionShape(level, sample);
                    if (!shape.isEmpty()) {
                        groundY = sample.getY() + shape.max(Direction.Axis.Y); break;
                    }
                }
                entityData.set(TARGET_Y, (float) (groundY - getY()));
                entityData.set(TARGET_Z, (float) offset.z);
                enter(EncounterRules.Stage.WINDUP);
                sound(SoundEvents.IRON_GOLEM_REPAIR, focus.position(), 3.0F, 0.5F);
            }
            case WAVE -> {
                // In phase 3 a swipe follows every wave that comes after an even slam count;
                // otherwise the boss rests.
                if (attackPhase() == 3 && completedSlams % 2 == 0) {
                    entityData.set(HAND, random.nextBoolean() ? 0 : 1);
                    enter(EncounterRules.Stage.SWIPE_WINDUP);
                    sound(SoundEvents.ENDER_DRAGON_GROWL, localToWorld(0, 35, 0),
                        3.0F, 0.5F);
                } else enter(EncounterRules.Stage.REST);
            }
            default -> {}
        }
    }

    private void enter(EncounterRules.Stage stage) {
        // Every stage change restarts stageAge at zero.
        entityData.set(STAGE, stage.ordinal());
        entityData.set(STARTED, level().getGameTime());
        if (stage == EncounterRules.Stage.WAVE) waveVictims.clear();
        if (stage == EncounterRules.Stage.SWIPE_WINDUP) {
            swipeVictims.clear();
            // Draws the outline on the entering tick, since the per-tick outline waits for age 5.
            if (level() instanceof ServerLevel server) sweepOutline(server);
        }
    }

    // The highest recorded contributor owns the boss focus; ties go to the
    // nearest player, then to the UUID string for a deterministic choice.
    private ServerPlayer updateFocus(List<ServerPlayer> eligible) {
        // Negating the damage makes min pick the highest contributor.
        ServerPlayer focus = eligible.stream()
            .min(Comparator.comparingDouble((ServerPlayer player) -> -damageDealtBy(player.getUUID()))
                .thenComparingDouble(this::distanceToSqr)
                .thenComparing(player -> player.getUUID().toString()))
            .orElse(null);
        entityData.set(FOCUS, focus == null
            ? Optional.empty() : Optional.of(focus.getUUID()));
        float desired = 0.0F;
        if (focus != null) {
            Vec3 aim = focus.getEyePosition().subtract(position());
            entityData.set(AIM_X, (float) aim.x); entityData.set(AIM_Y, (float) aim.y);
            entityData.set(AIM_Z, (float) aim.z);
            // The torso targets 55 % of the yaw offset toward the player, clamped to ±32 degrees.
            // A player 90 degrees aside gives 49.5, clamped to 32; at 0.7 degrees per tick the
            // torso reaches it from 0 in about 46 ticks.
            desired = Mth.clamp(Mth.wrapDegrees((float) Math.toDegrees(
                Math.atan2(-aim.x, aim.z)) - getYRot()) * 0.55F, -32.0F, 32.0F);
        }
        // The previous angle is recorded even while the torso is frozen during the introduction
        // and the swipe, so interpolation sees two equal ends.
        entityData.set(PREVIOUS_TORSO, entityData.get(TORSO));
        if (stage() != EncounterRules.Stage.INTRODUCTION
            && !EncounterRules.swipeSequence(stage())) {
            entityData.set(TORSO, Mth.approachDegrees(entityData.get(TORSO), desired, 0.7F));
        }
        return focus;
    }

    private void damagePlayer(ServerPlayer player, Vec3 impact, float amount, double strength) {
        // Knockback applies only when the hurt succeeds. LivingEntity.knockback pushes opposite to
        // the given vector, which points from the player to the impact, so the player is thrown
        // away from it.
        if (player.hurt(damageSources().mobAttack(this), amount)) {
            double dx = impact.x - player.getX(), dz = impact.z - player.getZ();
            // A player exactly at the impact would give a zero vector, so an arbitrary +X
            // direction is used instead.
            if (dx * dx + dz * dz < 0.001) { dx = 1.0; }
            player.knockback(strength, dx, dz);
            // Marks the velocity change for sending to the client.
            player.hurtMarked = true;
        }
    }

    /**
     * The forearm is the ground-level segment from elbow to hand at the same progress. Every
     * living non-spectator player in the level is tested, not only combatants, and each can be hit
     * once per swipe sequence for 12 damage.
     */
    private void swipeDamage(ServerLevel level, double progress) {
        Vec3 elbow = sweepPoint(ColossusGeometry.SWIPE_ELBOW_RADIUS, progress, 0.0);
        Vec3 hand = swipePosition(progress);
        for (ServerPlayer player : level.getPlayers(p -> p.isAlive() && !p.isSpectator())) {
            var box = player.getBoundingBox();
            // A player is considered only if their box overlaps the 16-block band above the body's
            // base and swipeCanHit allows their ground and crouch state.
            if (swipeVictims.contains(player.getUUID()) || box.maxY <= getY()
                || box.minY >= getY() + 16.0
                || !EncounterRules.swipeCanHit(player.onGround(), player.isCrouching())) {
                continue;
            }
            if (EncounterRules.forearmTouches(elbow.x, elbow.z, hand.x, hand.z,
                box.minX, box.minZ, box.maxX, box.maxZ)) {
                swipeVictims.add(player.getUUID());
                damagePlayer(player, hand, 12.0F, 1.2);
            }
        }
    }

    /**
     * In local ground coordinates the outline has an outer arc of radius 76, an inner arc of
     * radius 4, and rounded corners of radius 14 at x ±18 and ±62. Straight edges run at z −14
     * from 18 to 62 on each side.
     */
    private void sweepOutline(ServerLevel level) {
        // Trace the outline of the area the swiping arm covers.
        outlineArc(level, 0.0, 0.0, 76.0, 0.0, Math.PI, 72);
        outlineArc(level, 0.0, 0.0, 4.0, 0.0, Math.PI, 12);
        outlineArc(level, -62.0, 0.0, 14.0, Math.PI, Math.PI * 1.5, 10);
        outlineArc(level, -18.0, 0.0, 14.0, Math.PI * 1.5, Math.PI * 2.0, 10);
        outlineArc(level, 18.0, 0.0, 14.0, Math.PI, Math.PI * 1.5, 10);
        outlineArc(level, 62.0, 0.0, 14.0, Math.PI * 1.5, Math.PI * 2.0, 10);
        for (int side : new int[]{-1, 1}) {
            for (int i = 0; i <= 14; i++) {
                outlineParticle(level, side * (18.0 + 44.0 * i / 14.0), -14.0);
            }
        }
    }

    private void outlineArc(ServerLevel level, double x, double z, double radius,
                            double start, double end, int count) {
        // Includes both ends, so count + 1 points are sent.
        for (int i = 0; i <= count; i++) {
            double angle = Mth.lerp((double) i / count, start, end);
            outlineParticle(level, x + Math.cos(angle) * radius, z + Math.sin(angle) * radius);
        }
    }

    private void outlineParticle(ServerLevel level, double x, double z) {
        Vec3 point = localToWorld(x, 0.15, z);
        for (ServerPlayer player : level.players()) {
            // Sent only to players within 160 blocks. The true flag asks for long-distance
            // delivery so the outline shows from afar.
            if (distanceToSqr(player) < 160.0 * 160.0) {
                level.sendParticles(player, ParticleTypes.FLAME, true, point.x, point.y,
                    point.z, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }
    }

    private void ring(ServerLevel level, Vec3 centre, double radius, SimpleParticleType particle, int count) {
        // Stops before count, so the closing point is not duplicated.
        for (int i = 0; i < count; i++) {
            double angle = i * Math.PI * 2.0 / count;
            level.sendParticles(particle, centre.x + Math.cos(angle) * radius, centre.y,
                centre.z + Math.sin(angle) * radius, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    private void sound(SoundEvent sound, Vec3 position, float volume, float pitch) {
        // A null player sends the sound to everyone nearby.
        level().playSound(null, position.x, position.y, position.z, sound, SoundSource.HOSTILE, volume, pitch);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Every damage type except generic kill is rejected. Players wound the boss only through
        // hurtRune.
        return source.is(DamageTypes.GENERIC_KILL) && super.hurt(source, amount);
    }

    public boolean hurtRune(ColossusPart part, DamageSource source, float amount) {
        // Refuses client calls, a dead boss, foreign or non-rune parts, and non-finite or
        // non-positive amounts.
        if (level().isClientSide || !isAlive() || part.getParent() != this
            || !part.rune || !Float.isFinite(amount) || amount <= 0.0F) return false;
        boolean playerSource = source.getEntity() instanceof ServerPlayer player && !player.isSpectator();
        boolean inArena = playerSource && inArena(source.getEntity().position());
        // The back rune (hand 2) and the hand runes have separate rules in EncounterRules. For a
        // hand rune, whether it belongs to the active hand is passed in.
        boolean permitted = part.hand == 2
            ? EncounterRules.canDamageBack(stage(), playerSource, inArena)
            : EncounterRules.canDamage(stage(), part.hand == activeHand(),
                playerSource, inArena);
        if (!permitted) return false;
        float before = getHealth();
        // Calls super.hurt directly, bypassing this class's own hurt filter.
        boolean hit = super.hurt(source, amount);
        // Credits only the health actually lost. A 25-point hit at 10 health adds 10.
        if (hit && before > getHealth()) contributions.merge(
            source.getEntity().getUUID(), (double) (before - getHealth()), Double::sum);
        if (hit) sound(SoundEvents.AMETHYST_BLOCK_BREAK, part.position(), 2.0F, 0.65F);
        return hit;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // The nether star drops only when a player hit the boss recently.
        if (recentlyHit) spawnAtLocation(Items.NETHER_STAR);
    }

    @Override
    public void remove(RemovalReason reason) {
        // Clears the boss bar so no viewer keeps a stale bar after removal.
        bossBar.removeAllPlayers();
        super.remove(reason);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("CompletedSlams", completedSlams);
        tag.putBoolean("Awakened", awakened());
        // Starts from a copy of the unparsed records so saving never alters them, then appends one
        // entry per contributor.
        ListTag ledger = preservedContributionRecords.copy();
        contributions.forEach((player, damage) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Player", player); entry.putDouble("Damage", damage);
            ledger.add(entry);
        });
        tag.put("DamageContributions", ledger);
        if (!contributionRecovery.isEmpty()) tag.put("ContributionRecovery", contributionRecovery.copy());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A negative stored count is raised to 0.
        completedSlams = Math.max(0, tag.getInt("CompletedSlams"));
        entityData.set(AWAKENED, tag.getBoolean("Awakened"));
        contributions.clear();
        // Records that cannot be parsed are kept so they are written back unchanged.
        preservedContributionRecords = new ListTag();
        contributionRecovery = tag.getCompound("ContributionRecovery").copy();
        Tag rawLedger = tag.get("DamageContributions");
        // A ledger that is neither a list of compounds nor an empty list is stashed under
        // UnparsedLedger plus the current key count, for example UnparsedLedger2 when two keys
        // exist.
        if (rawLedger != null && !(rawLedger instanceof ListTag list
            && (list.isEmpty() || list.getElementType() == Tag.TAG_COMPOUND))) {
            contributionRecovery.put("UnparsedLedger" + contributionRecovery.size(), rawLedger.copy());
        }
        // Entries need a UUID and finite positive damage. Damage under a repeated UUID is summed,
        // and any other entry is kept unchanged.
        for (Tag record : tag.getList("DamageContributions", Tag.TAG_COMPOUND)) {
            CompoundTag entry = (CompoundTag) record;
            double damage = entry.getDouble("Damage");
            if (entry.hasUUID("Player") && Double.isFinite(damage) && damage > 0.0) {
                contributions.merge(entry.getUUID("Player"), damage, Double::sum);
            } else preservedContributionRecords.add(entry.copy());
        }
        // The stage is not saved, so a loaded boss always resumes at REST with its parts moved to
        // match.
        enter(EncounterRules.Stage.REST);
        positionParts();
    }
}
