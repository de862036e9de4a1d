// Stand-in for Minecraft's IntTag: one int value.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private final int value;
    private IntTag(int v) { value = v; }
    public static IntTag m_128679_(int v) { return new IntTag(v); }
    public Number m_8103_() { return value; }
    public byte m_7060_() { return 3; }
    public Tag m_6426_() { return this; }
    public void m_6434_(java.io.DataOutput out) throws java.io.IOException { out.writeInt(value); }
    public String toString() { return value + ""; }
}
