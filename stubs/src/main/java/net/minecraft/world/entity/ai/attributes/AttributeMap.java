// Stand-in for Minecraft's AttributeMap: the attribute instances of one living entity, created on first use, saved as vanilla saves them.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.nbt.ListTag;

public class AttributeMap {
    private final AttributeSupplier supplier;
    private final Map<Attribute, AttributeInstance> instances = new HashMap<>();

    public AttributeMap(AttributeSupplier supplier) { this.supplier = supplier; }

    public AttributeInstance m_22146_(Attribute attribute) { return instances.computeIfAbsent(attribute, a -> new AttributeInstance(a, supplier.values().getOrDefault(a, a.m_22082_()))); }

    public ListTag save() {
        ListTag list = new ListTag();
        for (AttributeInstance instance : instances.values()) list.add(instance.save());
        return list;
    }

    public double m_22181_(Attribute attribute) { return m_22146_(attribute).m_22135_(); }
}
