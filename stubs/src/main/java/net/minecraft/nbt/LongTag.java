// Stand-in for Minecraft's LongTag: one long value.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private final long value;
    private LongTag(long v) { value = v; }
    public static LongTag m_128882_(long v) { return new LongTag(v); }
    public Number m_8103_() { return value; }
    public byte m_7060_() { return 4; }
    public Tag m_6426_() { return this; }
    public void m_6434_(java.io.DataOutput out) throws java.io.IOException { out.writeLong(value); }
    public String toString() { return value + "L"; }
}
