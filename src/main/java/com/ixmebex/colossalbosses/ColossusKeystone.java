/*
 * Declares the keystone block. Its state has a horizontal FACING and a TRIGGERED flag, and
 * placement turns FACING back toward the player who places it. Each placed keystone gets a
 * KeystoneBlockEntity, and the static KeystoneBlockEntity.tick method drives it on the server.
 */
package com.ixmebex.colossalbosses;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * The keystone that starts a Stone Colossus encounter. It is placed facing the player who places
 * it, so the boss rises 28 blocks beyond it, where that player looked.
 */
public final class ColossusKeystone extends Block implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty TRIGGERED = BlockStateProperties.TRIGGERED;

    public ColossusKeystone(BlockBehaviour.Properties properties) {
        super(properties);
        // createBlockStateDefinition has already run inside the super constructor, so both
        // properties exist here. A fresh keystone faces north and is untriggered until placement
        // chooses its facing.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(TRIGGERED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be added here, or the setValue calls in the constructor and in
        // getStateForPlacement would throw for a property the state does not have.
        builder.add(FACING, TRIGGERED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // getHorizontalDirection is where the placer looks, so its opposite points back at them.
        // Example: a placer at yaw 90 looks west, so the keystone faces EAST.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new KeystoneBlockEntity(pos, state);
    }

    /**
     * KeystoneBlockEntity.tick casts the level to ServerLevel, so the keystone ticks on the server
     * only.
     */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // A null return means no ticker, which happens on the client or for any other block entity
        // type. The type check is what lets the lambda cast the entity to KeystoneBlockEntity.
        return level.isClientSide || type != ColossalBosses.KEYSTONE_ENTITY.get() ? null
                : (tickLevel, pos, tickState, keystone) ->
                        KeystoneBlockEntity.tick(tickLevel, pos, tickState, (KeystoneBlockEntity) keystone);
    }
}
