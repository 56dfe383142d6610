// Stand-in for Minecraft's TextureAtlasSprite: a sprite's corners in the atlas, from 0 to 1.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
    private final float u0, v0, u1, v1;

    public TextureAtlasSprite(float u0, float v0, float u1, float v1) { this.u0 = u0; this.v0 = v0; this.u1 = u1; this.v1 = v1; }

    /** The atlas u at the share of the sprite's width, 0 at its left edge and 1 at its right. */
    public float getU(float share) { return u0 + (u1 - u0) * share; }
    public float getV(float share) { return v0 + (v1 - v0) * share; }
}
