// Stand-in for Minecraft's VoxelShape: one box, or nothing for an empty shape.
package net.minecraft.world.phys.shapes;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    final AABB box;

    VoxelShape(AABB box) { this.box = box; }

    public boolean isEmpty() { return box == null; }

    /**
     * Fails on an empty shape; Minecraft returns negative infinity.
     */
    public double max(Direction.Axis axis) {
        return switch (axis) { case X -> box.maxX; case Y -> box.maxY; case Z -> box.maxZ; };
    }

    public VoxelShape move(double dx, double dy, double dz) { return isEmpty() ? this : new VoxelShape(box.move(dx, dy, dz)); }

    public AABB bounds() { return box; }
}
