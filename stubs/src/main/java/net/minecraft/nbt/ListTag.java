// Stand-in for Minecraft's ListTag: a list of tags of one type.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    public byte m_7060_() { return 9; }
    public int m_7264_() { return list.isEmpty() ? 0 : list.get(0).m_7060_(); }
    public Tag get(int i) { return list.get(i); }
    public int size() { return list.size(); }
    public Tag set(int i, Tag t) { return list.set(i, t); }
    /**
     * Minecraft refuses an element whose type differs from the list's; this stub adds any tag.
     */
    public void add(int i, Tag t) { list.add(i, t); }
    public Tag remove(int i) { return list.remove(i); }
    public double m_128772_(int i) { return i < size() && get(i) instanceof NumericTag n ? n.m_7061_() : 0; }
    public String m_128778_(int i) { return i < size() ? get(i).m_7916_() : ""; }
    public ListTag m_6426_() { ListTag l = new ListTag(); for (Tag t : list) l.add(t.m_6426_()); return l; }
    public void m_6434_(DataOutput out) throws IOException { out.writeByte(m_7264_()); out.writeInt(size()); for (Tag t : list) t.m_6434_(out); }
    static ListTag read(DataInput in) throws IOException {
        byte id = in.readByte(); int n = in.readInt(); ListTag l = new ListTag();
        for (int i = 0; i < n; i++) l.add(Tag.read(id, in));
        return l;
    }
    public String toString() { return "[" + String.join(",", list.stream().map(String::valueOf).toList()) + "]"; }
}
