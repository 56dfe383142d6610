// Stand-in for Minecraft's IntArrayTag, which also carries UUIDs as four ints.
package net.minecraft.nbt;

import java.util.Arrays;

public final class IntArrayTag implements Tag {
    final int[] values;

    public IntArrayTag(int[] values) { this.values = values; }

    @Override public byte getId() { return TAG_INT_ARRAY; }
    @Override public Tag copy() { return new IntArrayTag(values.clone()); }
    @Override public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(t.values, values); }
    @Override public int hashCode() { return Arrays.hashCode(values); }
    /**
     * Prints [1, 2]; Minecraft's SNBT form is [I;1,2].
     */
    @Override public String toString() { return Arrays.toString(values); }
}
