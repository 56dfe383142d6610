// Stand-in for Minecraft's SoundType: the sounds of a block; only named here.
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType DEEPSLATE = new SoundType();
}
