/*
 * An extra hitbox attached to a StoneColossus, sized as either a hand or a rune. It passes hits to
 * the parent only when it is a rune, and it counts as the same entity as its parent in is()
 * checks. Parts are never saved and carry no synced or saved data of their own.
 */
package com.ixmebex.colossalbosses;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.neoforged.neoforge.entity.PartEntity;

public final class ColossusPart extends PartEntity<StoneColossus> {
    private final EntityDimensions dimensions;
    public final int hand;
    public final boolean rune;

    ColossusPart(StoneColossus parent, int hand, boolean rune) {
        super(parent);
        this.hand = hand;
        this.rune = rune;
        // A rune part is a cube RUNE_SIZE on each side, and a hand part is HAND_WIDTH wide and
        // HAND_HEIGHT tall. refreshDimensions applies these sizes to the bounding box.
        this.dimensions = EntityDimensions.scalable(
                rune ? ColossusGeometry.RUNE_SIZE : ColossusGeometry.HAND_WIDTH,
                rune ? ColossusGeometry.RUNE_SIZE : ColossusGeometry.HAND_HEIGHT);
        refreshDimensions();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Hits on hand parts return false and have no effect, while rune hits are passed to the
        // parent's hurtRune.
        return rune && getParent().hurtRune(this, source, amount);
    }

    @Override
    public boolean isPickable() {
        // A part stops being targetable once the parent dies. Hand index 2 can only be targeted
        // during the BACK_EXPOSED stage.
        return getParent().isAlive()
                && (hand != 2 || getParent().stage() == EncounterRules.Stage.BACK_EXPOSED);
    }

    @Override
    public boolean is(Entity entity) {
        // Treating the parent as the same entity lets code that compares targets handle a hit part
        // as the colossus itself.
        return this == entity || getParent() == entity;
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return dimensions;
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}
}
