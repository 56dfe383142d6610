// Stand-in for Minecraft's BlockState: a block with values for its properties.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private static final FluidState NO_FLUID = new FluidState(true), WATER = new FluidState(false);
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, List<Property<?>> properties) {
        this.block = block;
        this.values = new HashMap<>();
        for (Property<?> property : properties) values.put(property, property.getPossibleValues().get(0));
    }

    private BlockState(Block block, Map<Property<?>, Comparable<?>> values) { this.block = block; this.values = values; }

    public Block getBlock() { return block; }
    public boolean is(Block other) { return block == other; }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot get property " + property.getName() + " as it does not exist");
        return (T) values.get(property);
    }

    /**
     * Returns a new object on each call, and states have no equals, unlike Minecraft, where each
     * combination of values is one shared instance.
     */
    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        getValue(property);
        Map<Property<?>, Comparable<?>> changed = new HashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, changed);
    }

    public int getLightEmission() { return ((BlockBehaviour) block).properties.lightEmission.applyAsInt(this); }
    public FluidState getFluidState() { return ((BlockBehaviour) block).properties.liquid ? WATER : NO_FLUID; }

    /**
     * Every block is a full cube or empty here; Minecraft asks the block for its shape.
     */
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return ((BlockBehaviour) block).properties.hasCollision ? Shapes.block() : Shapes.empty();
    }

    /** Every full cube is sturdy on every face. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) { return !getCollisionShape(level, pos).isEmpty(); }
}
