/*
 * Registers client-only wiring on the mod event bus during entity renderer registration: it routes
 * BossNetwork introduction payloads to ClientIntroduction.accept and attaches
 * StoneColossusRenderer to the stone colossus entity type.
 */
package com.ixmebex.colossalbosses.client;

import com.ixmebex.colossalbosses.BossNetwork;
import com.ixmebex.colossalbosses.ColossalBosses;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@EventBusSubscriber(modid = "colossalbosses", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ColossusClient {
    private ColossusClient() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Assigned here, so the receiver is hooked up only on the client and only once this event
        // has fired.
        BossNetwork.introductionReceiver = ClientIntroduction::accept;
        event.registerEntityRenderer(ColossalBosses.STONE_COLOSSUS.get(), StoneColossusRenderer::new);
    }
}
