/*
 * Flies an item forward as a gravity-free projectile that shatters on a block, on a living entity,
 * or after 30 ticks. The constructor places it at the owner's eyes and stores the item in synced
 * data for display. Each tick it moves by its current velocity and, on the server, sweeps that
 * step for a block hit and for the nearest living entity crossed. Every ending goes through
 * shatterAndDiscard, which plays effects, wears the item and drops it if it is still usable.
 * ownerId keeps the thrower from being hit and decides who the damage is credited to.
 */
package com.evvania.naoyaaddon.entity;

import java.util.List;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;

/**
 * 投射出的物品弹体：沿速度方向独立飞行，
 * 命中方块或生物、或超时后碎裂。
 */
public class ProjectionShotEntity extends Entity implements IEntityAdditionalSpawnData {

    /**
     * Synced so clients can render the item; the same stack is worn and dropped when the shot
     * shatters.
     */
    private static final EntityDataAccessor<ItemStack> DISPLAY_ITEM = SynchedEntityData
            .m_135353_(ProjectionShotEntity.class, EntityDataSerializers.f_135033_);

    /**
     * Plain field, saved to NBT and sent in spawn data; -1 means no owner.
     */
    private int ownerId = -1;
    /**
     * Default used by the type-only constructor; it is saved but not sent in spawn data, since
     * only the server applies damage.
     */
    private float damage = 12f;
    private int lifeTicks = 0;
    private static final int MAX_LIFE = 30; // 1.5s

