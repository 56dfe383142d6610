/*
 * A network message carrying one player's introduction state. It holds the sequence and boss ids,
 * the dimension, the start time, the boss pose, the player's formation slot and two status flags.
 * CODEC writes these fields in a fixed order and reads them back in the same order, with each
 * vector sent as three doubles.
 */
package com.ixmebex.colossalbosses;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public record IntroductionPayload(UUID sequence, UUID boss, ResourceLocation dimension, long started,
        Vec3 origin, float yaw, Vec3 slot, boolean active, boolean completed) implements CustomPacketPayload {
    public static final Type<IntroductionPayload> TYPE=new Type<>(ResourceLocation.fromNamespaceAndPath("colossalbosses","introduction"));
    /**
     * The write order here must match the read order in the decoder below, or fields will be read
     * into the wrong slots.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf,IntroductionPayload> CODEC=StreamCodec.of((buf,p)->{
        buf.writeUUID(p.sequence); buf.writeUUID(p.boss); buf.writeResourceLocation(p.dimension); buf.writeLong(p.started);
        writeVector(buf,p.origin); buf.writeFloat(p.yaw); writeVector(buf,p.slot); buf.writeBoolean(p.active); buf.writeBoolean(p.completed);
    }, buf->new IntroductionPayload(buf.readUUID(),buf.readUUID(),buf.readResourceLocation(),buf.readLong(),
            readVector(buf),buf.readFloat(),readVector(buf),buf.readBoolean(),buf.readBoolean()));
    private static void writeVector(RegistryFriendlyByteBuf b, Vec3 v) { b.writeDouble(v.x); b.writeDouble(v.y); b.writeDouble(v.z); }
    private static Vec3 readVector(RegistryFriendlyByteBuf b) { return new Vec3(b.readDouble(),b.readDouble(),b.readDouble()); }
    @Override public Type<IntroductionPayload> type() { return TYPE; }
}
