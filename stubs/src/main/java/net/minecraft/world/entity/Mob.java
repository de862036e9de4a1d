// Stand-in for Minecraft's Mob: goal and target selectors run by priority, a target, look/move controls and straight-line navigation.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    public final GoalSelector f_21346_ = new GoalSelector();
    public int f_21364_;
    protected LookControl f_21365_;
    protected MoveControl f_21342_;
    protected PathNavigation f_21344_;
    private LivingEntity target;
    private boolean aggressive, noAi;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        f_21365_ = new LookControl(this);
        f_21342_ = new MoveControl(this);
        f_21344_ = new PathNavigation(this);
        if (level != null && !level.m_5776_()) m_8099_();
    }

    public static AttributeSupplier.Builder m_21552_() { return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0).m_22268_(Attributes.f_22282_, 0.0); }

    /**
     * Minecraft checks that the block below is a valid spawn for this type and always allows
     * spawner spawns, while this stub only requires that the block below is not air.
     */
    public static boolean m_217057_(EntityType<? extends Mob> type, LevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random) { return !level.m_8055_(pos.m_7495_()).m_60795_(); }

    protected void m_8099_() {}

    public LookControl m_21563_() { return f_21365_; }

    public MoveControl m_21566_() { return f_21342_; }

    public PathNavigation m_21573_() { return f_21344_; }

    public LivingEntity m_5448_() { return target; }

    public void m_6710_(LivingEntity target) { this.target = target; }

    public boolean m_5912_() { return aggressive; }

    public void m_21561_(boolean aggressive) { this.aggressive = aggressive; }

    public boolean m_21525_() { return noAi; }

    public void m_21557_(boolean noAi) { this.noAi = noAi; }

    @Override
    public void m_8107_() {
        if (!m_9236_().m_5776_() && !noAi && m_6084_()) m_6140_();
        super.m_8107_();
    }

    protected void m_6140_() {
        if (target != null && !target.m_6084_()) target = null;
        f_21346_.m_25373_();
        f_21345_.m_25373_();
        f_21344_.m_7638_();
        f_21342_.m_8126_();
        f_21365_.m_8128_();
    }

    @Override
    public boolean m_7327_(Entity target) {
        float damage = (float) m_21133_(Attributes.f_22281_);
        float knockback = (float) m_21133_(Attributes.f_22282_);
        if (target instanceof LivingEntity living) damage += EnchantmentHelper.m_44833_(m_21205_(), living.m_6336_());
        boolean hit = target.m_6469_(m_269291_().m_269333_(this), damage);
        // Minecraft also adds enchantment knockback and fire aspect and slows the attacker to 60%
        // horizontal speed on a hit, and this stub does none of these.
        if (hit && knockback > 0 && target instanceof LivingEntity living) {
            double yaw = Math.toRadians(m_146908_());
            living.m_147240_(knockback * 0.5, Math.sin(yaw), -Math.cos(yaw));
        }
        return hit;
    }
}
