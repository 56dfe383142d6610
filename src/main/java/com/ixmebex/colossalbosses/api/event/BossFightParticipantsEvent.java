/*
 * An event handed to listeners before a boss fight starts. It carries the level, boss type,
 * keystone position, boss origin and yaw, and the player who triggered it. Listeners can edit the
 * working participant list in place, replace it through setParticipants, or cancel the event. The
 * constructor rejects null references and takes its own copy of the defaults, so the caller's list
 * is not touched.
 */
package com.ixmebex.colossalbosses.api.event;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Lets listeners change who takes part in a boss fight, or cancel it.
 *
 * <p>The default participants are kept as an immutable copy; the working
 * participant list starts out equal to them and can be replaced through
 * {@link #setParticipants(Collection)}.</p>
 */
public final class BossFightParticipantsEvent extends Event implements ICancellableEvent {
    private final ServerLevel level;
    private final EntityType<?> bossType;
    private final BlockPos keystonePos;
    private final Vec3 bossOrigin;
    private final float bossYaw;
    private final ServerPlayer triggeringPlayer;
    private final List<ServerPlayer> defaultParticipants;
    private final List<ServerPlayer> participants;

    public BossFightParticipantsEvent(ServerLevel level, EntityType<?> bossType, BlockPos keystonePos,
            Vec3 bossOrigin, float bossYaw, ServerPlayer triggeringPlayer, List<ServerPlayer> defaultParticipants) {
        this.level=Objects.requireNonNull(level); this.bossType=Objects.requireNonNull(bossType);
        // Stores an immutable copy of the position, so a mutable position passed in cannot change
        // afterwards.
        this.keystonePos=Objects.requireNonNull(keystonePos).immutable(); this.bossOrigin=Objects.requireNonNull(bossOrigin);
        this.bossYaw=bossYaw; this.triggeringPlayer=Objects.requireNonNull(triggeringPlayer);
        // List.copyOf throws on null elements, so a null player fails here. The working list is a
        // separate, mutable copy.
        this.defaultParticipants=List.copyOf(defaultParticipants); this.participants=new ArrayList<>(defaultParticipants);
    }

    public ServerLevel getLevel() { return level; }
    public EntityType<?> getBossType() { return bossType; }
    public BlockPos getKeystonePos() { return keystonePos; }
    public Vec3 getBossOrigin() { return bossOrigin; }
    public float getBossYaw() { return bossYaw; }
    public ServerPlayer getTriggeringPlayer() { return triggeringPlayer; }
    public List<ServerPlayer> getDefaultParticipants() { return defaultParticipants; }
    /**
     * This is the live list, and edits to it change who takes part.
     */
    public List<ServerPlayer> getParticipants() { return participants; }
    public void setParticipants(Collection<? extends ServerPlayer> newParticipants) {
        // Copying first lets a caller pass getParticipants() itself. Clearing first would empty
        // the source before it was read.
        var copy=new ArrayList<>(newParticipants); participants.clear(); participants.addAll(copy);
    }
}
