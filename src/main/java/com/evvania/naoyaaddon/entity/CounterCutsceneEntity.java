/*
 * Runs a timed scene between a victim and an attacker player, driven by a synced counter that
 * every update increments. When f_46443_ is false it attaches each player to a tagged armor stand
 * at tick 1, spawns short-lived effect stands at four set ticks and circles particles through
 * ticks 493 to 679. From tick 680 it applies the crash outcome to the victim, releases both
 * players, sweeps its stands and discards itself. Scene yaw and both ids reach clients in the
 * spawn data, and the static helpers answer whether a player is in the scene or its impact window.
 * The removal hook repeats the release and stand cleanup however the scene ends.
 */
package com.evvania.naoyaaddon.entity;

import com.evvania.naoyaaddon.NaoyaAddon;
import com.evvania.naoyaaddon.network.PlayCrashPacket;
import com.evvania.naoyaaddon.network.SyncBruisePacket;
import com.evvania.naoyaaddon.network.SyncDashYawPacket;

import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class CounterCutsceneEntity extends Entity implements GeoEntity, IEntityAdditionalSpawnData {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    public static final RawAnimation ANIM_IMPO  = RawAnimation.begin().thenPlay("Impo- DONE");

    /**
     * Both sides add one to this counter each update, but only the branch where f_46443_ is false
     * acts on it; getAnimTick exposes it to isPlayerInImpactFrame.
     */
    private static final EntityDataAccessor<Integer> ANIM_TICK   = SynchedEntityData.m_135353_(CounterCutsceneEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Holds the facing the scene was set up with; each update turns this entity to this value plus
     * 180 degrees.
     */
    private static final EntityDataAccessor<Float>   SCENE_YAW   = SynchedEntityData.m_135353_(CounterCutsceneEntity.class, EntityDataSerializers.f_135029_);

    /**
     * Both ids stay null until set through these public fields, the saved tag or the spawn data; a
     * null id skips every step for that player.
     */
    public UUID victimId   = null; 
    public UUID attackerId = null;

    public CounterCutsceneEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    @Override
    protected void m_8097_() {
        // Both synced values start at zero, so a fresh scene is at tick 0 facing yaw 0 until
        // setSceneYaw is called.
        this.f_19804_.m_135372_(ANIM_TICK, 0);
        this.f_19804_.m_135372_(SCENE_YAW, 0.0f);
    }

    @Override
    public AABB m_6921_() {
        // Returns the inherited m_6921_ box grown by 200 in every direction.
        return super.m_6921_().m_82400_(200.0D);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Example: a scene yaw of 90 gives 270, written to m_146922_, m_5618_, m_5616_ and
        // f_19859_ alike so all four agree.
        float currentYaw = getSceneYaw() + 180.0f;
        this.m_146922_(currentYaw);
        this.m_5618_(currentYaw);
        this.m_5616_(currentYaw);
        this.f_19859_ = currentYaw;

        // The checks below use the value before this update's increment: the first update sees 0,
        // the next sees 1.
        int tick = this.f_19804_.m_135370_(ANIM_TICK);
        this.f_19804_.m_135381_(ANIM_TICK, tick + 1);

        if (!this.m_9236_().f_46443_) {
            // A null result means no matching player was found; the abort check and each later
            // step test for it.
            Player v = victimId != null ? this.m_9236_().m_46003_(victimId) : null;
            Player a = attackerId != null ? this.m_9236_().m_46003_(attackerId) : null;

            // From tick 3 through 679, losing either player ends the scene early through
            // m_146870_; ticks 0 to 2 tolerate a missing player, and from 680 the finish step
            // handles nulls itself.
            if (tick > 2 && tick < 680) {
                if (v == null || a == null) {
                    this.m_146870_(); 
                    return;
                }
            }

            // At tick 1 each present player gets a stand at their position, tagged
            // cutscene_anchor_ plus this entity's UUID so the finish sweep, the removal hook and
            // isPlayerInCutscene can find it, and is attached to it with m_7998_.
            if (tick == 1) {
                if (victimId != null) {
                    Player pv = this.m_9236_().m_46003_(victimId);
                    if (pv != null) {
                        ArmorStand vStand = new ArmorStand(this.m_9236_(), pv.m_20185_(), pv.m_20186_(), pv.m_20189_());
                        vStand.m_6842_(true);
                        vStand.m_20331_(true);
                        vStand.m_20242_(true);
                        vStand.m_19880_().add("cutscene_anchor_" + this.m_20148_().toString());
                        this.m_9236_().m_7967_(vStand);
                        pv.m_7998_(vStand, true);
                    }
                }
                if (attackerId != null) {
                    Player pa = this.m_9236_().m_46003_(attackerId);
                    if (pa != null) {
                        ArmorStand aStand = new ArmorStand(this.m_9236_(), pa.m_20185_(), pa.m_20186_(), pa.m_20189_());
                        aStand.m_6842_(true);
                        aStand.m_20331_(true);
                        aStand.m_20242_(true);
                        aStand.m_19880_().add("cutscene_anchor_" + this.m_20148_().toString());
                        this.m_9236_().m_7967_(aStand);
                        pa.m_7998_(aStand, true);
                    }
                }
            }

            // Four impact moments spaced 32, 32 and 31 ticks apart; each needs the victim present
            // but places its stand at this entity's position, not the victim's.
            if (tick == 376 || tick == 408 || tick == 440 || tick == 471) {
                Player target = victimId != null ? this.m_9236_().m_46003_(victimId) : null;
                if (this.m_9236_() instanceof ServerLevel sl && target != null) {
                    // The tag with the tick number lets the command and its delayed kill match
                    // only this moment's stand, while the shared vfx_ tag lets the finish step and
                    // removal hook sweep all of them.
                    String fxTag = "vfx_" + this.m_20148_().toString() + "_" + tick;
                    
                    ArmorStand fxStand = new ArmorStand(sl, this.m_20185_(), this.m_20186_(), this.m_20189_());
                    fxStand.m_6842_(true);
                    fxStand.m_20331_(true);
                    fxStand.m_20242_(true);
                    fxStand.m_19880_().add(fxTag);
                    fxStand.m_19880_().add("vfx_"+this.m_20148_().toString());
                    sl.m_7967_(fxStand);

                    // The selector names the stand by its unique tag with limit=1, so at most one
                    // stand carries the effect.
                    String fxCmd = "photon fx photon:rikadownslam_frozen entity @e[type=armor_stand,tag=" + fxTag + ",limit=1] 0 0.8 0 0 0 0 1 1 1 0 true true";
                    sl.m_7654_().m_129892_().m_230957_(this.m_20203_().m_81325_(4).m_81324_(), fxCmd);

                    // The queued kill captures only the level, this source and the tag, not this
                    // entity, and runs 45 ticks later.
                    CommandSourceStack cs = sl.m_7654_().m_129893_().m_81325_(4).m_81324_();
                    NaoyaAddon.queueServerWork(45, () -> {
                        String killCmd = "kill @e[type=armor_stand,tag=" + fxTag + "]";
                        sl.m_7654_().m_129892_().m_230957_(cs, killCmd);
                    });
                }
            }
            // The same window isPlayerInImpactFrame reports: four particle bursts 90 degrees apart
            // circle this entity at radius 3.5.
            if (tick >= 493 && tick < 680) {
                if (this.m_9236_() instanceof ServerLevel sl) {
                    double radius = 3.5D;
                    double speed = 0.4D;
                    // The ring turns 0.4 radians per tick; at tick 493 the first burst sits at
                    // 197.2 mod 2π ≈ 2.421 radians, the others at steps of π/2 from it.
                    double angle = (tick * speed) % (Math.PI * 2D);
                    for (int i = 0; i < 4; i++) {
                        double theta = angle + (i * Math.PI / 2.0D);
                        double px = this.m_20185_() + Math.cos(theta) * radius;
                        double pz = this.m_20189_() + Math.sin(theta) * radius;
                        double py = this.m_20186_() + 0.2D;
                        // Each burst sends 5 particles with spread 0.2, 0.1, 0.2 and speed 0.05,
                        // placed 0.2 above this entity's Y.
                        sl.m_8767_(ParticleTypes.f_123777_, px, py, pz, 5, 0.2D, 0.1D, 0.2D, 0.05D);
                    }
                }
            }

            // Any tick from 680 on triggers the finish step, which ends in m_146870_.
            if (tick >= 680) {
                if (victimId != null) {
                    Player pv = this.m_9236_().m_46003_(victimId);
                    if (pv != null) {
                        // The victim gets m_6469_ with 60 and the source from m_269264_, then
                        // m_8127_ and a move to this entity's position; the crash state below is
                        // set only if m_6084_ still holds afterwards.
                        pv.m_6469_(pv.m_269291_().m_269264_(), 60.0f);
                        pv.m_6842_(false);
                        pv.m_8127_();
                        pv.m_6021_(this.m_20185_(), this.m_20186_(), this.m_20189_());

                        if (pv.m_6084_()) {
                            // Crash state lives in the victim's persistent data: both crash flags
                            // on, a 200-tick countdown with its total, and knockedDownUntil as the
                            // level's m_46467_ plus 200, e.g. 12000 becomes 12200.
                            CompoundTag d = pv.getPersistentData();
                            d.m_128379_("projectionCrashing", true);
                            d.m_128379_("naoya_isStunnedCrashing", true);
                            int crashTicks = 200;
                            d.m_128405_("crashTicksRemaining", crashTicks);
                            d.m_128405_("crashTicksTotal", crashTicks);
                            d.m_128356_("knockedDownUntil", pv.m_9236_().m_46467_() + crashTicks);
                            
                            // After the same 200 ticks, a victim that still passes m_6084_ gets
                            // two 1200-tick effects with amplifiers 3 and 2, has both crash flags
                            // cleared, and a PlayCrashPacket with 0 goes to them and to players
                            // tracking them.
                            NaoyaAddon.queueServerWork(crashTicks, () -> {
                                if (pv.m_6084_()) {
                                    pv.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 1200, 3, false, false)); 
                                    pv.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 1200, 2, false, false)); 
                                    pv.getPersistentData().m_128379_("projectionCrashing", false);
                                    pv.getPersistentData().m_128379_("naoya_isStunnedCrashing", false);
                                    if (pv instanceof ServerPlayer spv) {
                                        NaoyaAddon.PACKET_HANDLER.send(
                                            PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> spv),
                                            new PlayCrashPacket(spv.m_19879_(), 0f)
                                        );
                                    }
                                }
                            });

                            d.m_128350_("crashYaw", pv.m_146908_());
                            d.m_128350_("crashPitch", pv.m_146909_());

                            if (pv instanceof ServerPlayer sv) {
                                // The effect is looked up by id in the Forge registry and skipped
                                // when absent; it lasts 20 * 70 = 1400 ticks.
                                MobEffect burnout = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("cursedfate","burnout"));
                                if (burnout != null) sv.m_7292_(new MobEffectInstance(burnout, 20 * 70, 0, false, false));
                                // The bruise packet carries 20 * 120 = 2400; the dash-yaw packet,
                                // with all NaN values, goes only to the victim, while the crash
                                // packet with -1 goes to the victim and their trackers.
                                NaoyaAddon.PACKET_HANDLER.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sv), new SyncBruisePacket(sv.m_19879_(), 20 * 120));
                                NaoyaAddon.PACKET_HANDLER.sendTo(new SyncDashYawPacket(sv.m_19879_(), Float.NaN, Float.NaN, Float.NaN), sv.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
                                NaoyaAddon.PACKET_HANDLER.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sv), new PlayCrashPacket(sv.m_19879_(), -1f));
                            }
                        }
                    }
                }
                if (attackerId != null) {
                    Player pa = this.m_9236_().m_46003_(attackerId);
                    if (pa != null) {
                        // The attacker is only released and moved to this entity's position; no
                        // outcome is applied to them.
                        pa.m_6842_(false); pa.m_8127_(); pa.m_6021_(this.m_20185_(), this.m_20186_(), this.m_20189_());
                    }
                }
                
                if (this.m_9236_() instanceof ServerLevel sl2) {
                    String uuidStr = this.m_20148_().toString();
                    
                    // Clean up anchors
                    List<ArmorStand> anchors = sl2.m_6443_(ArmorStand.class, this.m_20191_().m_82400_(300.0D), e -> e.m_19880_().contains("cutscene_anchor_" + uuidStr));
                    for (ArmorStand as : anchors) as.m_146870_();
                    
                    // VFX stands are cleaned up after a delay
                    NaoyaAddon.queueServerWork(40, () -> {
                        List<ArmorStand> vfxAll = sl2.m_6443_(ArmorStand.class, this.m_20191_().m_82400_(300.0D), e -> e.m_19880_().contains("vfx_" + uuidStr));
                        for (ArmorStand vs : vfxAll) {
                            vs.m_6021_(0, -500, 0);
                            vs.m_146870_();
                        }
                    });
                }
                this.m_146870_();
            }
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Every animation query sets the one clip ANIM_IMPO and continues, so it plays from spawn
        // with no branching; the transition length is 0.
        controllers.add(new AnimationController<>(this, "controller", 0, state -> {
            state.setAndContinue(ANIM_IMPO);
            return PlayState.CONTINUE;
        }));
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return this.cache; }
    
    public int getAnimTick() { return this.f_19804_.m_135370_(ANIM_TICK); }
    public float getSceneYaw() { return this.f_19804_.m_135370_(SCENE_YAW); }
    /**
     * Set this before the entity is spawned so writeSpawnData sends the intended yaw with the
     * spawn data.
     */
    public void setSceneYaw(float y) { this.f_19804_.m_135381_(SCENE_YAW, y); }

    /**
     * Only keys that are present are read, so a tag without an id leaves that field null.
     */
    @Override protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("victimId")) victimId = tag.m_128342_("victimId");
        if (tag.m_128441_("attackerId")) attackerId = tag.m_128342_("attackerId");
    }
    /**
     * A null id is written as a missing key, matching the presence checks in m_7378_.
     */
    @Override protected void m_7380_(CompoundTag tag) {
        if (victimId != null) tag.m_128362_("victimId", victimId);
        if (attackerId != null) tag.m_128362_("attackerId", attackerId);
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // The cleanup ignores the removal reason, so a scene ended early by a missing player still
        // releases whoever remains.
        if (!this.m_9236_().f_46443_) {
            String uuidStr = this.m_20148_().toString();
            
            // Searches only 50 blocks around this entity and matches both the anchor tag and the
            // shared vfx_ tag; stands farther out are not reached here.
            List<ArmorStand> anchors = this.m_9236_().m_45976_(ArmorStand.class, this.m_20191_().m_82400_(50.0D));
            for (ArmorStand as : anchors) {
                if (as.m_19880_().contains("cutscene_anchor_" + uuidStr) || as.m_19880_().contains("vfx_" + uuidStr)) {
                    as.m_6021_(0, -500, 0);
                    as.m_146870_();
                }
            }

            if (victimId != null) {
                Player v = this.m_9236_().m_46003_(victimId);
                if (v != null) {
                    v.m_8127_();
                    v.m_6021_(this.m_20185_(), this.m_20186_(), this.m_20189_());
                    v.getPersistentData().m_128359_("active_animation", "");
                    v.m_6842_(false);
                }
            }
            if (attackerId != null) {
                Player a = this.m_9236_().m_46003_(attackerId);
                if (a != null) { a.m_8127_(); a.m_6021_(this.m_20185_(), this.m_20186_(), this.m_20189_()); a.getPersistentData().m_128359_("active_animation", ""); a.m_6842_(false); }
            }
        }
        super.m_142687_(reason);
    }

    @Override
    public void writeSpawnData(FriendlyByteBuf buffer) {
        // Order is yaw, then a presence flag and UUID for the victim, then the same for the
        // attacker; readSpawnData reads in exactly this order.
        buffer.writeFloat(this.f_19804_.m_135370_(SCENE_YAW));
        buffer.writeBoolean(victimId != null);
        if (victimId != null) buffer.m_130077_(victimId);
        buffer.writeBoolean(attackerId != null);
        if (attackerId != null) buffer.m_130077_(attackerId);
    }

    @Override
    public void readSpawnData(FriendlyByteBuf buffer) {
        this.f_19804_.m_135381_(SCENE_YAW, buffer.readFloat());
        if (buffer.readBoolean()) victimId = buffer.m_130259_();
        if (buffer.readBoolean()) attackerId = buffer.m_130259_();
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    public static boolean isPlayerInImpactFrame(Player p){
        // Returns false whenever f_46443_ is false, and otherwise only the first nearby scene
        // naming p as victim decides the answer.
        if (!p.m_9236_().f_46443_) return false;
        for (CounterCutsceneEntity e : p.m_9236_().m_45976_(CounterCutsceneEntity.class, p.m_20191_().m_82400_(100.0D))) {
            if (p.m_20148_().equals(e.victimId)) {
                int tick = e.getAnimTick();
                return tick >= 493 && tick < 680;
            }
        }
        return false;
    }

    public static boolean isPlayerInCutscene(Player p) {
        if (p == null) return false;
        // A player whose m_20202_ is a stand tagged cutscene_anchor_ counts on either side; the
        // 150-block search for scenes naming them as victim or attacker runs only when f_46443_ is
        // set.
        if (p.m_20202_() instanceof ArmorStand vAs) {
            for (String t : vAs.m_19880_()) if (t.startsWith("cutscene_anchor_")) return true;
        }
        if (p.m_9236_().f_46443_) {
            for (CounterCutsceneEntity e : p.m_9236_().m_45976_(CounterCutsceneEntity.class, p.m_20191_().m_82400_(150.0D))) {
                if (p.m_20148_().equals(e.victimId) || p.m_20148_().equals(e.attackerId)) return true;
            }
        }
        return false;
    }
}
