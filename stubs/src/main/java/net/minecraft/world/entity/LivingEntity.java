// Stand-in for Minecraft's LivingEntity: health, attributes, effects, equipment, the attack/hurt/damage/death chain with Forge's events, and simple movement.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float lastHurt;
    protected boolean f_20890_;
    public int f_20919_;
    public int f_20916_, f_20917_;
    public float f_20883_, f_20884_, f_20885_, f_20886_;
    public float f_20902_;
    public boolean f_20911_;
    public int f_20913_;
    public final WalkAnimationState f_267362_ = new WalkAnimationState();
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private DamageSource lastDamageSource;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributes = new AttributeMap(DefaultAttributes.m_22297_(type));
        health = m_21233_();
    }

    public static AttributeSupplier.Builder m_21183_() {
        return AttributeSupplier.m_22244_().m_22268_(Attributes.f_22276_, 20.0).m_22268_(Attributes.f_22278_, 0.0).m_22268_(Attributes.f_22279_, 0.7).m_22268_(Attributes.f_22284_, 0.0).m_22268_(Attributes.f_22285_, 0.0);
    }

    // health and attributes
    public float m_21223_() { return health; }

    public void m_21153_(float health) { this.health = Math.max(0.0F, Math.min(health, m_21233_())); }

    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }


    public boolean m_21224_() { return health <= 0.0F; }

    @Override
    public boolean m_6084_() { return !m_213877_() && health > 0.0F; }

    public AttributeInstance m_21051_(Attribute attribute) { return attributes.m_22146_(attribute); }

    public double m_21133_(Attribute attribute) { return attributes.m_22181_(attribute); }

    public int m_21230_() {
        double armor = m_21133_(Attributes.f_22284_);
        // Armor items add their defense directly here, whereas in Minecraft they count only
        // through armor attribute modifiers.
        for (ItemStack stack : equipment.values()) if (stack.m_41720_() instanceof ArmorItem a) armor += a.m_40404_();
        return (int) armor;
    }

    public MobType m_6336_() { return MobType.f_21640_; }

    // effects
    public boolean m_7292_(MobEffectInstance instance) {
        MobEffectInstance old = effects.get(instance.m_19544_());
        // A weaker or equal effect is rejected and a stronger one replaces the old outright,
        // whereas Minecraft merges the two.
        if (old != null && (old.m_19564_() > instance.m_19564_() || (old.m_19564_() == instance.m_19564_() && old.m_19557_() >= instance.m_19557_()))) return false;
        if (old != null) old.m_19544_().m_6386_(this, old.m_19564_());
        effects.put(instance.m_19544_(), instance);
        instance.m_19544_().m_6385_(this, instance.m_19564_());
        return true;
    }

    public boolean m_21023_(MobEffect effect) { return effects.containsKey(effect); }

    public boolean m_21195_(MobEffect effect) {
        MobEffectInstance old = effects.remove(effect);
        if (old != null) effect.m_6386_(this, old.m_19564_());
        return old != null;
    }

    protected void m_21217_() {
        for (MobEffectInstance instance : new java.util.ArrayList<>(effects.values())) if (!instance.m_19552_(this, () -> {})) m_21195_(instance.m_19544_());
    }

    // equipment
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }

    public void m_21008_(InteractionHand hand, ItemStack stack) { m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }

    public ItemStack m_21205_() { return m_21120_(InteractionHand.MAIN_HAND); }

    public void m_6674_(InteractionHand hand) { m_21011_(hand, false); }

    public void m_21011_(InteractionHand hand, boolean updateSelf) { f_20911_ = true; f_20913_ = 0; }

    // rotation
    @Override
    public float m_6080_() { return f_20885_; }

    @Override
    public void m_5616_(float yHeadRot) { f_20885_ = yHeadRot; }

    @Override
    public void m_5618_(float yBodyRot) { f_20883_ = yBodyRot; }

    // combat
    public boolean m_6779_(LivingEntity target) { return !(target instanceof net.minecraft.world.entity.player.Player p && p.m_5833_()); }

    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) return false;
        Vec3 from = m_146892_(), to = other.m_146892_();
        return to.m_82554_(from) <= 128.0 && m_9236_().m_45547_(new net.minecraft.world.level.ClipContext(from, to, net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, this)).m_6662_() == net.minecraft.world.phys.HitResult.Type.MISS;
    }

    public LivingEntity m_21188_() { return lastHurtByMob; }

    public int m_21213_() { return lastHurtByMobTimestamp; }

    public void m_6703_(LivingEntity mob) { lastHurtByMob = mob; lastHurtByMobTimestamp = f_19797_; }

    public DamageSource m_21225_() { return lastDamageSource; }

    public boolean m_7327_(Entity target) { return false; }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().m_5776_() || MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        // Shield blocking and Minecraft's fire-resistance check are absent from this stub's hurt.
        if (m_6673_(source) || m_21224_()) return false;
        if (f_19802_ > 10 && !source.m_269533_(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            if (amount <= lastHurt) return false;
            m_6475_(source, amount - lastHurt);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
            m_6475_(source, amount);
            f_20917_ = 10;
            f_20916_ = f_20917_;
        }
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity living) m_6703_(living);
        if (attacker != null && source.m_7640_() == attacker) m_147240_(0.4, attacker.m_20185_() - m_20185_(), attacker.m_20189_() - m_20189_());
        if (m_21224_()) m_6667_(source);
        return true;
    }

    protected void m_6475_(DamageSource source, float amount) {
        if (m_6673_(source)) return;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return;
        amount = hurt.getAmount();
        if (amount <= 0) return;
        if (!source.m_269533_(DamageTypeTags.BYPASSES_ARMOR)) {
            float armor = m_21230_(), toughness = (float) m_21133_(Attributes.f_22285_);
            float effective = Math.max(armor - amount / (2.0F + toughness / 4.0F), armor * 0.2F);
            amount *= 1.0F - Math.min(20.0F, effective) / 25.0F;
        }
        MobEffectInstance resistance = effects.get(MobEffects.f_19606_);
        if (resistance != null && !source.m_269533_(DamageTypeTags.BYPASSES_INVULNERABILITY)) amount *= Math.max(0.0F, 1.0F - (resistance.m_19564_() + 1) * 0.2F);
        // Minecraft applies enchantment protection before this event and takes damage from
        // absorption first, and this stub does neither.
        LivingDamageEvent damage = new LivingDamageEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(damage)) return;
        amount = damage.getAmount();
        if (amount != 0.0F) {
            lastDamageSource = source;
            m_21153_(health - amount);
        }
    }

    public void m_6667_(DamageSource source) {
        if (f_20890_ || MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        f_20890_ = true;
        if (!m_9236_().m_5776_()) m_7472_(source, 0, source.m_7639_() != null);
    }

    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {}

    /**
     * Forge's knockback event is not posted here, unlike Minecraft with Forge, where that event
     * can change or cancel the push.
     */
    public void m_147240_(double strength, double dx, double dz) {
        strength *= 1.0 - m_21133_(Attributes.f_22278_);
        if (strength <= 0) return;
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 1.0E-5) return;
        Vec3 v = m_20184_();
        m_20334_(v.f_82479_ / 2.0 - dx / len * strength, m_20096_() ? Math.min(0.4, v.f_82480_ / 2.0 + strength) : v.f_82480_, v.f_82481_ / 2.0 - dz / len * strength);
        f_19864_ = true;
    }

    @Override
    public void m_6074_() { m_6469_(m_269291_().source(net.minecraft.world.damagesource.DamageTypes.GENERIC_KILL, null, null), Float.MAX_VALUE); }

    /**
     * This stub returns null, while Minecraft gives the generic hurt sound.
     */
    public SoundEvent m_7975_(DamageSource source) { return null; }

    /**
     * This stub returns null, while Minecraft gives the generic death sound.
     */
    public SoundEvent m_5592_() { return null; }

    // ticking
    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
        m_8107_();
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        if (f_20911_ && ++f_20913_ >= 6) { f_20911_ = false; f_20913_ = 0; }
        if (m_21224_()) m_6153_();
    }

    @Override
    public void m_6075_() {
        super.m_6075_();
        if (f_20916_ > 0) f_20916_--;
        if (!m_9236_().m_5776_()) m_21217_();
    }

    protected void m_6153_() { if (++f_20919_ >= 20 && !(this instanceof net.minecraft.world.entity.player.Player)) m_142687_(RemovalReason.KILLED); }

    public void m_8107_() {
        if (m_21224_()) return;
        if (!m_20159_()) m_7023_(new Vec3(0, 0, f_20902_));
    }

    public void m_7023_(Vec3 input) {
        Vec3 v = m_20184_();
        if (input.f_82481_ != 0 || input.f_82479_ != 0) {
            double speed = m_21133_(Attributes.f_22279_) * (m_20096_() ? 0.5 : 0.1);
            double yaw = Math.toRadians(m_146908_());
            v = v.m_82520_((-Math.sin(yaw) * input.f_82481_ + Math.cos(yaw) * input.f_82479_) * speed, 0, (Math.cos(yaw) * input.f_82481_ + Math.sin(yaw) * input.f_82479_) * speed);
        }
        m_6478_(MoverType.SELF, v);
        Vec3 before = v;
        MobEffectInstance levitation = effects.get(MobEffects.f_19620_);
        double vy = before.f_82480_;
        if (levitation != null) vy += (0.05 * (levitation.m_19564_() + 1) - vy) * 0.2;
        else if (!m_20068_()) vy -= 0.08;
        if (f_19863_ && vy < 0) vy = 0;
        double drag = m_20096_() ? 0.546 : 0.91;
        m_20334_(before.f_82479_ * drag, vy * 0.98, before.f_82481_ * drag);
        double moved = Math.sqrt((m_20185_() - f_19854_) * (m_20185_() - f_19854_) + (m_20189_() - f_19856_) * (m_20189_() - f_19856_));
        f_267362_.update(Math.min((float) moved * 4.0F, 1.0F));
    }

    // saving
    @Override
    public void m_7380_(CompoundTag tag) {
        // Only health and attributes are saved, while Minecraft also saves effects, hurt and death
        // times and more.
        tag.m_128350_("Health", health);
        tag.m_128365_("Attributes", attributes.save());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        // Only Health is read back, while Minecraft also loads the saved attributes and effects.
        if (tag.m_128441_("Health")) health = tag.m_128457_("Health");
    }

    /**
     * Nothing is defined here, and health lives in a plain field, unlike Minecraft, which keeps
     * health in synched entity data.
     */
    @Override
    protected void m_8097_() {}
}
