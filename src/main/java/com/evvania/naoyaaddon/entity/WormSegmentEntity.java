/*
 * Represents one link of the worm chain, holding a synced leader UUID and index that the head's
 * spawnSegments sets and that are also saved to tags and sent in spawn data. Its position and
 * rotation are set from outside by the head's driveSegments. On the server it discards itself each
 * m_8119_ pass once it has no leader, or once the leader cannot be found within 64 of its box or
 * has m_6084_ false. On the client, incoming m_6453_ updates are ignored while a live head drives
 * it, so server updates do not fight the locally computed path. Damage is handed up the leader
 * chain to the head's rider.
 */
package com.evvania.naoyaaddon.entity;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class WormSegmentEntity extends Entity implements GeoEntity, IEntityAdditionalSpawnData {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public static final EntityDataAccessor<Optional<UUID>> LEADER_UUID =
            SynchedEntityData.m_135353_(WormSegmentEntity.class, EntityDataSerializers.f_135041_);
    public static final EntityDataAccessor<Integer> SEGMENT_INDEX =
            SynchedEntityData.m_135353_(WormSegmentEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Set by the head on every driveSegments pass. It is not synced and is read only by the
     * m_6453_ override.
     */
    private WormHeadEntity drivingHead;
    /**
     * Written by the head with the position from before each move.
     */
    public double renderPrevX, renderPrevY, renderPrevZ;

    /**
     * Rotation override for rendering callers, valid only while hasRenderRotation is true;
     * clearRenderRotation drops it.
     */
    private float renderYaw, renderPitch;
    private boolean hasRenderRotation;

    public WormSegmentEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.m_20242_(true);
        this.f_19794_ = false;
        this.m_274367_(0.6f);
    }

    public void setDrivingHead(WormHeadEntity head) { this.drivingHead = head; }
    public WormHeadEntity getDrivingHead() { return drivingHead; }

    public void setRenderRotation(float yaw, float pitch) {
        this.renderYaw = yaw;
        this.renderPitch = pitch;
        this.hasRenderRotation = true;
    }

    public void clearRenderRotation() { this.hasRenderRotation = false; }
    public boolean hasRenderRotation() { return hasRenderRotation; }
    public float getRenderYaw() { return renderYaw; }
    public float getRenderPitch() { return renderPitch; }

    // While a live head drives this segment on the client, ignore server position updates
    @Override
    public void m_6453_(double x, double y, double z, float yaw, float pitch, int steps, boolean teleport) {
        if (this.m_9236_().m_5776_() && drivingHead != null && drivingHead.m_6084_()) return;
        super.m_6453_(x, y, z, yaw, pitch, steps, teleport);
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(LEADER_UUID, Optional.empty());
        f_19804_.m_135372_(SEGMENT_INDEX, 0);
    }

    public void setLeader(UUID id) { f_19804_.m_135381_(LEADER_UUID, Optional.of(id)); }
    public void setSegmentIndex(int idx) { f_19804_.m_135381_(SEGMENT_INDEX, idx); }
    public int getSegmentIndex() { return f_19804_.m_135370_(SEGMENT_INDEX); }

    /**
     * Scans entities inside this segment's box grown by 64 and matches by UUID. It returns null if
     * the UUID is unset or no match is found.
     */
    public Entity getLeader() {
        Optional<UUID> opt = f_19804_.m_135370_(LEADER_UUID);
        if (opt.isEmpty()) return null;
        for (Entity e : this.m_9236_().m_45933_(this, this.m_20191_().m_82400_(64))) {
            if (e.m_20148_().equals(opt.get())) return e;
        }
        return null;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Without a leader the server discards the segment; the client returns early and waits for
        // the server.
        if (f_19804_.m_135370_(LEADER_UUID).isEmpty()) {
            if (!this.m_9236_().m_5776_()) this.m_146870_();
            return;
        }
        Entity leader = getLeader();
        if (leader == null || !leader.m_6084_()) {
            if (!this.m_9236_().m_5776_()) this.m_146870_();
        }
    }

    @Override public boolean m_6087_() { return true; }
    @Override public boolean m_6094_() { return false; }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Walk up the chain to the head and pass the damage to its rider
        if (!this.m_9236_().m_5776_()) {
            Entity leader = getLeader();
            // Segment 0's leader is the head itself, so the loop does not run for it. With the
            // 20-hop bound, a chain whose head is not found within that many steps forwards
            // nothing.
            int maxHops = 20;
            while (leader instanceof WormSegmentEntity seg && maxHops-- > 0) {
                leader = seg.getLeader();
            }
            if (leader instanceof WormHeadEntity head) {
                Entity rider = head.m_146895_();
                if (rider != null) {
                    rider.m_6469_(source, amount);
                }
            }
        }
        return false;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // The leader is restored only when the tag holds a LeaderUUID entry, so a segment saved
        // without a leader keeps an empty one.
        if (tag.m_128403_("LeaderUUID")) setLeader(tag.m_128342_("LeaderUUID"));
        setSegmentIndex(tag.m_128451_("SegmentIndex"));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        f_19804_.m_135370_(LEADER_UUID).ifPresent(id -> tag.m_128362_("LeaderUUID", id));
        tag.m_128405_("SegmentIndex", getSegmentIndex());
    }

    @Override
    public void writeSpawnData(FriendlyByteBuf buf) {
        // Order is a presence flag, then the UUID if present, then the index; readSpawnData must
        // read in the same order.
        Optional<UUID> leaderId = f_19804_.m_135370_(LEADER_UUID);
        buf.writeBoolean(leaderId.isPresent());
        leaderId.ifPresent(buf::m_130077_);
        buf.writeInt(getSegmentIndex());
    }

    @Override
    public void readSpawnData(FriendlyByteBuf buf) {
        if (buf.readBoolean()) setLeader(buf.m_130259_());
        setSegmentIndex(buf.readInt());
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
