// Stand-in for Minecraft's Player: a named living entity that attacks (firing AttackEntityEvent) and ticks inside Forge's PlayerTickEvent START/END.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

public abstract class Player extends LivingEntity {
    static { DefaultAttributes.SUPPLIERS.put(EntityType.f_20532_, m_36340_().m_22265_()); }
    private final String name;

    public Player(Level level, String name) { super(EntityType.f_20532_, level); this.name = name; }

    public static AttributeSupplier.Builder m_36340_() { return LivingEntity.m_21183_().m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.1).m_22268_(Attributes.f_22283_, 4.0); }

    @Override
    public Component m_7755_() { return Component.m_237113_(name); }

    @Override
    public Component m_5446_() { return m_7770_() != null ? m_7770_() : m_7755_(); }

    @Override
    public String m_6302_() { return name; }

    /**
     * Messages are dropped here; Minecraft shows them in chat or on the action bar.
     */
    public void m_5661_(Component message, boolean actionBar) {}

    public boolean m_7578_() { return false; }

    public boolean m_36170_(PlayerModelPart part) { return true; }

    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public void m_5706_(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) return;
        // Damage ignores attack cooldown, critical hits and sweeping here, all of which Minecraft
        // applies.
        float damage = (float) m_21133_(Attributes.f_22281_);
        if (m_21205_().m_41720_() instanceof SwordItem sword) damage += sword.m_43299_();
        if (target instanceof LivingEntity living) damage += EnchantmentHelper.m_44833_(m_21205_(), living.m_6336_());
        if (target.m_6469_(m_269291_().m_269075_(this), damage) && target instanceof LivingEntity living) {
            double yaw = Math.toRadians(m_146908_());
            living.m_147240_(0.4, Math.sin(yaw), -Math.cos(yaw));
        }
    }

    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }
}
