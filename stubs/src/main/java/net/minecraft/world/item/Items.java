// Stand-in for Minecraft's Items: the vanilla items the mod and the host use.
package net.minecraft.world.item;

public final class Items {
    public static final Item NETHER_STAR = new Item(new Item.Properties());

    private Items() {}
}
