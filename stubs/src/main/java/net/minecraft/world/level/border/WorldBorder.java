// Stand-in for Minecraft's WorldBorder: a square around 0, 0 whose size is a setting of the level.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private double size = 59_999_968;

    public void setSize(double size) { this.size = size; }

    /** True when the block's centre lies inside the square. */
    public boolean isWithinBounds(BlockPos pos) {
        return Math.abs(pos.getX() + 0.5) <= size / 2 && Math.abs(pos.getZ() + 0.5) <= size / 2;
    }
}
