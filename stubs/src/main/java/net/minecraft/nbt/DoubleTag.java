// Stand-in for Minecraft's DoubleTag: one double value.
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    private final double value;
    private DoubleTag(double v) { value = v; }
    public static DoubleTag m_128500_(double v) { return new DoubleTag(v); }
    public Number m_8103_() { return value; }
    public byte m_7060_() { return 6; }
    public Tag m_6426_() { return this; }
    public void m_6434_(java.io.DataOutput out) throws java.io.IOException { out.writeDouble(value); }
    public String toString() { return value + "d"; }
}
