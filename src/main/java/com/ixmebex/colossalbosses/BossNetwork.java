/*
 * Registers the introduction payload as a server-to-client message and sends it to players.
 * Payloads received on the client go to the replaceable introductionReceiver.
 */
package com.ixmebex.colossalbosses;

import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class BossNetwork {
    /**
     * Does nothing until assigned. The registered handler reads this field for each payload, so an
     * assignment made later still takes effect.
     */
    public static Consumer<IntroductionPayload> introductionReceiver =
            payload -> {};

    private BossNetwork() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToClient(
                IntroductionPayload.TYPE,
                IntroductionPayload.CODEC,
                (payload, context) -> introductionReceiver.accept(payload));
    }

    /**
     * FakePlayer instances are skipped, so no packet is sent for them.
     */
    static void send(ServerPlayer player, IntroductionPayload payload) {
        if (!(player instanceof FakePlayer)) {
            PacketDistributor.sendToPlayer(player, payload);
        }
    }
}
