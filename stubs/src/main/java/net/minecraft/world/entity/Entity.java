// Stand-in for Minecraft's Entity: position, rotation, synchronised data, removal and saving of anything in a level.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.entity.PartEntity;

public abstract class Entity {
    public static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private int id = ENTITY_COUNTER.incrementAndGet();
    private final EntityType<?> type;
    private Level level;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO, deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    private EntityDimensions dimensions;
    private AABB boundingBox;
    private Entity vehicle;
    private RemovalReason removalReason;
    private boolean shiftKeyDown;
    public double xo, yo, zo, xOld, yOld, zOld;
    public float fallDistance;
    public boolean hurtMarked, noPhysics, noCulling;

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_WITH_PLAYER }

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        dimensions = type.getDimensions();
        boundingBox = dimensions.makeBoundingBox(position);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder();
        defineSynchedData(builder);
        entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);
    protected abstract void readAdditionalSaveData(CompoundTag tag);
    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    protected void setLevel(Level level) { this.level = level; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public DamageSources damageSources() { return level.damageSources(); }

    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public BlockPos blockPosition() { return BlockPos.containing(position); }
    public AABB getBoundingBox() { return boundingBox; }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public float getYRot() { return yRot; }
    public void setYRot(float yaw) { yRot = yaw; }
    public float getXRot() { return xRot; }
    public void setXRot(float pitch) { xRot = pitch; }
    /** The stand-in draws no head apart from the body. */
    public void setYHeadRot(float yaw) {}

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        boundingBox = dimensions.makeBoundingBox(position);
    }
    public void setPos(Vec3 position) { setPos(position.x, position.y, position.z); }

    public void moveTo(double x, double y, double z, float yaw, float pitch) {
        setPos(x, y, z);
        xo = xOld = x; yo = yOld = y; zo = zOld = z;
        setYRot(yaw);
        setXRot(pitch);
    }

    /**
     * Always standing, unlike Minecraft, which keeps the pose in synchronised data.
     */
    public Pose getPose() { return Pose.STANDING; }
    public EntityDimensions getDimensions(Pose pose) { return type.getDimensions(); }

    public void refreshDimensions() {
        dimensions = getDimensions(getPose());
        boundingBox = dimensions.makeBoundingBox(position);
    }

    public float getEyeHeight() { return dimensions.eyeHeight(); }
    public Vec3 getEyePosition() { return position.add(0, getEyeHeight(), 0); }
    public double distanceToSqr(Entity other) { return position.distanceToSqr(other.position); }

    /** Standing on a block's collision top. */
    public boolean onGround() {
        // Worked out from the block below on each call, unlike Minecraft, which returns a flag set
        // while the entity moves.
        BlockPos below = BlockPos.containing(getX(), getY() - 1.0E-3, getZ());
        VoxelShape shape = level.getBlockState(below).getCollisionShape(level, below);
        return !shape.isEmpty() && Math.abs(below.getY() + shape.max(Direction.Axis.Y) - getY()) < 1.0E-3;
    }

    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    public boolean isCrouching() { return shiftKeyDown; }
    public boolean isSpectator() { return false; }
    public boolean isPassenger() { return vehicle != null; }
    /**
     * Only records the vehicle and ignores force; Minecraft also checks that riding is allowed and
     * adds this entity to the vehicle's passengers.
     */
    public boolean startRiding(Entity vehicle, boolean force) { this.vehicle = vehicle; return true; }
    /** The stand-in moves nothing by gravity. */
    public void setNoGravity(boolean noGravity) {}

    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }
    /**
     * Only records the reason; Minecraft also detaches riders and tells the level.
     */
    public void remove(RemovalReason reason) { removalReason = reason; }
    public void discard() { remove(RemovalReason.DISCARDED); }

    public boolean isPickable() { return false; }
    public boolean isPushable() { return false; }
    public boolean is(Entity entity) { return this == entity; }
    public boolean isMultipartEntity() { return false; }
    public PartEntity<?>[] getParts() { return null; }
    public boolean shouldBeSaved() { return true; }
    public boolean canChangeDimensions(Level from, Level to) { return true; }
    public boolean canUsePortal(boolean allowPassengers) { return true; }
    protected boolean updateInWaterStateAndDoFluidPushing() { return false; }

    public boolean hurt(DamageSource source, float amount) { return false; }

    /**
     * Spawns with no empty-stack or client-side check and no pickup delay, unlike Minecraft.
     */
    public ItemEntity spawnAtLocation(Item item) {
        ItemEntity drop = new ItemEntity(level, getX(), getY(), getZ(), new ItemStack(item));
        level.addFreshEntity(drop);
        return drop;
    }

    /**
     * Only records the last position; Minecraft's tick also runs the base tick, with fire, fluids
     * and portals.
     */
    public void tick() {
        xo = xOld = getX(); yo = yOld = getY(); zo = zOld = getZ();
    }

    /**
     * Writes X, Y, Z, Yaw and Pitch keys, not Minecraft's Pos and Rotation lists.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.putUUID("UUID", uuid);
        tag.putDouble("X", getX()); tag.putDouble("Y", getY()); tag.putDouble("Z", getZ());
        tag.putFloat("Yaw", yRot); tag.putFloat("Pitch", xRot);
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        moveTo(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"), tag.getFloat("Yaw"), tag.getFloat("Pitch"));
        readAdditionalSaveData(tag);
    }
}
