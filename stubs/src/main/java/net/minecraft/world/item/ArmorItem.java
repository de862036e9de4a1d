// Stand-in for Minecraft's ArmorItem: a piece of armour of a material for one slot; its defense counts toward armour.
package net.minecraft.world.item;

public class ArmorItem extends Item {
    protected final ArmorMaterial f_40373_;
    protected final Type f_265916_;

    public ArmorItem(ArmorMaterial material, Type type, Properties properties) { super(properties.m_41503_(material.m_266425_(type))); f_40373_ = material; f_265916_ = type; }

    public ArmorMaterial m_40401_() { return f_40373_; }

    public Type m_266204_() { return f_265916_; }

    public int m_40404_() { return f_40373_.m_7366_(f_265916_); }

    public enum Type {
        HELMET, CHESTPLATE, LEGGINGS, BOOTS
    }
}
