/*
 * Starts the Host and checks the mod's registrations: the keystone item places the keystone block,
 * the block entity type exists, a new colossus has 600 health, and the introduction payload is
 * registered for delivery to clients. It then checks the reply to the bare root command, connects
 * a client for the player, adds a colossus 28 blocks along -z from the player, and expects a
 * rendered frame to produce vertices. Sending an active IntroductionPayload through BossNetwork
 * must then switch the client's introduction on.
 */
package com.ixmebex.colossalbosses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import com.ixmebex.colossalbosses.client.ClientIntroduction;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;
import standin.Host;

class ModLoadTest {
    @Test
    void theHostLoadsTheModWithItsContentCommandPayloadAndClientParts() {
        Host host = Host.get();
        host.startServer();
        assertSame(ColossalBosses.KEYSTONE.get(), ColossalBosses.KEYSTONE_ITEM.get().getBlock());
        assertNotNull(ColossalBosses.KEYSTONE_ENTITY.get());
        StoneColossus boss = ColossalBosses.STONE_COLOSSUS.get().create(host.overworld);
        assertEquals(600.0F, boss.getMaxHealth());
        assertEquals(600.0F, boss.getHealth());
        assertTrue(PayloadRegistrar.TO_CLIENT.containsKey(IntroductionPayload.TYPE));

        ServerPlayer player = host.join("Alex", 0.5, 64, 0.5, 0.0F);
        host.command(player, "/colossalbosses");
        assertEquals(List.of("Colossal Bosses. Operator commands: /colossalbosses keystone, summon or remove."), player.chat);

        host.connect(player);
        boss.moveTo(0.5, 64, -27.5, 0.0F, 0.0F);
        host.overworld.addFreshEntity(boss);
        assertFalse(host.frame(0.0F).buffers().vertices.isEmpty());
        BossNetwork.send(player, new IntroductionPayload(UUID.randomUUID(), boss.getUUID(), host.overworld.dimension().location(),
                host.overworld.getGameTime(), boss.position(), 0.0F, new Vec3(0.5, 64, 0.5), true, false));
        assertTrue(ClientIntroduction.active());
    }
}
