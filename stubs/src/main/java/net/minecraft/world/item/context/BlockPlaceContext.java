// Stand-in for Minecraft's BlockPlaceContext: who places which held stack where.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class BlockPlaceContext {
    private final Player player;
    private final ItemStack stack;
    private final BlockPos pos;

    public BlockPlaceContext(Player player, ItemStack stack, BlockPos pos) { this.player = player; this.stack = stack; this.pos = pos; }

    public Level getLevel() { return player.level(); }
    public Player getPlayer() { return player; }
    public ItemStack getItemInHand() { return stack; }
    /**
     * Uses the given position; Minecraft derives it from the click, often one block over.
     */
    public BlockPos getClickedPos() { return pos; }
    /** The horizontal direction the player looks in. */
    public Direction getHorizontalDirection() { return Direction.fromYRot(player.getYRot()); }
}
