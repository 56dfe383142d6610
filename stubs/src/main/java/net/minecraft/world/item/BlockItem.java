// Stand-in for Minecraft's BlockItem: places its block where a player uses it, as NeoForge lets listeners refuse.
package net.minecraft.world.item;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() { return block; }

    /** Asks the block for its placement state; a canceled EntityPlaceEvent places nothing and keeps the item. */
    public boolean place(BlockPlaceContext context) {
        BlockState state = block.getStateForPlacement(context);
        if (state == null || NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(
                context.getLevel(), context.getClickedPos(), state, context.getPlayer())).isCanceled()) return false;
        context.getLevel().setBlock(context.getClickedPos(), state, Block.UPDATE_ALL);
        if (!context.getPlayer().isCreative()) context.getItemInHand().shrink(1);
        return true;
    }
}
