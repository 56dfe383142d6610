/*
 * A keystone block that polls every 10 ticks to start a boss introduction until it has been used.
 * When a trigger succeeds, the block state is switched to TRIGGERED. consume marks the keystone
 * used and records the boss id. Saving and loading keep that state, and saved values of the wrong
 * type are kept under a recovery tag instead of being dropped.
 */
package com.ixmebex.colossalbosses;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class KeystoneBlockEntity extends BlockEntity {
    private boolean used;
    private @Nullable UUID boss;
    /**
     * Holds saved values that could not be read as the expected type, so they are written back on
     * save.
     */
    private CompoundTag recovery=new CompoundTag();
    /**
     * Game time before which tick does nothing.
     */
    private long nextAttempt;
    public KeystoneBlockEntity(BlockPos pos, BlockState state) { super(ColossalBosses.KEYSTONE_ENTITY.get(),pos,state); }
    public boolean used() { return used; }
    public @Nullable UUID bossId() { return boss; }
    /**
     * Pushes the next attempt 100 ticks ahead. Without a level it does nothing.
     */
    void defer() { if (level!=null) nextAttempt=level.getGameTime()+100; }
    public static void tick(Level level, BlockPos pos, BlockState state, KeystoneBlockEntity keystone) {
        if (keystone.used || level.getGameTime()<keystone.nextAttempt) return;
        // The next attempt is set before the trigger call, so any deferral made during that call
        // replaces this 10-tick retry.
        keystone.nextAttempt=level.getGameTime()+10;
        if (BossIntroductions.trigger((ServerLevel) level,pos,state,keystone)) level.setBlock(pos,state.setValue(ColossusKeystone.TRIGGERED,true),Block.UPDATE_ALL);
    }
    void consume(UUID summonedBoss) { used=true; boss=summonedBoss; setChanged(); }
    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag,registries); tag.putBoolean("Used",used); if (boss!=null) tag.putUUID("Encounter",boss);
        if (!recovery.isEmpty()) tag.put("Recovery",recovery.copy());
    }
    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // Each malformed field below forces used to true. Loading therefore errs toward a keystone
        // that will not fire again.
        super.loadAdditional(tag,registries); recovery=tag.getCompound("Recovery").copy();
        used=tag.getBoolean("Used"); boss=tag.hasUUID("Encounter") ? tag.getUUID("Encounter") : null;
        // A Used value stored as something other than a byte is moved into recovery.
        if (tag.contains("Used") && !tag.contains("Used",Tag.TAG_BYTE)) { recovery.put("Used", tag.get("Used").copy()); used=true; }
        // An Encounter entry that is not a readable UUID is also stashed.
        if (tag.contains("Encounter") && boss==null) { recovery.put("Encounter", tag.get("Encounter").copy()); used=true; }
        if (boss!=null) used=true;
    }
}
