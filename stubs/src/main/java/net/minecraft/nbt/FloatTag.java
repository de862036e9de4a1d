// Stand-in for Minecraft's FloatTag: one float value.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    private final float value;
    private FloatTag(float v) { value = v; }
    public static FloatTag m_128566_(float v) { return new FloatTag(v); }
    public Number m_8103_() { return value; }
    public byte m_7060_() { return 5; }
    public Tag m_6426_() { return this; }
    public void m_6434_(java.io.DataOutput out) throws java.io.IOException { out.writeFloat(value); }
    public String toString() { return value + "f"; }
}
