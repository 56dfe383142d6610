/*
 * Mod entry point. It registers the keystone block, its item, its block entity and the Stone
 * Colossus entity type, then wires payload and attribute setup on the mod bus and the introduction
 * handlers and commands on the game bus. The keystone block entity type is tied to the keystone
 * block, and the colossus receives StoneColossus.attributes when attribute creation fires.
 * Operators use /colossalbosses to get a keystone, to summon a colossus straight into its
 * encounter without an introduction, or to discard nearby colossi.
 */
package com.ixmebex.colossalbosses;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(ColossalBosses.MOD_ID)
public final class ColossalBosses {
    public static final String MOD_ID = "colossalbosses";

    /**
     * Deferred registers only take effect once the constructor registers them on the mod bus.
     */
    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, MOD_ID);
    private static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(Registries.BLOCK, MOD_ID);
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.ITEM, MOD_ID);
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MOD_ID);

    /**
     * Hardness 5 and blast resistance 1200. The block gives off light level 8 while TRIGGERED is
     * set and no light otherwise.
     */
    public static final DeferredHolder<Block, ColossusKeystone> KEYSTONE = BLOCKS.register(
            "stone_colossus_keystone",
            () -> new ColossusKeystone(BlockBehaviour.Properties.of()
                    .strength(5.0F, 1_200.0F)
                    .sound(SoundType.DEEPSLATE)
                    .lightLevel(state -> state.getValue(ColossusKeystone.TRIGGERED) ? 8 : 0)));

    public static final DeferredHolder<Item, BlockItem> KEYSTONE_ITEM = ITEMS.register(
            "stone_colossus_keystone",
            () -> new BlockItem(KEYSTONE.get(), new Item.Properties()));

    /**
     * The block entity type is valid only on the keystone block, and build(null) passes no
     * data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<KeystoneBlockEntity>>
            KEYSTONE_ENTITY = BLOCK_ENTITIES.register(
                    "stone_colossus_keystone",
                    () -> BlockEntityType.Builder.of(KeystoneBlockEntity::new, KEYSTONE.get())
                            .build(null));

    /**
     * The entity is 80 blocks wide and HEIGHT tall and is fire immune. The tracking range of 12 is
     * in chunks, and updateInterval 1 sends position updates every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<StoneColossus>> STONE_COLOSSUS =
            ENTITIES.register("stone_colossus", () -> EntityType.Builder
                    .of(StoneColossus::new, MobCategory.CREATURE)
                    .sized(80.0F, ColossusGeometry.HEIGHT)
                    .clientTrackingRange(12)
                    .updateInterval(1)
                    .fireImmune()
                    .build(MOD_ID + ":stone_colossus"));

    /**
     * NeoForge supplies the mod event bus here. Game events such as ticks, logouts, damage and
     * block edits are routed to BossIntroductions through NeoForge.EVENT_BUS.
     */
    public ColossalBosses(IEventBus modBus) {
        ENTITIES.register(modBus);
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        modBus.addListener(BossNetwork::register);
        // Attributes are built when the event fires, after the entity type has been registered.
        modBus.addListener((EntityAttributeCreationEvent event) ->
                event.put(STONE_COLOSSUS.get(), StoneColossus.attributes().build()));

        NeoForge.EVENT_BUS.addListener(ColossalBosses::commands);
        NeoForge.EVENT_BUS.addListener(BossIntroductions::tick);
        NeoForge.EVENT_BUS.addListener(BossIntroductions::logout);
        NeoForge.EVENT_BUS.addListener(BossIntroductions::stop);
        NeoForge.EVENT_BUS.addListener(BossIntroductions::damage);
        NeoForge.EVENT_BUS.addListener(BossIntroductions::attack);
        NeoForge.EVENT_BUS.addListener(BossIntroductions::breaking);
        NeoForge.EVENT_BUS.addListener(BossIntroductions::placing);
    }

    /**
     * The bare command is open to everyone and only prints help. Each subcommand requires
     * permission level 2.
     */
    private static void commands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("colossalbosses")
                .executes(context -> {
                    context.getSource().sendSuccess(() -> Component.literal(
                            "Colossal Bosses. Operator commands: /colossalbosses keystone, summon or remove."),
                            false);
                    return 1;
                })
                .then(Commands.literal("keystone")
                        .requires(source -> source.hasPermission(2))
                        .executes(context -> {
                            // getPlayerOrException fails the command when the source is not a
                            // player.
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            ItemStack keystone = new ItemStack(KEYSTONE_ITEM.get());
                            // If the inventory cannot take the stack, it is dropped at the player
                            // instead.
                            if (!player.getInventory().add(keystone)) {
                                player.drop(keystone, false);
                            }
                            context.getSource().sendSuccess(() -> Component.literal(
                                    "Stone Colossus Keystone received. Place it facing away from the intended boss position in a flat arena. Nearby Survival players activate it within 8 blocks. Each placed keystone starts one encounter."),
                                    false);
                            return 1;
                        }))
                .then(Commands.literal("summon")
                        .requires(source -> source.hasPermission(2))
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            // Pitch 0 gives a horizontal look vector, and origin is 28 blocks
                            // behind the player. Example: yaw 0 gives forward (0, 0, 1), so the
                            // boss is placed 28 blocks toward negative z.
                            Vec3 forward = Vec3.directionFromRotation(0.0F, player.getYRot());
                            Vec3 origin = player.position().subtract(forward.scale(28.0));
                            // Any living colossus that touches the player's hitbox grown by 128
                            // blocks each way refuses the summon. This is a box test, unlike the
                            // spherical test that keystone activation uses.
                            if (player.serverLevel().getEntitiesOfClass(
                                    StoneColossus.class,
                                    player.getBoundingBox().inflate(128.0),
                                    StoneColossus::isAlive).size() > 0) {
                                context.getSource().sendFailure(Component.literal(
                                        "A Stone Colossus is already within 128 blocks."));
                                return 0;
                            }
                            // Unlike the keystone path, this also rejects an origin below the
                            // minimum build height. It then needs HEIGHT of headroom, origin
                            // inside the border and an 81 by 81 block loaded area around origin.
                            if (origin.y < player.level().getMinBuildHeight()
                                    || origin.y + ColossusGeometry.HEIGHT
                                            >= player.level().getMaxBuildHeight()
                                    || !player.level().getWorldBorder()
                                            .isWithinBounds(BlockPos.containing(origin))
                                    || !player.level().hasChunksAt(
                                            BlockPos.containing(origin).offset(-40, 0, -40),
                                            BlockPos.containing(origin).offset(40, 0, 40))) {
                                context.getSource().sendFailure(Component.literal(
                                        "Move to an open, loaded area with 116 blocks of headroom."));
                                return 0;
                            }
                            StoneColossus boss = STONE_COLOSSUS.get()
                                    .create(player.serverLevel());
                            if (boss == null) return 0;
                            // The boss takes the player's yaw and goes straight into its
                            // encounter, with no session and no held players.
                            boss.moveTo(origin.x, origin.y, origin.z, player.getYRot(), 0.0F);
                            boss.initialiseEncounter();
                            // Creation or spawn failure returns 0 without any message.
                            if (!player.serverLevel().addFreshEntity(boss)) return 0;
                            context.getSource().sendSuccess(() -> Component.literal(
                                    "Stone Colossus summoned behind you. Use a clear, flat arena about 40 blocks across. It targets Survival and Adventure players in front of it. No blocks are changed."),
                                    true);
                            return 1;
                        }))
                .then(Commands.literal("remove")
                        .requires(source -> source.hasPermission(2))
                        .executes(context -> {
                            var source = context.getSource();
                            // Every colossus in a 256-block box around the source is discarded,
                            // dead or alive, and the number removed becomes the command result.
                            var bosses = source.getLevel().getEntitiesOfClass(
                                    StoneColossus.class,
                                    new AABB(source.getPosition(), source.getPosition()).inflate(128.0));
                            bosses.forEach(Entity::discard);
                            source.sendSuccess(() -> Component.literal(
                                    "Removed " + bosses.size() + " Stone Colossus encounter(s), without rewards."),
                                    true);
                            return bosses.size();
                        })));
    }
}
