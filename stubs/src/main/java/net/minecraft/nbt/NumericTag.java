// Stand-in for Minecraft's NumericTag: a number tag readable as any numeric type.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number m_8103_();
    public int m_7047_() { return m_8103_().intValue(); }
    public long m_7046_() { return m_8103_().longValue(); }
    public float m_7057_() { return m_8103_().floatValue(); }
    public double m_7061_() { return m_8103_().doubleValue(); }
    public byte m_7063_() { return m_8103_().byteValue(); }
    public boolean equals(Object o) { return o instanceof NumericTag t && t.m_7060_() == m_7060_() && t.m_8103_().equals(m_8103_()); }
    public int hashCode() { return m_8103_().hashCode(); }
}
