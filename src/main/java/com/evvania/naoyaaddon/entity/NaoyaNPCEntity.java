/*
 * Defines a GeckoLib-animated pathfinding NPC whose behaviour runs when the level reports m_5776_
 * or f_46443_ as false, while its animations are chosen from synched data. m_8097_ registers three
 * synched values: ANIMATION can override the movement controller, and TEXTURE is also saved and
 * loaded under the "Texture" key. m_8099_ registers goals that pick targets by registry namespace
 * and path, by a player's Technique capability value, and by whether a player looks straight at
 * the entity. The custom melee goal yields whenever the persistent "npcState" tag marks combat.
 * Each m_8119_ hands control to NaoyaNPCCombatProcedure, and m_8107_ runs a queued chat countdown
 * and an idle timer.
 */
package com.evvania.naoyaaddon.entity;

import com.evvania.naoyaaddon.init.ModItems;
import com.evvania.naoyaaddon.procedures.NaoyaNPCCombatProcedure;

import cursedfate.network.CursedfateModVariables;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;
import net.minecraftforge.registries.ForgeRegistries;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Combines PathfinderMob behaviour with GeoEntity, so GeckoLib queries getAnimatableInstanceCache
 * and registerControllers on each instance.
 */
public class NaoyaNPCEntity extends PathfinderMob implements GeoEntity {

    /**
     * Created from this, so each entity keeps its own animation state.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public static final EntityDataAccessor<Boolean> SHOOT = 
            SynchedEntityData.m_135353_(NaoyaNPCEntity.class, EntityDataSerializers.f_135035_);
            
    /**
     * Written by setAnimation. The default "undefined" and the value "empty" both mean no
     * override, so the movement controller falls back to Idle, Walk or Run.
     */
    public static final EntityDataAccessor<String> ANIMATION = 
            SynchedEntityData.m_135353_(NaoyaNPCEntity.class, EntityDataSerializers.f_135030_);

    /**
     * Defaults to "naoyanpc" in m_8097_ and is persisted by m_7380_ and m_7378_.
     */
    public static final EntityDataAccessor<String> TEXTURE = 
            SynchedEntityData.m_135353_(NaoyaNPCEntity.class, EntityDataSerializers.f_135030_);
    
    public String animationprocedure = "empty";
    public boolean flowVfxAppliedMemory = false;
    /**
     * Counts m_8107_ calls made without a target and resets to 0 once fix_hair fires or a target
     * appears.
     */
    public int idleTimer = 0;

    /**
     * The message is sent only when a positive delay counts down to 0. A pendingChat set while
     * chatDelay is already 0 is never sent.
     */
    public int chatDelay = 0;
    public String pendingChat = null;

    /**
     * The packet's contents are not read. The entity is built from the registered NAOYA_NPC type,
     * matching the Forge spawning packet returned by m_5654_.
     */
    public NaoyaNPCEntity(PlayMessages.SpawnEntity packet, Level world) {
        this(ModEntities.NAOYA_NPC.get(), world);
    }

    public NaoyaNPCEntity(EntityType<NaoyaNPCEntity> type, Level world) {
        super(type, world);
        f_21364_ = 50;
        m_21557_(false);
        m_274367_(1.5f);
        // Sets the display name to "Naoya Zenin" in blue, the same text and colour used as the
        // chat prefix in m_8107_.
        m_6593_(Component.m_237113_("Naoya Zenin").m_130940_(ChatFormatting.BLUE));
        m_20340_(true);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar data) {
        // The predicate checks cases in order: m_21224_ forces Idle, then a synched override plays
        // once, then movement chooses Run or Walk, otherwise Idle loops. The 5 is the transition
        // time in ticks.
        data.add(new AnimationController<>(this, "movement", 5, event -> {
            if (this.m_21224_()) return event.setAndContinue(RawAnimation.begin().thenPlay("Idle"));
            // Any other string plays as a raw animation name, so an unknown name reaches GeckoLib
            // as is.
            if (!getSyncedAnimation().equals("undefined") && !getSyncedAnimation().equals("empty"))
                return event.setAndContinue(RawAnimation.begin().thenPlay(getSyncedAnimation()));
            if (event.isMoving()) {
                // Movement loops Run if any one of the three checks holds. For example, m_20142_
                // alone is enough, even when m_5912_ is false.
                if (this.m_5912_() || this.m_20142_() || this.m_21023_(MobEffects.f_19596_)) return event.setAndContinue(RawAnimation.begin().thenLoop("Run"));
                return event.setAndContinue(RawAnimation.begin().thenLoop("Walk"));
            }
            return event.setAndContinue(RawAnimation.begin().thenLoop("Idle"));
        }));

        // Both controllers' predicates return STOP, so they play only when triggerAnim names them:
        // fix_hair from m_8107_ and attack from the melee goal.
        data.add(new AnimationController<>(this, "idle_actions", 2, event -> PlayState.STOP)
                .triggerableAnim("fix_hair", RawAnimation.begin().thenPlay("animation.naoya.fix_hair")));
                
        data.add(new AnimationController<>(this, "attack_controller", 0, event -> PlayState.STOP)
                .triggerableAnim("attack", RawAnimation.begin().thenPlay("animation.naoya.basic_attack")));
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Every key read by getSyncedAnimation and getTexture needs a default here, before any
        // read happens.
        this.f_19804_.m_135372_(SHOOT, false);
        this.f_19804_.m_135372_(ANIMATION, "undefined");
        this.f_19804_.m_135372_(TEXTURE, "naoyanpc");
    }

