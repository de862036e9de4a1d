/*
 * Renders a short-lived, gravity-free afterimage whose whole visible state lives in synced data
 * fields that the GeckoLib controller reads to pick and freeze a pose. Callers set the flags
 * (frozen, fist trail, orbital, dodge variant, frame index, owner id), and spawn data carries some
 * of them to the client on creation. Each tick copies the synced owner yaw and pitch onto the
 * entity, advances AGE_TICKS and removes the entity once the age reaches the lifetime chosen by
 * those flags. getAlpha turns the same age into a fading opacity. Fist trails also follow their
 * owner by entity id on the server.
 */
package com.evvania.naoyaaddon.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;

import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.util.GeckoLibUtil;

public class ProjectionFrameEntity extends Entity
        implements software.bernie.geckolib.animatable.GeoEntity, IEntityAdditionalSpawnData {

    /**
     * Synced lifetime counter, raised by one per tick; it decides both removal in the tick method
     * and the fade in getAlpha.
     */
    private static final EntityDataAccessor<Integer> AGE_TICKS = SynchedEntityData.m_135353_(ProjectionFrameEntity.class,
            EntityDataSerializers.f_135028_);
    /**
     * Owner yaw and pitch are the source of this entity's facing: the tick method writes them onto
     * the rotation every tick, so setting the rotation directly would be overwritten.
     */
    private static final EntityDataAccessor<Float> OWNER_YAW = SynchedEntityData.m_135353_(ProjectionFrameEntity.class,
            EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> OWNER_PITCH = SynchedEntityData
            .m_135353_(ProjectionFrameEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> FIST_TRAIL = SynchedEntityData
            .m_135353_(ProjectionFrameEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> FROZEN = SynchedEntityData
            .m_135353_(ProjectionFrameEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Picks the dash pose as index modulo 8, and for fist trails shifts the animation clock in
     * getTick.
     */
    private static final EntityDataAccessor<Integer> FRAME_INDEX = SynchedEntityData
            .m_135353_(ProjectionFrameEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> IS_ARROGANT_BEATDOWN = SynchedEntityData
            .m_135353_(ProjectionFrameEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Any non-negative value overrides every other flag in the animation controller; values other
     * than 1, 2 and 3 play the back dodge.
     */
    private static final EntityDataAccessor<Integer> DODGE_VARIANT = SynchedEntityData.m_135353_(ProjectionFrameEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> ORBITAL_FRAME = SynchedEntityData
            .m_135353_(ProjectionFrameEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Entity id of the owner; it is looked up each server tick only when the fist trail flag is
     * set.
     */
    private static final EntityDataAccessor<Integer> OWNER_ID = SynchedEntityData
            .m_135353_(ProjectionFrameEntity.class, EntityDataSerializers.f_135028_);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // 定格残影 / 预测残影的存活 tick 数
    private static final int TRAIL_MAX_AGE = 40;
    /**
     * Lifetime of a non-frozen frame; a frozen frame uses TRAIL_MAX_AGE (40) and a fist trail uses
     * 3.
     */
    private static final int PREDICTION_MAX_AGE = 30;
    /**
     * Orbital frames play their barrage loop only while age is below this value, then the
     * controller sets speed 0 so the pose stays fixed.
     */
    public static final int KEYFRAME_COUNT = 5;

    /**
     * Plain field that is not in synced data, NBT or spawn data, so it only affects the side that
     * sets it; it scales the alpha by 0.4.
     */
    public boolean isPathProjection = false;

    public ProjectionFrameEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true); // 无重力
    }

    @Override
    protected void m_8097_() {
        // Each accessor declared above gets its default here, so a new frame is a non-frozen,
        // non-trail dash pose 0 with no owner until a setter changes it.
        this.f_19804_.m_135372_(AGE_TICKS, 0);
        this.f_19804_.m_135372_(OWNER_YAW, 0.0f);
        this.f_19804_.m_135372_(OWNER_PITCH, 0.0f);
        this.f_19804_.m_135372_(FROZEN, false);
        this.f_19804_.m_135372_(FRAME_INDEX, 0);
        this.f_19804_.m_135372_(FIST_TRAIL, false);
        this.f_19804_.m_135372_(IS_ARROGANT_BEATDOWN, false);
        this.f_19804_.m_135372_(DODGE_VARIANT, -1); // -1 = normal, 0-3 = dodge mock variants
        this.f_19804_.m_135372_(ORBITAL_FRAME, false);
        this.f_19804_.m_135372_(OWNER_ID, -1);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // 尾迹绑定到释放者活体（服务端按 ID 跟随）
        if (this.isFistTrail() && !this.m_9236_().f_46443_) {
            // The owner is resolved only when the level is a ServerLevel; if the id is -1, unknown
            // or not a LivingEntity, the trail keeps its last position and facing.
            net.minecraft.world.entity.Entity ownerEntity = null;
            if (this.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl) {
                ownerEntity = sl.m_6815_(this.getOwnerId());
            }

            if (ownerEntity instanceof net.minecraft.world.entity.LivingEntity living) {
                // Stays 0.15 above the owner's position, and the owner's angles go into the synced
                // fields so clients pick them up through the block below.
                this.m_6034_(living.m_20185_(), living.m_20186_() + 0.15, living.m_20189_());
                this.f_19804_.m_135381_(OWNER_YAW, living.f_20883_);
                this.f_19804_.m_135381_(OWNER_PITCH, living.m_146909_());
            }
        }

        // 应用同步的朝向
        float ownerYaw = this.f_19804_.m_135370_(OWNER_YAW);
        // Runs on both sides; the current and the f_19859_/f_19860_ rotation fields get the same
        // synced value each tick.
        this.m_146922_(ownerYaw);
        this.f_19859_ = ownerYaw;
        float ownerPitch = this.f_19804_.m_135370_(OWNER_PITCH);
        this.m_146926_(ownerPitch);
        this.f_19860_ = ownerPitch;

        // Lifetime priority: fist trail 3, otherwise frozen 40, otherwise 30.
        int maxAge = this.f_19804_.m_135370_(FROZEN) ? TRAIL_MAX_AGE : PREDICTION_MAX_AGE;
        if (this.isFistTrail())
            maxAge = 3; // 拳头冲刺拖影 3 tick 极速淡出
        // The check uses the already incremented age, so a fist trail is removed on its third call
        // (ages 1, 2, 3) and a frozen frame on its fortieth.
        int newAge = this.f_19804_.m_135370_(AGE_TICKS) + 1;
        this.f_19804_.m_135381_(AGE_TICKS, newAge);
        if (newAge >= maxAge)
            this.m_146870_();
    }

    /** 设置并同步尾迹朝向 */
    public void setOwnerRot(float yaw, float pitch) {
        // Writes the synced values and applies the rotation at once, so the facing is correct
        // before the first tick runs.
        this.f_19804_.m_135381_(OWNER_YAW, yaw);
        this.f_19804_.m_135381_(OWNER_PITCH, pitch);
        this.m_146922_(yaw);
        this.f_19859_ = yaw;
        this.m_146926_(pitch);
        this.f_19860_ = pitch;
    }

    public void setFrozen(boolean frozen) {
        this.f_19804_.m_135381_(FROZEN, frozen);
    }

    public boolean isFrozen() {
        return this.f_19804_.m_135370_(FROZEN);
    }

    public void setFrameIndex(int i) {
        this.f_19804_.m_135381_(FRAME_INDEX, i);
    }

    public int getFrameIndex() {
        return this.f_19804_.m_135370_(FRAME_INDEX);
    }

    public int getAgeTicks() {
        return this.f_19804_.m_135370_(AGE_TICKS);
    }

    /**
     * Quadratic fade from 0.7 to 0 over the same lifetime the tick method uses. Example: a
     * prediction frame at age 15 has progress 0.5 and alpha 0.25 × 0.7 = 0.175, or 0.07 as a path
     * projection.
     */
    public float getAlpha() {
        float progress;
        if (this.isFistTrail()) {
            // The divisor 3 must stay equal to the fist-trail lifetime in the tick method, or the
            // fade would not end when the entity is removed.
            progress = (float) this.getAgeTicks() / 3.0f;
        } else if (this.isFrozen()) {
            progress = (float) this.getAgeTicks() / (float) TRAIL_MAX_AGE;
        } else {
            progress = (float) this.getAgeTicks() / (float) PREDICTION_MAX_AGE;
        }
        // The clamp keeps 1 − progress non-negative if the age passes the divisor, so alpha never
        // rises again after reaching zero.
        if (progress > 1.0f)
            progress = 1.0f;
        float alpha = (1.0f - progress) * (1.0f - progress) * 0.7f;
        if (this.isPathProjection)
            alpha *= 0.4f;
        return alpha;
    }

    public void setFistTrail(boolean fistTrail) {
        this.f_19804_.m_135381_(FIST_TRAIL, fistTrail);
    }

    public boolean isFistTrail() {
        return this.f_19804_.m_135370_(FIST_TRAIL);
    }

    public void setArrogantBeatdown(boolean v) {
        this.f_19804_.m_135381_(IS_ARROGANT_BEATDOWN, v);
    }

    public boolean isArrogantBeatdown() {
        return this.f_19804_.m_135370_(IS_ARROGANT_BEATDOWN);
    }

    public void setDodgeVariant(int v) { this.f_19804_.m_135381_(DODGE_VARIANT, v); }
    public int getDodgeVariant() { return this.f_19804_.m_135370_(DODGE_VARIANT); }

    public void setOrbitalFrame(boolean v) {
        this.f_19804_.m_135381_(ORBITAL_FRAME, v);
    }
    public boolean isOrbitalFrame() {
        return this.f_19804_.m_135370_(ORBITAL_FRAME);
    }

    public void setOwnerId(int id) {
        this.f_19804_.m_135381_(OWNER_ID, id);
    }

    public int getOwnerId() {
        return this.f_19804_.m_135370_(OWNER_ID);
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    } // 不可推动

    @Override
    public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> m_5654_() {
        // The Forge spawn packet is what makes writeSpawnData and readSpawnData run on spawn.
        return net.minecraftforge.network.NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    protected void m_7378_(net.minecraft.nbt.CompoundTag nbt) {
        // Only these three keys are read; the other synced values keep the defaults set in the
        // data definition method.
        if (nbt.m_128441_("fistTrail")) this.setFistTrail(nbt.m_128471_("fistTrail"));
        if (nbt.m_128441_("isArrogantBeatdown")) this.setArrogantBeatdown(nbt.m_128471_("isArrogantBeatdown"));
        if (nbt.m_128441_("ownerId")) this.setOwnerId(nbt.m_128451_("ownerId"));
    }

    @Override
    protected void m_7380_(net.minecraft.nbt.CompoundTag nbt) {
        nbt.m_128379_("fistTrail", this.isFistTrail());
        nbt.m_128379_("isArrogantBeatdown", this.isArrogantBeatdown());
        nbt.m_128405_("ownerId", this.getOwnerId());
    }

    @Override
    public void writeSpawnData(net.minecraft.network.FriendlyByteBuf buffer) {
        // The field order must match readSpawnData exactly. Frozen, frame index, age and rotation
        // are not in this buffer and reach the client only through synced data.
        buffer.writeBoolean(this.isFistTrail());
        buffer.writeBoolean(this.isArrogantBeatdown());
        buffer.writeInt(this.getDodgeVariant());
        buffer.writeBoolean(this.isOrbitalFrame());
        buffer.writeInt(this.getOwnerId());
    }

    @Override
    public void readSpawnData(net.minecraft.network.FriendlyByteBuf additionalData) {
        this.setFistTrail(additionalData.readBoolean());
        this.setArrogantBeatdown(additionalData.readBoolean());
        this.setDodgeVariant(additionalData.readInt());
        this.setOrbitalFrame(additionalData.readBoolean());
        this.setOwnerId(additionalData.readInt());
    }

    private static final software.bernie.geckolib.core.animation.RawAnimation ANIM_SUBSONIC = software.bernie.geckolib.core.animation.RawAnimation
            .begin().thenLoop("animation.naoya.subsonic_dash");
    private static final software.bernie.geckolib.core.animation.RawAnimation ANIM_BARRAGE = software.bernie.geckolib.core.animation.RawAnimation
            .begin().thenLoop("animation.naoya.chaotic_barrage");
    private static final software.bernie.geckolib.core.animation.RawAnimation ANIM_BEATDOWN = software.bernie.geckolib.core.animation.RawAnimation
            .begin().thenLoop("animation.naoya.arrogant_beatdown");
    private static final software.bernie.geckolib.core.animation.RawAnimation ANIM_DODGE_BACK = software.bernie.geckolib.core.animation.RawAnimation
            .begin().thenPlayAndHold("animation.naoya.dodge_back_mock_smooth");
    private static final software.bernie.geckolib.core.animation.RawAnimation ANIM_DODGE_RIGHT = software.bernie.geckolib.core.animation.RawAnimation
            .begin().thenPlayAndHold("animation.naoya.dodge_right_mock");
    private static final software.bernie.geckolib.core.animation.RawAnimation ANIM_DODGE_LEFT = software.bernie.geckolib.core.animation.RawAnimation
            .begin().thenPlayAndHold("animation.naoya.dodge_left_mock");
    private static final software.bernie.geckolib.core.animation.RawAnimation ANIM_DODGE_DUCK = software.bernie.geckolib.core.animation.RawAnimation
            .begin().thenPlayAndHold("animation.naoya.dodge_duck_mock");
            
    // 冲刺定格姿势 (8 Poses)
    private static final software.bernie.geckolib.core.animation.RawAnimation[] ANIM_DASH_POSES = new software.bernie.geckolib.core.animation.RawAnimation[] {
        software.bernie.geckolib.core.animation.RawAnimation.begin().thenPlayAndHold("animation.naoya.dash_pose_0"),
        software.bernie.geckolib.core.animation.RawAnimation.begin().thenPlayAndHold("animation.naoya.dash_pose_1"),
        software.bernie.geckolib.core.animation.RawAnimation.begin().thenPlayAndHold("animation.naoya.dash_pose_2"),
        software.bernie.geckolib.core.animation.RawAnimation.begin().thenPlayAndHold("animation.naoya.dash_pose_3"),
        software.bernie.geckolib.core.animation.RawAnimation.begin().thenPlayAndHold("animation.naoya.dash_pose_4"),
        software.bernie.geckolib.core.animation.RawAnimation.begin().thenPlayAndHold("animation.naoya.dash_pose_5"),
        software.bernie.geckolib.core.animation.RawAnimation.begin().thenPlayAndHold("animation.naoya.dash_pose_6"),
        software.bernie.geckolib.core.animation.RawAnimation.begin().thenPlayAndHold("animation.naoya.dash_pose_7")
    };

    @Override
    public void registerControllers(software.bernie.geckolib.core.animation.AnimatableManager.ControllerRegistrar controllers) {
        // The pose is chosen in priority order: dodge variant, then orbital frame, then fist
        // trail, then a frozen dash pose by frame index.
        controllers.add(new software.bernie.geckolib.core.animation.AnimationController<>(this, "controller", 0, state -> {
            int dodgeVariant = this.getDodgeVariant();
            if (dodgeVariant >= 0) {
                software.bernie.geckolib.core.animation.RawAnimation anim = ANIM_DODGE_BACK;
                switch (dodgeVariant) {
                    case 1:
                        anim = ANIM_DODGE_RIGHT;
                        break;
                    case 2:
                        anim = ANIM_DODGE_LEFT;
                        break;
                    case 3:
                        anim = ANIM_DODGE_DUCK;
                        break;
                }
                state.setAndContinue(anim);
                state.getController().setAnimationSpeed(1.0D);
            } else if (this.isOrbitalFrame()) {
                state.setAndContinue(ANIM_BARRAGE);
                // 播放前几 tick 后完全静止定格
                double spd = this.getAgeTicks() >= KEYFRAME_COUNT ? 0.0 : 1.0;
                state.getController().setAnimationSpeed(spd);
            } else if (this.isFistTrail()) {
                // 根据 isArrogantBeatdown 选择动画
                boolean arrogant = this.isArrogantBeatdown();
                // Fist trails loop their animation at normal speed; getTick's frame offset
                // staggers trails that are spawned together.
                state.setAndContinue(arrogant ? ANIM_BEATDOWN : ANIM_BARRAGE);
                state.getController().setAnimationSpeed(1.0D);
            } else {
                // 按帧索引定格冲刺姿势
                int poseIndex = this.getFrameIndex() % 8;
                state.setAndContinue(ANIM_DASH_POSES[poseIndex]);
                state.getController().setAnimationSpeed(0.0D);
            }
            return software.bernie.geckolib.core.object.PlayState.CONTINUE;
        }));
    }

    @Override
    public software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    // 动画时钟：拳头尾迹额外加上帧索引偏移
    @Override
    public double getTick(Object entity) {
        // Example: at tick count 2 with frame index 3 the controller sees tick 5, so each
        // fist-trail frame starts at a different point of the same loop.
        if (this.isFistTrail()) {
            return (double) this.f_19797_ + this.getFrameIndex();
        }
        return (double) this.f_19797_;
    }
}
