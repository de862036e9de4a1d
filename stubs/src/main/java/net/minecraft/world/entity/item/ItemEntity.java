// Stand-in for Minecraft's ItemEntity: a dropped item stack that falls and waits to be picked up.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) { this(EntityType.f_20461_, level); m_6034_(x, y, z); item = stack; }

    public ItemStack m_32055_() { return item; }

    public void m_32010_(int delay) { pickupDelay = delay; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (pickupDelay > 0) pickupDelay--;
        Vec3 v = m_20184_();
        m_6478_(MoverType.SELF, v);
        // On the ground, vertical speed here simply becomes zero and horizontal drag stays 0.98;
        // Minecraft applies the ground block's friction and a small bounce.
        m_20334_(v.f_82479_ * 0.98, m_20096_() ? 0 : (v.f_82480_ - 0.04) * 0.98, v.f_82481_ * 0.98);
        if (f_19797_ >= 6000) m_146870_();
    }

    @Override
    protected void m_8097_() {}

    @Override
    protected void m_7380_(CompoundTag tag) { tag.m_128365_("Item", item.m_41739_(new CompoundTag())); tag.m_128405_("PickupDelay", pickupDelay); }

    @Override
    protected void m_7378_(CompoundTag tag) { item = ItemStack.m_41712_(tag.m_128469_("Item")); pickupDelay = tag.m_128451_("PickupDelay"); }
}
