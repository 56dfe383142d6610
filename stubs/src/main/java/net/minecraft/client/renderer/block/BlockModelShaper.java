// Stand-in for Minecraft's BlockModelShaper: gives each block a 16-pixel particle sprite in a 1024-pixel block atlas.
package net.minecraft.client.renderer.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModelShaper {
    private static final int CELLS = 64;
    private final Map<Block, TextureAtlasSprite> sprites = new HashMap<>();

    public TextureAtlasSprite getParticleIcon(BlockState state) {
        // Cells go to blocks in first-request order, not from block models as in Minecraft.
        return sprites.computeIfAbsent(state.getBlock(), block -> {
            int slot = sprites.size();
            float u = slot % CELLS / (float) CELLS, v = slot / CELLS / (float) CELLS;
            return new TextureAtlasSprite(u, v, u + 1.0F / CELLS, v + 1.0F / CELLS);
        });
    }
}
