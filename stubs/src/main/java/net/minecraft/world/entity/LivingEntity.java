// Stand-in for Minecraft's LivingEntity: health from the attribute set, damage through NeoForge's event, death and loot.
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);
    private final AttributeSupplier attributes;
    private long lastHurtByPlayerTime = Long.MIN_VALUE / 2;
    public int deathTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributes = DefaultAttributes.getSupplier(type);
        setHealth(getMaxHealth());
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { builder.define(DATA_HEALTH_ID, 1.0F); }

    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public float getHealth() { return entityData.get(DATA_HEALTH_ID); }
    public void setHealth(float health) { entityData.set(DATA_HEALTH_ID, Mth.clamp(health, 0.0F, getMaxHealth())); }
    @Override public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }
    public boolean isSleeping() { return false; }
    public boolean canBeAffected(MobEffectInstance effect) { return true; }
    protected boolean isAffectedByFluids() { return true; }

    /** Posts LivingIncomingDamageEvent first; a canceled event means no damage. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || !isAlive()) return false;
        if (NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount)).isCanceled()) return false;
        if (source.getEntity() instanceof Player) lastHurtByPlayerTime = level().getGameTime();
        // Takes off the raw amount at once, with no armor and no invulnerability ticks, unlike
        // Minecraft.
        setHealth(getHealth() - amount);
        if (!isAlive()) die(source);
        return true;
    }

    /** The loot counts as recently hit when a player hurt the entity within the last 100 ticks. */
    public void die(DamageSource source) {
        // Posts no death event, unlike NeoForge, where a canceled LivingDeathEvent stops the
        // death.
        if (level() instanceof ServerLevel server) {
            dropCustomDeathLoot(server, source, level().getGameTime() - lastHurtByPlayerTime <= 100);
        }
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {}

    /** Pushes away from the direction (x, z) by the strength that knockback resistance leaves. */
    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) return;
        Vec3 push = new Vec3(x, 0, z).normalize().scale(strength), motion = getDeltaMovement();
        // On the ground the upward speed is always 0.4 here, while Minecraft takes the lower of
        // 0.4 and half the old vertical speed plus the strength.
        setDeltaMovement(new Vec3(motion.x / 2 - push.x, onGround() ? 0.4 : motion.y, motion.z / 2 - push.z));
    }

    /** A dead entity other than a player is removed 20 ticks after its death. */
    @Override
    public void tick() {
        super.tick();
        if (getHealth() <= 0.0F && ++deathTime >= 20 && !(this instanceof Player)) remove(RemovalReason.KILLED);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) { tag.putFloat("Health", getHealth()); }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health", Tag.TAG_ANY_NUMERIC)) setHealth(tag.getFloat("Health"));
    }
}
