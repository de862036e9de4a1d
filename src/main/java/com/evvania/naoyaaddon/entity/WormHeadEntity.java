/*
 * Steers a rider-controlled head that drags a chain of separate segment entities along its own
 * trail. Each m_8119_ pass with a Player rider sets velocity from the rider's angles and the sign
 * of f_20902_, turns yaw and pitch halfway toward the motion, moves, updates the spring-driven
 * hand swing values, then appends its position to pathPoints and places each segment at a fixed
 * distance back along that path. Segments are created by spawnSegments and are known by UUID on
 * the server and by int ids synced through SEGMENT_IDS on the client. Without a Player rider the
 * server discards the head, and removal also discards its segments.
 */
package com.evvania.naoyaaddon.entity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class WormHeadEntity extends Entity implements GeoEntity, IEntityAdditionalSpawnData {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Synced tag whose "ids" int array is written once by spawnSegments; the client reads it in
     * lookupSegment because segmentUUIDs is only filled on the server.
     */
    private static final EntityDataAccessor<CompoundTag> SEGMENT_IDS =
            SynchedEntityData.m_135353_(WormHeadEntity.class, EntityDataSerializers.f_135042_);

    /**
     * Index i holds segment i in spawn order; filled only by spawnSegments and emptied by
     * removeAllSegments.
     */
    private final List<UUID> segmentUUIDs = new ArrayList<>();
    /**
     * Ordered oldest first and newest last. trimPath keeps the total length at or under 12, and
     * recordPathPoint keeps points at least 0.04 apart, except that the newest point always equals
     * the current position.
     */
    private final LinkedList<Vec3> pathPoints = new LinkedList<>();

    /**
     * Segment i sits (i+1)*0.648+0.4375 behind the head along the path, for example 1.0855 for
     * segment 0 and 3.0295 for segment 3. With a 12-long path only indices up to 16 fit; later
     * ones resolve to the oldest point.
     */
    public static final double SEGMENT_GAP = 0.648;
    public static final double HEAD_TO_BODY_OFFSET = 0.4375;
    /**
     * 128-entry ring buffer. idleBobWriteIndex is the next slot to write, and idleBobStored counts
     * the filled slots, up to 128.
     */
    private final float[] idleBobHistory = new float[128];
    private int idleBobWriteIndex = 0;
    private int idleBobStored = 0;
    /**
     * Rotation from before this pass's turn, so that m_8119_ can measure how far the head turned
     * in a single pass.
     */
    public float smoothYawO;
    public float smoothPitchO;

    /**
     * Damped springs: each pass the velocity is pulled toward a target and then damped, and the
     * velocity is then added to the angle.
     */
    public float handBackSwing;
    public float handBackSwingVel;
    public float handSideSwing;
    public float handSideSwingVel;

    public float prevHandBackSwing;
    public float prevHandSideSwing;
    private static final double MAX_PATH_LENGTH = 12.0;
    private static final double MIN_POINT_SPACING = 0.04;

    private static final RawAnimation IDLE_ANIM =
            RawAnimation.begin().thenLoop("animation.unknown.idle");

    public WormHeadEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.m_20242_(true);
        this.f_19794_ = false;
        this.m_274367_(0.6f);
    }

    public void recordIdleBob(float bodyBob) {
        // Writes first and then advances with wrap, so after slot 127 the next write goes to slot
        // 0.
        idleBobHistory[idleBobWriteIndex] = bodyBob;
        idleBobWriteIndex = (idleBobWriteIndex + 1) % idleBobHistory.length;
        if (idleBobStored < idleBobHistory.length) idleBobStored++;
    }

    public float getIdleBobOffset(int segmentIndex) {
        if (idleBobStored == 0) return 0f;
        // Clamps to the oldest stored sample. With write index 5, 128 stored and segmentIndex 10,
        // idx is (5-1-10+128)%128 = 122.
        int back = Math.min(segmentIndex, idleBobStored - 1);

        // Ring buffer: step back from the most recent entry
        int idx = (idleBobWriteIndex - 1 - back + idleBobHistory.length) % idleBobHistory.length;
        return idleBobHistory[idx];
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(SEGMENT_IDS, new CompoundTag());
    }

    @Override
    public void m_8119_() {
        // Captured before super.m_8119_ and before the turn below, so yawDelta reflects only this
        // pass's rotation.
        smoothYawO = m_146908_();
        smoothPitchO = m_146909_();
        prevHandBackSwing = handBackSwing;
        prevHandSideSwing = handSideSwing;
        super.m_8119_();
        Entity rider = this.m_146895_();
        if (rider instanceof Player player) {
            // The vector (-sin yaw·cos pitch, -sin pitch, cos yaw·cos pitch) has unit length. For
            // yaw 0 and pitch 0 it gives (0,0,1), so a positive f_20902_ moves 1 per pass along
            // the rider's view and a negative one moves 0.4 the opposite way.
            if (player.f_20902_ > 0.0F) {
                double slowMoveSpeed = 1.0D;

                double mx = -Math.sin(Math.toRadians(player.m_146908_())) * Math.cos(Math.toRadians(player.m_146909_())) * slowMoveSpeed;
                double my = -Math.sin(Math.toRadians(player.m_146909_())) * slowMoveSpeed;
                double mz = Math.cos(Math.toRadians(player.m_146908_())) * Math.cos(Math.toRadians(player.m_146909_())) * slowMoveSpeed;

                this.m_20334_(mx, my, mz);
            } else if (player.f_20902_ < 0.0F) {
                double slowMoveSpeed = -0.4D;

                double mx = -Math.sin(Math.toRadians(player.m_146908_())) * Math.cos(Math.toRadians(player.m_146909_())) * slowMoveSpeed;
                double my = -Math.sin(Math.toRadians(player.m_146909_())) * slowMoveSpeed;
                double mz = Math.cos(Math.toRadians(player.m_146908_())) * Math.cos(Math.toRadians(player.m_146909_())) * slowMoveSpeed;

                this.m_20334_(mx, my, mz);
            } else {
                // With zero f_20902_ the velocity decays geometrically, for example 1.0, then 0.8,
                // then 0.64.
                this.m_20256_(this.m_20184_().m_82542_(0.8D, 0.8D, 0.8D));
            }

            double motionX = this.m_20184_().f_82479_;
            double motionY = this.m_20184_().f_82480_;
            double motionZ = this.m_20184_().f_82481_;
            double horizontalSpeedSquared = motionX * motionX + motionZ * motionZ;

            // The 1e-4 bound on squared speed is a speed of 0.01. Yaw is only recomputed with
            // horizontal motion, because atan2 of near-zero components would snap the yaw during
            // purely vertical movement.
            if (horizontalSpeedSquared > 1.0E-4D || Math.abs(motionY) > 1.0E-4D) {
                if (horizontalSpeedSquared > 1.0E-4D) {
                    float targetYaw = (float)(Math.toDegrees(Math.atan2(-motionX, motionZ)));
                    float yawDiff = Mth.m_14177_(targetYaw - this.m_146908_());
                    // Eases halfway toward the target: a 40-degree difference turns 20 degrees
                    // this pass and 10 degrees on the next.
                    this.m_146922_(this.m_146908_() + yawDiff * 0.5F);
                }

                // Pitch is the negated elevation angle, so moving straight up gives -90 and level
                // motion gives 0.
                float targetPitch = (float)(-Math.toDegrees(Math.atan2(motionY, Math.sqrt(horizontalSpeedSquared))));
                float pitchDiff = Mth.m_14177_(targetPitch - this.m_146909_());
                this.m_146926_(this.m_146909_() + pitchDiff * 0.5F);
            }

            this.m_6478_(MoverType.SELF, this.m_20184_());
            // Speed is capped at 1. At full speed targetBack is -75, and targetSide grows with
            // this pass's yaw change, clamped to ±20.
            float speed = Math.min(1.0f, (float) this.m_20184_().m_82553_());
            float yawDelta = Mth.m_14177_(this.m_146908_() - smoothYawO);
            float targetBack = -75.0f * speed;
            float targetSide = Mth.m_14036_(yawDelta * speed * 3.0f, -20.0f, 20.0f);
            // Starting from rest at full speed: velocity becomes -7.5·0.8 = -6, so handBackSwing
            // is -6 after the first pass.
            handBackSwingVel += (targetBack - handBackSwing) * 0.10f;
            handBackSwingVel *= 0.8f;
            handBackSwing += handBackSwingVel;
            handSideSwingVel += (targetSide - handSideSwing) * 0.12f;
            handSideSwingVel *= 0.78f;
            handSideSwing += handSideSwingVel;

            // Runs after the move so the newest path point is the post-move position, and before
            // driveSegments, which reads the path.
            recordPathPoint();
            driveSegments();
        } else if (!this.m_9236_().m_5776_()) {
            this.m_146870_();
        }
    }

    /**
     * Leaves the path empty, so the next recordPathPoint seeds a fresh straight trail.
     */
    public void resetPath() {
        pathPoints.clear();
    }

    private void recordPathPoint() {
        Vec3 pos = this.m_20182_();

        if (pathPoints.isEmpty()) {
            backFillPath(pos, this.m_146908_());
        } else if (pos.m_82554_(pathPoints.getLast()) >= MIN_POINT_SPACING) {
            pathPoints.addLast(pos);
        } else {
            pathPoints.removeLast();
            pathPoints.addLast(pos);
        }
        trimPath();
    }

    // Seeds a straight trail behind the head so segments have somewhere to sit
    private void backFillPath(Vec3 currentPos, float yaw) {
        pathPoints.clear();
        double yawRad = Math.toRadians(yaw);
        // (sin yaw, -cos yaw) points opposite to the horizontal forward direction used for
        // movement in m_8119_.
        double backX = Math.sin(yawRad);
        double backZ = -Math.cos(yawRad);
        int historyPoints = 50;
        double spacing = 0.25;
        // Writes 50 points 0.25 apart, farthest first, giving a 12.5-long trail. The trimPath call
        // after recordPathPoint shortens it to 12 or less.
        for (int i = historyPoints; i >= 1; i--) {
            pathPoints.addLast(new Vec3(
                    currentPos.f_82479_ + backX * i * spacing,
                    currentPos.f_82480_,
                    currentPos.f_82481_ + backZ * i * spacing
            ));
        }
        pathPoints.addLast(currentPos);
    }

    /**
     * Sums the whole polyline, then drops oldest points while the total exceeds 12. Whole segments
     * are removed, so the result can fall short of 12, and at least 2 points are always kept.
     */
    private void trimPath() {
        double totalLen = 0;
        Vec3 prev = null;
        for (Vec3 p : pathPoints) {
            if (prev != null) totalLen += p.m_82554_(prev);
            prev = p;
        }
        while (totalLen > MAX_PATH_LENGTH && pathPoints.size() > 2) {
            Vec3 removed = pathPoints.removeFirst();
            totalLen -= pathPoints.getFirst().m_82554_(removed);
        }
    }

    /**
     * Walks from the newest point toward older ones, subtracting segment lengths until the
     * remaining distance falls inside one segment, then interpolates within it. With newest
     * (0,0,0), the next (0,0,-1) and distBehind 0.25, the result is (0,0,-0.25). Zero-length
     * segments are skipped, and a distance past the end returns the oldest point.
     */
    public Vec3 getPathPoint(double distBehind) {
        if (pathPoints.isEmpty()) return this.m_20182_();

        double remaining = distBehind;
        Iterator<Vec3> it = pathPoints.descendingIterator();
        Vec3 curr = it.next();

        while (it.hasNext()) {
            Vec3 prev = it.next();
            double segLen = curr.m_82554_(prev);
            if (segLen > 1.0E-6D) {
                if (remaining <= segLen) {
                    double t = remaining / segLen;
                    return curr.m_82549_(prev.m_82546_(curr).m_82490_(t));
                }
                remaining -= segLen;
            }
            curr = prev;
        }
        return curr;
    }

    public Vec3 getPathDirection(double distBehind) {
        // Takes the chord between samples 0.35 ahead and 0.35 behind so the direction is smoothed
        // over corners. The ahead distance is floored at 0, and a degenerate chord falls back to
        // +Z.
        Vec3 ahead = getPathPoint(Math.max(0.0, distBehind - 0.35));
        Vec3 behind = getPathPoint(distBehind + 0.35);
        Vec3 dir = ahead.m_82546_(behind);
        return dir.m_82556_() > 1.0E-8 ? dir.m_82541_() : new Vec3(0, 0, 1);
    }

    // Same walk as getPathPoint, but starting from the interpolated render position instead of the newest point
    public Vec3 getRenderPathPoint(double renderX, double renderY, double renderZ, double distBehind) {
        double remaining = distBehind;
        Vec3 curr = new Vec3(renderX, renderY, renderZ);

        Iterator<Vec3> it = pathPoints.descendingIterator();
        // Drops the newest stored point; the render position takes its place as the start of the
        // walk.
        if (it.hasNext()) it.next();

        while (it.hasNext()) {
            Vec3 prev = it.next();
            double segLen = curr.m_82554_(prev);
            if (segLen > 1.0E-6D) {
                if (remaining <= segLen) {
                    double t = remaining / segLen;
                    return curr.m_82549_(prev.m_82546_(curr).m_82490_(t));
                }
                remaining -= segLen;
            }
            curr = prev;
        }
        return curr;
    }

    public Vec3 getRenderPathDirection(double renderX, double renderY, double renderZ, double distBehind) {
        Vec3 ahead = getRenderPathPoint(renderX, renderY, renderZ, Math.max(0.0, distBehind - 0.35));
        Vec3 behind = getRenderPathPoint(renderX, renderY, renderZ, distBehind + 0.35);
        Vec3 dir = ahead.m_82546_(behind);
        return dir.m_82556_() > 1.0E-8 ? dir.m_82541_() : new Vec3(0, 0, 1);
    }

    private Entity lookupSegment(int i) {
        // Client-side lookups use the synced int ids, and server-side lookups use the ServerLevel
        // UUID lookup. An index past the end returns null, which ends driveSegments.
        if (this.m_9236_().m_5776_()) {
            CompoundTag tag = f_19804_.m_135370_(SEGMENT_IDS);
            int[] ids = tag.m_128465_("ids");
            if (i < ids.length) return this.m_9236_().m_6815_(ids[i]);
        } else {
            if (i < segmentUUIDs.size() && this.m_9236_() instanceof ServerLevel sl)
                return sl.m_8791_(segmentUUIDs.get(i));
        }
        return null;
    }

    private void driveSegments() {
        // Handles at most 64 segments. It stops at the first index that cannot be found, while
        // segments for which m_6084_ is false are skipped without stopping the loop.
        for (int i = 0; i < 64; i++) {
            Entity segment = lookupSegment(i);
            if (segment == null) break;

            if (segment instanceof WormSegmentEntity) {
                WormSegmentEntity seg = (WormSegmentEntity) segment;
                if (!seg.m_6084_()) continue;
                double dist = (i + 1) * SEGMENT_GAP + HEAD_TO_BODY_OFFSET;
                Vec3 pos = getPathPoint(dist);
                double px = seg.m_20185_(), py = seg.m_20186_(), pz = seg.m_20189_();

                // Moves by the delta to the path point with MoverType.SELF, then sets
                // f_19854_–f_19856_, f_19790_–f_19792_ and renderPrevX–Z all to the position from
                // before the move.
                seg.m_6478_(MoverType.SELF, new Vec3(pos.f_82479_ - px, pos.f_82480_ - py, pos.f_82481_ - pz));

                seg.f_19854_ = px;
                seg.f_19855_ = py;
                seg.f_19856_ = pz;
                seg.f_19790_ = px;
                seg.f_19791_ = py;
                seg.f_19792_ = pz;
                seg.renderPrevX = px;
                seg.renderPrevY = py;
                seg.renderPrevZ = pz;

                Vec3 dir = getPathDirection(dist);
                double horizontalDist = Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_);

                float yaw;
                // The chord is a unit vector, so a horizontal part of 0.08 or less means
                // near-vertical travel; atan2 would give an unstable yaw there, so the head's yaw
                // is used instead.
                if (horizontalDist > 0.08) {
                    yaw = (float) Math.toDegrees(Math.atan2(-dir.f_82479_, dir.f_82481_));
                } else {
                    yaw = this.m_146908_();
                }

                // Flooring the horizontal part at 0.0001 keeps the pitch defined and near ±90 for
                // purely vertical travel.
                float pitch = (float) Math.toDegrees(-Math.atan2(dir.f_82480_, Math.max(horizontalDist, 0.0001)));

                seg.m_146922_(yaw);
                seg.m_146926_(pitch);
                // Set on every pass so that the segment's client-side m_6453_ override knows a
                // live head is moving it.
                seg.setDrivingHead(this);
            }
        }
    }

    @Override
    protected void m_20351_(Entity passenger) {
        // Calls m_6842_(false) on a Player passenger before the superclass handles it. On the
        // server the head is then discarded, which also takes its segments through m_142687_.
        if (passenger instanceof Player p) p.m_6842_(false);
        super.m_20351_(passenger);
        if (!this.m_9236_().m_5776_()) this.m_146870_();
    }

    @Override
    public void m_142687_(RemovalReason reason) {
        // Segments are removed before super.m_142687_, while segmentUUIDs and the level are still
        // available.
        if (!this.m_9236_().m_5776_()) removeAllSegments();
        super.m_142687_(reason);
    }

    public void spawnSegments(int count) {
        if (this.m_9236_().m_5776_()) return;
        // Seeds the path first, so a head that has not yet ticked still has positions to place
        // segments at.
        if (pathPoints.isEmpty()) backFillPath(this.m_20182_(), this.m_146908_());

        int[] ids = new int[count];
        Entity prev = this;
        for (int i = 0; i < count; i++) {
            WormSegmentEntity seg = ModEntities.WORM_SEGMENT.get().m_20615_(this.m_9236_());
            if (seg == null) continue;
            Vec3 pos = getPathPoint((i + 1) * SEGMENT_GAP + HEAD_TO_BODY_OFFSET);
            seg.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            // Each segment's leader is the entity spawned just before it, and the head for segment
            // 0, which forms the chain that damage forwarding walks.
            seg.setLeader(prev.m_20148_());
            seg.setSegmentIndex(i);
            this.m_9236_().m_7967_(seg);
            segmentUUIDs.add(seg.m_20148_());
            ids[i] = seg.m_19879_();
            prev = seg;
        }
        CompoundTag tag = new CompoundTag();
        tag.m_128385_("ids", ids);
        // The whole id array is published once, after every segment has been added to the level
        // and has its id.
        f_19804_.m_135381_(SEGMENT_IDS, tag);
    }

    private void removeAllSegments() {
        for (UUID uuid : segmentUUIDs) {
            // Only entities inside this head's box grown by 64 are searched. Any segment farther
            // out is left to its own m_8119_, which discards it once its leader is gone.
            for (Entity e : this.m_9236_().m_45933_(this, this.m_20191_().m_82400_(64))) {
                if (e.m_20148_().equals(uuid)) e.m_146870_();
            }
        }
        segmentUUIDs.clear();
    }

    @Override
    public double m_6048_() { return 0.5; }

    @Override
    public LivingEntity m_6688_() {
        return this.m_146895_() instanceof LivingEntity le ? le : null;
    }

    @Override
    protected boolean m_7310_(Entity entity) { return this.m_20197_().isEmpty(); }

    @Override
    public boolean m_6087_() { return true; }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Damage goes to the rider on the server only, and false is always returned.
        if (!this.m_9236_().m_5776_()) {
            Entity rider = this.m_146895_();
            if (rider != null) rider.m_6469_(source, amount);
        }
        return false;
    }

    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_5829_() { return false; }
    public boolean canRiderInteract() { return false; }

    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}

    @Override public void writeSpawnData(FriendlyByteBuf buf) {}
    @Override public void readSpawnData(FriendlyByteBuf buf) {}

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // GeckoLib controller with a 6-tick transition that loops the idle animation while
        // isIdling holds and stops otherwise.
        controllers.add(new AnimationController<>(this, "worm_idle", 6, state -> {
            if (isIdling()) {
                state.setAndContinue(IDLE_ANIM);
                return PlayState.CONTINUE;
            }
            return PlayState.STOP;
        }));
    }

    public boolean isIdling() {
        Entity rider = this.m_146895_();
        if (rider instanceof Player p) {
            // When the rider's m_7578_ is true, idling means |f_20902_| under 0.05. Otherwise it
            // means squared velocity under 0.01, which is a speed below 0.1. Without a Player
            // rider this is always false.
            if (p.m_7578_()) return Math.abs(p.f_20902_) < 0.05;
            return this.m_20184_().m_82556_() < 0.01;
        }
        return false;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
