// Stand-in for Minecraft's IntArrayTag: an int array value.
package net.minecraft.nbt;

import java.util.Arrays;

public class IntArrayTag implements Tag {
    private final int[] value;
    public IntArrayTag(int[] v) { value = v; }
    public int[] m_128648_() { return value; }
    public byte m_7060_() { return 11; }
    public Tag m_6426_() { return new IntArrayTag(value.clone()); }
    public void m_6434_(java.io.DataOutput out) throws java.io.IOException { out.writeInt(value.length); for (int i : value) out.writeInt(i); }
    public String toString() { return "[I;" + Arrays.toString(value).replace("[", "").replace("]", "").replace(" ", "") + "]"; }
    public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(t.value, value); }
    public int hashCode() { return Arrays.hashCode(value); }
}
