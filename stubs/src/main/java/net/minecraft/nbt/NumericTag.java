// Stand-in for Minecraft's numeric tags (byte, int, long, float, double): one class, told apart by its type id.
package net.minecraft.nbt;

public record NumericTag(byte getId, Number value) implements Tag {
    @Override public Tag copy() { return this; }
}
