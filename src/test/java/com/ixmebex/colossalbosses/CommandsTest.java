/*
 * Checks the /colossalbosses command and who may use the keystone. Anyone gets the help line,
 * while the keystone, summon and remove subcommands are op-only. Summon places the colossus 28
 * blocks behind the op and refuses near a living colossus or without room. Remove clears colossi
 * within 128 blocks. The helpers join an op at spawn, list every colossus in the overworld, and
 * spawn a bare colossus directly, without the command's checks.
 */
package com.ixmebex.colossalbosses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.Host;

class CommandsTest {
    /**
     * 3.0E7 is the default world border's half-width, so the box covers every horizontal position,
     * from y −1024 to 1024.
     */
    static final AABB WORLD = new AABB(-3.0E7, -1024, -3.0E7, 3.0E7, 1024, 3.0E7);
    /**
     * Non-ops see this generic error for the op-only subcommands.
     */
    static final String UNKNOWN = "Unknown or incomplete command, see below for error";
    static final String ROOM = "Move to an open, loaded area with 116 blocks of headroom.";

    static ServerPlayer op(Host host, float yaw) {
        ServerPlayer op = host.join("Op", 0.5, 64, 0.5, yaw);
        // Permission level 2 is what the op-only subcommands and keystone placement need here.
        op.permissionLevel = 2;
        return op;
    }

    static List<StoneColossus> colossi(Host host) { return host.overworld.getEntitiesOfClass(StoneColossus.class, WORLD); }

    static StoneColossus colossus(Host host, double x, double z) {
        // Created directly rather than through summon, so none of the summon refusals apply.
        StoneColossus boss = ColossalBosses.STONE_COLOSSUS.get().create(host.overworld);
        boss.moveTo(x, 64, z, 0.0F, 0.0F);
        host.overworld.addFreshEntity(boss);
        return boss;
    }

    @Test
    void anyPlayerGetsTheHelpLine() {
        Host host = Host.get();
        host.startServer();
        ServerPlayer alex = host.join("Alex", 0.5, 64, 0.5, 0.0F);
        host.command(alex, "/colossalbosses");
        assertEquals(List.of("Colossal Bosses. Operator commands: /colossalbosses keystone, summon or remove."), alex.chat);
    }

    @Test
    void keystoneGivesAnOpOneKeystoneAndTheInstructions() {
        Host host = Host.get();
        host.startServer();
        ServerPlayer op = op(host, 0.0F);
        host.command(op, "/colossalbosses keystone");
        // An empty inventory takes the keystone into its first slot.
        ItemStack given = op.getInventory().items.get(0);
        assertSame(ColossalBosses.KEYSTONE_ITEM.get(), given.getItem());
        assertEquals(1, given.getCount());
        assertEquals(List.of("Stone Colossus Keystone received. Place it facing away from the intended boss position in a flat arena. "
                + "Nearby Survival players activate it within 8 blocks. Each placed keystone starts one encounter."), op.chat);
    }

    @Test
    void keystoneIsRefusedToNonOpsAndDroppedWhenTheInventoryIsFull() {
        Host host = Host.get();
        host.startServer();
        ServerPlayer alex = host.join("Alex", 0.5, 64, 0.5, 0.0F);
        for (String sub : List.of("keystone", "summon", "remove")) host.command(alex, "/colossalbosses " + sub);
        assertEquals(Collections.nCopies(3, UNKNOWN), alex.chat);
        assertTrue(alex.getInventory().items.stream().allMatch(ItemStack::isEmpty));
        // Alex is the only entity in the world: the refused subcommands spawned no boss and
        // dropped no item.
        assertEquals(List.of(alex), host.overworld.getEntitiesOfClass(Entity.class, WORLD));

        ServerPlayer op = op(host, 0.0F);
        // Every main slot is filled with a full stack, so the keystone cannot be stored and is
        // dropped at the op's feet.
        Collections.fill(op.getInventory().items, new ItemStack(Items.NETHER_STAR, 64));
        host.command(op, "/colossalbosses keystone");
        List<ItemEntity> dropped = host.overworld.getEntitiesOfClass(ItemEntity.class, WORLD);
        assertEquals(1, dropped.size());
        assertSame(ColossalBosses.KEYSTONE_ITEM.get(), dropped.get(0).getItem().getItem());
        assertEquals(1, dropped.get(0).getItem().getCount());
        assertTrue(dropped.get(0).position().distanceTo(op.position()) < 2.0);
    }

    @Test
    void summonStartsAColossus28BlocksBehindTheOpFacingItsYaw() {
        Host host = Host.get();
        host.startServer();
        ServerPlayer op = op(host, 0.0F);
        host.tick(20);
        host.command(op, "/colossalbosses summon");
        assertEquals(1, colossi(host).size());
        StoneColossus boss = colossi(host).get(0);
        assertTrue(boss.isAlive());
        // Yaw 0 looks toward +z, so 28 blocks behind is z 0.5 − 28 = −27.5. The boss takes the
        // op's yaw and faces the op.
        assertEquals(0.0, boss.position().distanceTo(new Vec3(0.5, 64, -27.5)), 1.0E-6);
        assertEquals(0.0F, boss.getYRot());
        assertEquals(EncounterRules.Stage.REST, boss.stage());
        assertEquals(0, boss.stageAge());
        // Hand part 0 already stands at the boss's hand position when the boss is spawned.
        assertEquals(boss.handPosition(0, 0.0F), boss.getParts()[0].position());
        assertEquals(List.of("Stone Colossus summoned behind you. Use a clear, flat arena about 40 blocks across. "
                + "It targets Survival and Adventure players in front of it. No blocks are changed."), op.chat);

        // Over 128 blocks from the first one, looking toward -x: the boss stands 28 blocks toward +x.
        op.moveTo(0.5, 64, 200.5, 90.0F, 0.0F);
        host.command(op, "/colossalbosses summon");
        // The search is limited to the op's surroundings so the first colossus, 200 blocks away,
        // is not found.
        StoneColossus second = host.overworld.getEntitiesOfClass(StoneColossus.class, op.getBoundingBox().inflate(128.0)).get(0);
        // Yaw 90 looks toward −x, so 28 blocks behind is x 0.5 + 28 = 28.5.
        assertEquals(0.0, second.position().distanceTo(new Vec3(28.5, 64, 200.5)), 1.0E-6);
        assertEquals(90.0F, second.getYRot());
    }

