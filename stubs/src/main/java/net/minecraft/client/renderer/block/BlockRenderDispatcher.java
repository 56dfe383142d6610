// Stand-in for Minecraft's BlockRenderDispatcher: holds the block models' sprites.
package net.minecraft.client.renderer.block;

public class BlockRenderDispatcher {
    private final BlockModelShaper shaper = new BlockModelShaper();

    public BlockModelShaper getBlockModelShaper() { return shaper; }
}
