// Stand-in for Minecraft's Blocks: the vanilla blocks of the flat world and of the colossus's carving.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public final class Blocks {
    public static final Block AIR = new Block(Properties.of().noCollission());
    /**
     * Water here is a plain block with no level property, unlike Minecraft's LiquidBlock.
     */
    public static final Block WATER = new Block(Properties.of().noCollission().liquid());
    public static final Block STONE = solid(), DEEPSLATE = solid(), TUFF = solid(), ANDESITE = solid(), COBBLESTONE = solid(),
            DEEPSLATE_BRICKS = solid(), CRACKED_DEEPSLATE_BRICKS = solid(), CRACKED_DEEPSLATE_TILES = solid(),
            POLISHED_BASALT = solid(), CALCITE = solid(), PRISMARINE_BRICKS = solid(), WHITE_CONCRETE = solid(),
            OCHRE_FROGLIGHT = solid(), SEA_LANTERN = solid();

    private Blocks() {}

    private static Block solid() { return new Block(Properties.of()); }
}
