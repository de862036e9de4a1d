// Stand-in for Minecraft's SoundEvents: the sounds the mod plays, as plain objects with ids.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent f_11668_ = SoundEvent.m_262824_(new ResourceLocation("block.anvil.land"));
    public static final SoundEvent f_11678_ = SoundEvent.m_262824_(new ResourceLocation("item.armor.equip_leather"));
    public static final SoundEvent f_11852_ = SoundEvent.m_262824_(new ResourceLocation("entity.enderman.teleport"));
    public static final SoundEvent f_11893_ = SoundEvent.m_262824_(new ResourceLocation("entity.ender_dragon.flap"));
    public static final SoundEvent f_11913_ = SoundEvent.m_262824_(new ResourceLocation("entity.generic.explode"));
    public static final SoundEvent f_11983_ = SoundEvent.m_262824_(new ResourceLocation("block.glass.break"));
    public static final SoundEvent f_11986_ = SoundEvent.m_262824_(new ResourceLocation("block.glass.place"));
    public static final SoundEvent f_12313_ = SoundEvent.m_262824_(new ResourceLocation("entity.player.attack.crit"));
    public static final SoundEvent f_12317_ = SoundEvent.m_262824_(new ResourceLocation("entity.player.attack.sweep"));
    public static final SoundEvent f_12346_ = SoundEvent.m_262824_(new ResourceLocation("item.shield.block"));
    public static final SoundEvent f_12601_ = SoundEvent.m_262824_(new ResourceLocation("entity.zombie.break_wooden_door"));
    public static final Holder.Reference<SoundEvent> f_12215_ = new Holder.Reference<>(SoundEvent.m_262824_(new ResourceLocation("block.note_block.hat")));
    public static final Holder.Reference<SoundEvent> f_12490_ = new Holder.Reference<>(SoundEvent.m_262824_(new ResourceLocation("ui.button.click")));
}
