// Stand-in for Minecraft's ByteTag: one byte value.
package net.minecraft.nbt;

/**
 * No equals here, so two tags with one value compare unequal, unlike Minecraft.
 */
public class ByteTag extends NumericTag {
    private final byte value;
    private ByteTag(byte v) { value = v; }
    public static ByteTag m_128266_(byte v) { return new ByteTag(v); }
    public Number m_8103_() { return value; }
    public byte m_7060_() { return 1; }
    public Tag m_6426_() { return this; }
    public void m_6434_(java.io.DataOutput out) throws java.io.IOException { out.writeByte(value); }
    public String toString() { return value + "b"; }
}
