// Stand-in for Minecraft's WorldBorder: a square around a centre; its centre and size are settings of the level.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private double centerX, centerZ, size = 59_999_968;

    public void setCenter(double x, double z) { centerX = x; centerZ = z; }
    public void setSize(double size) { this.size = size; }

    /** True when the block's centre lies inside the square. */
    public boolean isWithinBounds(BlockPos pos) {
        return Math.abs(pos.getX() + 0.5 - centerX) <= size / 2 && Math.abs(pos.getZ() + 0.5 - centerZ) <= size / 2;
    }
}
