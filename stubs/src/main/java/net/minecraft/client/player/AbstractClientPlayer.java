// Stand-in for Minecraft's AbstractClientPlayer: a client-side copy of a player (same id, UUID and name) that mirrors its server player's movement; equipment, vehicle and life are read from it.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractClientPlayer extends Player {
    protected Player source;
    private int mirroredTick = Integer.MIN_VALUE;
    public AbstractClientPlayer(ClientLevel level, GameProfile profile) { super(level, profile.getName()); m_20084_(profile.getId()); }
    public void mirror(Player from) {
        source = from;
        if (mirroredTick == from.f_19797_ && m_20185_() == from.m_20185_() && m_20186_() == from.m_20186_() && m_20189_() == from.m_20189_()) return;
        mirroredTick = f_19797_ = from.f_19797_;
        f_19854_ = from.f_19854_; f_19855_ = from.f_19855_; f_19856_ = from.f_19856_;
        f_19790_ = from.f_19790_; f_19791_ = from.f_19791_; f_19792_ = from.f_19792_;
        m_6034_(from.m_20185_(), from.m_20186_(), from.m_20189_());
        m_146922_(from.m_146908_()); m_146926_(from.m_146909_()); f_19859_ = from.f_19859_; f_19860_ = from.f_19860_;
        f_20883_ = from.f_20883_; f_20884_ = from.f_20884_; f_20885_ = from.f_20885_; f_20886_ = from.f_20886_;
        m_20256_(from.m_20184_()); m_6853_(from.m_20096_()); m_20260_(from.m_6047_());
    }
    /**
     * Skin and model name are fixed to the default skin and wide model, whereas Minecraft reads
     * both from the player's info.
     */
    public ResourceLocation m_108560_() { return DefaultPlayerSkin.m_118626_(); }
    public String m_108564_() { return "default"; }
    public ItemStack m_6844_(EquipmentSlot slot) { return source != null ? source.m_6844_(slot) : super.m_6844_(slot); }
    public Entity m_20202_() { return source != null ? source.m_20202_() : super.m_20202_(); }
    public boolean m_20159_() { return m_20202_() != null; }
    public boolean m_6084_() { return source != null ? source.m_6084_() : super.m_6084_(); }
}