    public void setTexture(String texture) { this.f_19804_.m_135381_(TEXTURE, texture); }
    public String getTexture() { return this.f_19804_.m_135370_(TEXTURE); }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public boolean m_6779_(LivingEntity entity) {
        // Answers false for any NaobitoNPCEntity and otherwise defers to the superclass.
        if (entity instanceof NaobitoNPCEntity) return false;
        return super.m_6779_(entity);
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        
        // A MeleeAttackGoal subclass with its own spacing and cooldown. The attack is driven
        // entirely from m_8037_ rather than the superclass attack timing.
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.2D, true) {
            private int attackCooldown = 0;

            @Override
            protected double m_6639_(LivingEntity target) {
                // Worked example: if m_20205_ gives 0.6 for both the goal's mob and the target,
                // reach is 1.2 and maxRadius is 2.4. The result is 5.76 + 0.6 = 6.36, compared
                // against the squared distance distSq.
                float reach = this.f_25540_.m_20205_() * 2.0F;
                double extraReach = 1.2D;
                double maxRadius = reach + extraReach;
                return (maxRadius * maxRadius) + target.m_20205_();
            }

            @Override
            public void m_8056_() {
                super.m_8056_();
                // m_21561_ is set true here and false in m_8041_, while m_8037_ toggles it between
                // chasing and striking.
                NaoyaNPCEntity.this.m_21561_(true);
            }

            @Override
            public void m_8041_() {
                super.m_8041_();
                NaoyaNPCEntity.this.m_21561_(false);
                attackCooldown = 0;
            }

            @Override
            public void m_8037_() {
                // While npcState marks combat, navigation is stopped and the superclass tick is
                // skipped, leaving movement to the combat procedure.
                if (NaoyaNPCEntity.this.isInCombatState()) {
                    NaoyaNPCEntity.this.m_21573_().m_26573_();
                    return;
                }

                super.m_8037_();
                LivingEntity target = NaoyaNPCEntity.this.m_5448_();
                // A missing or no longer m_6084_ target ends this tick before any distance check.
                if (target == null || !target.m_6084_()) {
                    NaoyaNPCEntity.this.m_21561_(false);
                    return;
                }

                NaoyaNPCEntity.this.m_21563_().m_24960_(target, 30.0F, 30.0F);
                double distSq = NaoyaNPCEntity.this.m_20280_(target);
                
                // Within range, the entity stops moving and strikes. Outside range, it paths
                // toward the target at 1.2.
                if (distSq <= this.m_6639_(target)) {
                    NaoyaNPCEntity.this.m_21573_().m_26573_();
                    NaoyaNPCEntity.this.m_21561_(false);

                    // The cooldown counts down only on in-range ticks. After a strike it is set to
                    // 15, ticks 2 to 16 count it to 0, and tick 17 strikes again, so strikes come
                    // every 16 in-range ticks.
                    if (this.attackCooldown <= 0) {
                        this.attackCooldown = 15; 
                        this.f_25540_.m_6674_(InteractionHand.MAIN_HAND); 
                        
                        if (this.f_25540_ instanceof NaoyaNPCEntity naoya) {
                            // Same test as isInCombatState negated, so the attack animation plays
                            // only in the idle state.
                            String npcState = naoya.getPersistentData().m_128461_("npcState");
                            if (npcState.isEmpty() || npcState.equals("idle")) {
                                naoya.triggerAnim("attack_controller", "attack");
                            }
                        }
                        
                        // m_7327_ is called on every strike, even when the animation was not
                        // triggered.
                        this.f_25540_.m_7327_(target);
                    } else {
                        this.attackCooldown--;
                    }
                } else {
                    this.f_25540_.m_21573_().m_5624_(target, 1.2D);
                    NaoyaNPCEntity.this.m_21561_(true);
                }
            }
        }); 
        
        // Lower priority numbers win in a goal selector, so the Technique-based player goal at 1
        // outranks this one, the registry goal and the stare goal.
        this.f_21346_.m_25352_(2, new HurtByTargetGoal(this));

        // Matches only entities registered under the "cursedfate" namespace whose path contains
        // "curse", "itadori" or "yuji", case-sensitively. Unregistered types give a null key and
        // never match.
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<LivingEntity>(this, LivingEntity.class, 10, true, false, (entity) -> {
            ResourceLocation type = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
            if (type != null && type.m_135827_().equals("cursedfate")) {
                String path = type.m_135815_();
                return path.contains("curse") || path.contains("itadori") || path.contains("yuji");
            }
            return false;
        }));

        // Targets players who look straight at Naoya
        this.f_21346_.m_25352_(3, new NaoyaStareGoal(this));
        
        // Targets nearby players whose technique is a heavenly restriction
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, 1, true, false, (entity) -> {
            // Players 8 or more away are rejected before the capability is read.
            if (entity instanceof Player player) {
                boolean isWithinRange = this.m_20270_(player) < 8.0D;
                if (!isWithinRange) return false;

                // A player without the capability yields "", which the next check rejects.
                String technique = player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                        .map(variables -> variables.Technique)
                        .orElse("");

                if (technique == null || technique.isEmpty()) return false;

                String techString = technique.toLowerCase();
                // Worked example: a Technique of "Heavenly Restriction" lowercases to "heavenly
                // restriction" and matches, whatever its original capitalisation.
                boolean isNonCv = techString.contains("heavenly") 
                                || techString.contains("gifted") 
                                || techString.contains("restriction");

                return isNonCv;
            }
            return false;
        }));

        // These two sit at the lowest priorities, so they run only when attacking or fleeing
        // leaves the entity free.
        this.f_21345_.m_25352_(4, new LookAtPlayerGoal(this, Player.class, 16.0F));
        this.f_21345_.m_25352_(5, new RandomStrollGoal(this, 0.8D));

        // Flees from "cursedfate" entities whose path contains "gojo" or "sukuna". It watches
        // within 30 and moves at 1.2 or 1.5 speed modifiers. At priority 2 it sits below the melee
        // goal at 1.
        this.f_21345_.m_25352_(2, new AvoidEntityGoal<>(this, LivingEntity.class, (entity) -> {
            ResourceLocation type = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
            if (type != null && type.m_135827_().equals("cursedfate")) {
                String path = type.m_135815_();
                return path.contains("gojo") || path.contains("sukuna");
            }
            return false;
        }, 30.0F, 1.2D, 1.5D, (k) -> true));

        this.f_21345_.m_25352_(6, new FloatGoal(this));
    }

    /**
     * A player-targeting goal whose null predicate is replaced by the gaze test, so only players
     * looking at the entity are chosen.
     */
    static class NaoyaStareGoal extends NearestAttackableTargetGoal<Player> {
        private final NaoyaNPCEntity naoya;

        public NaoyaStareGoal(NaoyaNPCEntity naoya) {
            // The null predicate passed here is discarded, because f_26051_ is reassigned right
            // below using m_7623_ as its range.
            super(naoya, Player.class, 10, true, false, null);
            this.naoya = naoya;
            // Logic for Staring
            this.f_26051_ = TargetingConditions.m_148352_()
                    .m_26883_(this.m_7623_())
                    .m_26888_((entity) -> {
                        if (entity instanceof Player player) {
                            if (this.naoya.m_5448_() == player) return true; // Always target if already attacking

                            // Both vectors are normalised, so their dot product is the cosine of
                            // the angle between the player's look and the line to the entity.
                            Vec3 playerLook = player.m_20252_(1.0F).m_82541_();
                            Vec3 directionToNaoya = new Vec3(
                                    this.naoya.m_20185_() - player.m_20185_(),
                                    this.naoya.m_20188_() - player.m_20188_(),
                                    this.naoya.m_20189_() - player.m_20189_()
                            );
                            double distance = directionToNaoya.m_82553_();
                            // The length is taken before normalising, because the threshold needs
                            // it. At distance 5 the threshold is 1 − 0.025/5 = 0.995, and at
                            // distance 1 it is 0.975.
                            directionToNaoya = directionToNaoya.m_82541_();
                            
                            // Tolerance shrinks with distance
                            double threshold = 1.0D - (0.025D / distance);
                            
                            // Check if player's gaze is within the cone and they can see Naoya
                            return playerLook.m_82526_(directionToNaoya) > threshold && player.m_142582_(this.naoya);
                        }
                        return false;
                    });
        }
    }

    @Override
    public MobType m_6336_() {
        return MobType.f_21640_;
    }

    @Override
    public SoundEvent m_7975_(DamageSource source) {
        // Reuses the vanilla player hurt sound looked up by id. m_5592_ does the same for death.
        return ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.player.hurt"));
    }

    @Override
    public SoundEvent m_5592_() {
        return ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.player.death"));
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Three damage types return false before super, so those sources never reach the
        // superclass handling.
        if (source.m_276093_(DamageTypes.f_268671_)) return false;
        if (source.m_276093_(DamageTypes.f_268585_)) return false;
        if (source.m_276093_(DamageTypes.f_268722_)) return false;
        return super.m_6469_(source, amount);
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
        super.m_7472_(source, looting, recentlyHit);
        // Two fabric items drop on every call, after the superclass drops.
        this.m_19983_(new ItemStack(ModItems.ARROGANT_SORCERER_FABRIC.get(), 2));

        Item amethystBottle = ForgeRegistries.ITEMS.getValue(new ResourceLocation("cursedfate", "cursed_amethyst_bottle"));
        // The cursedfate bottle drops only when the lookup gives an item that is neither null nor
        // Items.f_41852_.
        if (amethystBottle != null && amethystBottle != Items.f_41852_) {
            this.m_19983_(new ItemStack(amethystBottle, 1));
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("Texture", this.getTexture());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // An absent key leaves the current texture, which is the "naoyanpc" default for a fresh
        // entity.
        if (tag.m_128441_("Texture")) this.setTexture(tag.m_128461_("Texture"));
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Chat and idle logic run only when f_46443_ is false, so each message is sent once rather
        // than once per side.
        if (!this.m_9236_().f_46443_) {
            if (this.chatDelay > 0) {
                this.chatDelay--;
                if (this.chatDelay == 0 && this.pendingChat != null) {
                    int chatRange = 60;
                    // Worked example: players in the bounding box grown by 60 on every side
                    // receive one message, "<Naoya Zenin> " in blue followed by the text in white.
                    AABB range = this.m_20191_().m_82400_(chatRange);
                    List<Player> nearbyPlayers = this.m_9236_().m_45976_(Player.class, range);
                    MutableComponent finalMsg = Component.m_237113_("<Naoya Zenin> ")
                                                        .m_130940_(ChatFormatting.BLUE)
                                                        .m_7220_(Component.m_237113_(this.pendingChat).m_130940_(ChatFormatting.WHITE));
                    for (Player player : nearbyPlayers) {
                        player.m_5661_(finalMsg, false);
                    }
                    // Cleared after sending, so a message is delivered at most once per countdown.
                    this.pendingChat = null;
                }
            }

            if (this.m_5448_() == null) {
                this.idleTimer++;
                // Worked example: after 1400 target-free calls, fix_hair waits until m_26571_ is
                // true, and the timer keeps rising meanwhile.
                if (this.idleTimer >= 1400 && this.m_21573_().m_26571_()) {
                    this.triggerAnim("idle_actions", "fix_hair");
                    this.idleTimer = 0;
                }
            } else {
                this.idleTimer = 0;
            }
        }
    }

    @Override
    public void m_6075_() {
        super.m_6075_();
        this.m_6210_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The combat procedure gets the level, the entity's position and the entity itself, and
        // runs only when m_5776_ is false.
        if (!this.m_9236_().m_5776_()) {
            NaoyaNPCCombatProcedure.execute(this.m_9236_(), this.m_20185_(), this.m_20186_(), this.m_20189_(), this);
        }
    }

    /**
     * A missing "npcState" reads as empty. Both empty and "idle" count as out of combat, and any
     * other value counts as combat.
     */
    public boolean isInCombatState() {
        String npcState = this.getPersistentData().m_128461_("npcState");
        return !npcState.isEmpty() && !npcState.equals("idle");
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // A factor of 1.0 keeps the superclass dimensions unchanged. Any other factor rescales
        // every pose.
        return super.m_6972_(pose).m_20388_(1.0f);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Starts from Mob.m_21552_ and overrides six attributes with fixed values.
        return Mob.m_21552_()
            .m_22268_(Attributes.f_22279_, 0.35D)
            .m_22268_(Attributes.f_22276_, 400)
            .m_22268_(Attributes.f_22284_, 10)
            .m_22268_(Attributes.f_22281_, 1.0D)
            .m_22268_(Attributes.f_22277_, 64)
            .m_22268_(Attributes.f_22278_, 0.8);
    }

    /**
     * The value read here is the one the movement controller compares with "undefined" and
     * "empty".
     */
    public String getSyncedAnimation() { return this.f_19804_.m_135370_(ANIMATION); }
    public void setAnimation(String name) { this.f_19804_.m_135381_(ANIMATION, name); }
}