    @Test
    void summonIsRefusedNearALivingColossusAndWithoutRoom() {
        Host host = Host.get();
        host.startServer();
        ServerPlayer op = op(host, 0.0F);
        host.command(op, "/colossalbosses summon");
        summonRefused(host, op, "A Stone Colossus is already within 128 blocks.");
        // A dead colossus does not block a summon; each refusal below is about the room.
        colossi(host).get(0).setHealth(0.0F);
        op.moveTo(0.5, 204, 0.5, 0.0F, 0.0F);
        summonRefused(host, op, ROOM);
        // y −65 is below the overworld's lowest block at y −64.
        op.moveTo(0.5, -65, 0.5, 0.0F, 0.0F);
        summonRefused(host, op, ROOM);
        op.moveTo(0.5, 64, 0.5, 0.0F, 0.0F);
        // With only 4 chunks loaded around the op, the area is not loaded. The radius goes back to
        // 16 before the next case.
        host.overworld.loadedChunkRadius = 4;
        summonRefused(host, op, ROOM);
        host.overworld.loadedChunkRadius = 16;
        // A 50-wide border centred on the origin ends at ±25, leaving the boss's spot at z −27.5
        // outside.
        host.overworld.getWorldBorder().setSize(50);
        summonRefused(host, op, ROOM);
    }

    static void summonRefused(Host host, ServerPlayer op, String message) {
        host.command(op, "/colossalbosses summon");
        assertEquals(message, op.chat.get(op.chat.size() - 1));
        // The dead colossus stays in the world, so a count of 1 means no new one was spawned.
        assertEquals(1, colossi(host).size());
    }

    @Test
    void removeDiscardsLivingAndDeadColossiWithin128Blocks() {
        Host host = Host.get();
        host.startServer();
        ServerPlayer op = op(host, 0.0F);
        // The living colossus is 28 blocks away and the dead one about 85 (√(60² + 60²)), so both
        // are within 128. The far one, 200 blocks away, is not.
        StoneColossus living = colossus(host, 0.5, -27.5), dead = colossus(host, 60.5, 60.5), far = colossus(host, 200.5, 0.5);
        dead.setHealth(0.0F);
        host.command(op, "/colossalbosses remove");
        assertEquals(List.of("Removed 2 Stone Colossus encounter(s), without rewards."), op.chat);
        assertTrue(living.isRemoved());
        assertTrue(dead.isRemoved());
        assertEquals(List.of(far), colossi(host));
    }

    @Test
    void anOpPlacesAKeystoneFacingThemAndBreaksIt() {
        Host host = Host.get();
        host.startServer();
        // At yaw 90 the op looks west toward x −3, so the placed keystone faces EAST, back at the
        // op.
        ServerPlayer op = op(host, 90.0F);
        op.getInventory().items.set(0, new ItemStack(ColossalBosses.KEYSTONE_ITEM.get()));
        BlockPos pos = new BlockPos(-3, 64, 0);
        assertTrue(host.place(op, pos));
        BlockState state = host.overworld.getBlockState(pos);
        assertTrue(state.is(ColossalBosses.KEYSTONE.get()));
        assertEquals(Direction.EAST, state.getValue(ColossusKeystone.FACING));
        assertFalse(state.getValue(ColossusKeystone.TRIGGERED));
        // A newly placed keystone has not fired.
        assertFalse(((KeystoneBlockEntity) host.overworld.getBlockEntity(pos)).used());
        assertTrue(host.breakBlock(op, pos));
        assertTrue(host.overworld.getBlockState(pos).is(Blocks.AIR));
    }

    @Test
    void nonOpsCannotPlaceOrBreakAKeystone() {
        Host host = Host.get();
        host.startServer();
        ServerPlayer alex = host.join("Alex", 0.5, 64, 0.5, 90.0F);
        ItemStack held = new ItemStack(ColossalBosses.KEYSTONE_ITEM.get());
        alex.getInventory().items.set(0, held);
        BlockPos pos = new BlockPos(-3, 64, 0);
        assertFalse(host.place(alex, pos));
        assertTrue(host.overworld.getBlockState(pos).is(Blocks.AIR));
        // The refused placement does not use up the held item.
        assertEquals(1, held.getCount());

        ServerPlayer op = op(host, 90.0F);
        op.getInventory().items.set(0, new ItemStack(ColossalBosses.KEYSTONE_ITEM.get()));
        host.place(op, pos);
        var keystone = host.overworld.getBlockEntity(pos);
        assertFalse(host.breakBlock(alex, pos));
        assertTrue(host.overworld.getBlockState(pos).is(ColossalBosses.KEYSTONE.get()));
        // The refused break leaves the same block entity in place, not a new one.
        assertSame(keystone, host.overworld.getBlockEntity(pos));
    }
}