    public ProjectionShotEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = false;
        this.m_20242_(true); // 无重力
    }

    public ProjectionShotEntity(Level level, LivingEntity owner, ItemStack item, float dmg) {
        this(ModEntities.PROJECTION_SHOT.get(), level);
        this.ownerId = owner.m_19879_();
        this.damage = dmg;

        this.m_146884_(owner.m_146892_()); // 初始位置设在眼睛处
        this.f_19804_.m_135381_(DISPLAY_ITEM, item.m_41777_());
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DISPLAY_ITEM, ItemStack.f_41583_);
    }

    public ItemStack getDisplayItem() {
        return this.f_19804_.m_135370_(DISPLAY_ITEM);
    }

    public int getOwnerId() {
        return ownerId;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The counter rises before the check, so the shot moves on calls 1 to 29 and shatters on
        // call 30 without moving.
        lifeTicks++;

        // 生命周期耗尽 -> 碎裂并掉落
        if (lifeTicks >= MAX_LIFE) {
            shatterAndDiscard();
            return;
        }

        Vec3 vel = this.m_20184_();
        Vec3 pos = this.m_20182_();
        // The entity jumps straight to pos + velocity; a block hit then pulls it back to the hit
        // point before it shatters.
        Vec3 nextPos = pos.m_82549_(vel);

        // 沿速度移动
        this.m_6034_(nextPos.f_82479_, nextPos.f_82480_, nextPos.f_82481_);

        // Collision runs only on the server; clients just move the entity.
        if (!this.m_9236_().m_5776_()) {
            BlockHitResult blockHit = this.m_9236_().m_45547_(new ClipContext(pos, nextPos, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, this));
            if (blockHit.m_6662_() == net.minecraft.world.phys.HitResult.Type.BLOCK) {
                this.m_6034_(blockHit.m_82450_().f_82479_, blockHit.m_82450_().f_82480_, blockHit.m_82450_().f_82481_);
                shatterAndDiscard();
                return;
            }
            // The step's box grown by 0.6 on each side is a broad candidate list; each candidate
            // is then ray-tested against its own box grown by 0.3.
            AABB bounding = new AABB(pos.f_82479_, pos.f_82480_, pos.f_82481_, nextPos.f_82479_, nextPos.f_82480_,
                    nextPos.f_82481_).m_82377_(0.6, 0.6, 0.6);
            List<LivingEntity> hits = this.m_9236_().m_45976_(LivingEntity.class, bounding);

            LivingEntity target = null;
            double closest = Double.MAX_VALUE;
            // The owner and dead entities are skipped. Only the candidate whose position is
            // nearest the step's start is hit, so one shot strikes at most one entity.
            for (LivingEntity e : hits) {
                if (e.m_19879_() == ownerId || !e.m_6084_())
                    continue;
                AABB eb = e.m_20191_().m_82400_(0.3);
                Optional<Vec3> ray = eb.m_82371_(pos, nextPos);
                if (ray.isPresent()) {
                    double distSq = pos.m_82557_(e.m_20182_());
                    if (distSq < closest) {
                        closest = distSq;
                        target = e;
                    }
                }
            }

            if (target != null) {
                // 接触打击 —— 伤害 + 击退 + 碎散/掉落
                if (this.m_9236_().m_6815_(ownerId) instanceof Player p) {
                    target.m_6469_(p.m_269291_().m_269075_(p), this.damage);
                } else {
                    target.m_6469_(this.m_269291_().m_269264_(), this.damage);
                }

                target.f_19864_ = true;
                // The knockback replaces the target's velocity with the flight direction scaled by
                // 0.8 on both horizontal axes plus a fixed 0.3 upward. Example: velocity (2, 0, 0)
                // gives (0.8, 0.3, 0).
                Vec3 kb = vel.m_82541_();
                // 击退：沿飞行方向水平推开并略微上抬
                target.m_20334_(kb.f_82479_ * 0.8, 0.3, kb.f_82481_ * 0.8);
                target.f_19864_ = true;
                shatterAndDiscard();
            }
        }
    }

    private void shatterAndDiscard() {
        // 碎裂：粒子 + 音效，物品扣 10% - 20% 耐久后掉落
        if (this.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123797_,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(), 25, 0.3, 0.3, 0.3, 0.15);
            sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123808_,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(), 15, 0.2, 0.2, 0.2, 0.1);
            sl.m_5594_(null, this.m_20183_(), net.minecraft.sounds.SoundEvents.f_11983_,
                    net.minecraft.sounds.SoundSource.PLAYERS, 1.2F, 0.8F + (float) (Math.random() * 0.4));

            ItemStack item = this.getDisplayItem();
            if (!item.m_41619_() && item.m_41763_()) {
                int max = item.m_41776_();
                // Wear is 10–20% of max durability, never below 1. Example: max 250 gives 25 to 49
                // extra damage.
                int dmg = Math.max(1, (int) (max * (0.1 + Math.random() * 0.1)));
                item.m_41721_(item.m_41773_() + dmg);

                // 如果没有完全折损，则在地面掉落
                if (item.m_41773_() < item.m_41776_()) {
                    net.minecraft.world.entity.item.ItemEntity itemEnt = new net.minecraft.world.entity.item.ItemEntity(
                            sl, this.m_20185_(), this.m_20186_(), this.m_20189_(), item);
                    itemEnt.m_32010_(10); // 稍后可以拾取
                    sl.m_7967_(itemEnt);
                }
            }
        }
        this.m_146870_();
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("DisplayItem")) {
            this.f_19804_.m_135381_(DISPLAY_ITEM, ItemStack.m_41712_(tag.m_128469_("DisplayItem")));
        }
        this.ownerId = tag.m_128451_("OwnerId");
        this.damage = tag.m_128457_("Damage");
        this.lifeTicks = tag.m_128451_("LifeTicks");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // An empty stack is not written, so on load the key is absent and the synced default
        // stays.
        ItemStack item = this.getDisplayItem();
        if (!item.m_41619_()) {
            tag.m_128365_("DisplayItem", item.m_41739_(new CompoundTag()));
        }
        tag.m_128405_("OwnerId", ownerId);
        tag.m_128350_("Damage", damage);
        tag.m_128405_("LifeTicks", lifeTicks);
    }

    @Override
    public void writeSpawnData(net.minecraft.network.FriendlyByteBuf buffer) {
        // The write order must match readSpawnData.
        buffer.m_130055_(this.getDisplayItem());
        buffer.writeInt(this.ownerId);
    }

    @Override
    public void readSpawnData(net.minecraft.network.FriendlyByteBuf additionalData) {
        this.f_19804_.m_135381_(DISPLAY_ITEM, additionalData.m_130267_());
        this.ownerId = additionalData.readInt();
    }

    @Override
    public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> m_5654_() {
        return net.minecraftforge.network.NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public boolean m_6087_() {
        return false;
    } // 不可被选中
}
