// Stand-in for Minecraft's BlockStateProperties: the shared properties the keystone uses.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    public static final DirectionProperty HORIZONTAL_FACING =
            DirectionProperty.create("facing", Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
    public static final BooleanProperty TRIGGERED = BooleanProperty.create("triggered");

    private BlockStateProperties() {}
}
