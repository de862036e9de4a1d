/*
 * Defines a GeckoLib-animated melee mob. Two synced strings, one for an animation override and one
 * for the texture, reach clients, and the movement controller reads the animation string each
 * frame. A custom melee goal chases and swings at targets, but gives way to
 * NaobitoNPCCombatProcedure whenever the persistent "npcState" string is set and not "idle".
 * During long untargeted periods a small state machine runs "none", then "transition", then
 * "drinking"; damage or a target resets it through stopDrinking. A public pendingChat/chatDelay
 * pair lets other code queue one delayed chat line.
 */
package com.evvania.naoyaaddon.entity;

import com.evvania.naoyaaddon.init.ModItems;
import com.evvania.naoyaaddon.procedures.NaobitoNPCCombatProcedure;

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
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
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

public class NaobitoNPCEntity extends PathfinderMob implements GeoEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    public static final EntityDataAccessor<Boolean> SHOOT = SynchedEntityData.m_135353_(NaobitoNPCEntity.class,
            EntityDataSerializers.f_135035_);
    public static final EntityDataAccessor<String> ANIMATION = SynchedEntityData.m_135353_(NaobitoNPCEntity.class,
            EntityDataSerializers.f_135030_);
    public static final EntityDataAccessor<String> TEXTURE = SynchedEntityData.m_135353_(NaobitoNPCEntity.class,
            EntityDataSerializers.f_135030_);
    /**
     * Public per-instance state. Of these, only idleTimer, drinkingState and drinkingStateTick are
     * written to NBT, and chat queued in pendingChat is lost on unload.
     */
    public String animationprocedure = "empty";
    public boolean flowVfxAppliedMemory = false;
    public int idleTimer = 0;
    public String drinkingState = "none";
    public int drinkingStateTick = 0;
    /**
     * A non-null value is sent once chatDelay reaches zero, then cleared; chatDelay is only
     * counted down while this is non-null.
     */
    public String pendingChat = null;
    public int chatDelay = 0;

    public NaobitoNPCEntity(PlayMessages.SpawnEntity packet, Level world) {
        this(ModEntities.NAOBITO_NPC.get(), world);
    }

    public NaobitoNPCEntity(EntityType<NaobitoNPCEntity> type, Level world) {
        super(type, world);
        this.f_21364_ = 50;
        this.m_21557_(false);
        this.m_274367_(1.5F);

        this.m_6593_(Component.m_237113_("Naobito Zenin").m_130940_(ChatFormatting.GRAY));
        this.m_20340_(true);
    }

    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Checks run in a fixed order: death, then the synced override, then movement, then the
        // looping "Idle" fallback; the 5 is the blend time in ticks.
        controllers.add(new AnimationController(this, "movement", 5, state -> {
            if (this.m_21224_()) {
                return state.setAndContinue(RawAnimation.begin().thenPlay("Idle"));
            }

            String synced = this.getSyncedAnimation();
            // "undefined" (the registered default) and "empty" both mean no override; any other
            // synced string is played as the animation id.
            if (!synced.equals("undefined") && !synced.equals("empty")) {
                return state.setAndContinue(RawAnimation.begin().thenPlay(synced));
            }

            if (synced.equals("animation.naobito.transition_drinking"))
                return state.setAndContinue(RawAnimation.begin().thenPlay("animation.naobito.transition_drinking"));
            if (synced.equals("animation.naobito.idle_drinking"))
                return state.setAndContinue(RawAnimation.begin().thenLoop("animation.naobito.idle_drinking"));

            if (state.isMoving()) {
                // "Walk" is chosen only when none of m_5912_, m_20142_ or the MobEffects.f_19596_
                // effect holds; any one of them switches to "Run".
                if (!this.m_5912_() && !this.m_20142_() && !this.m_21023_(MobEffects.f_19596_))
                    return state.setAndContinue(RawAnimation.begin().thenLoop("Walk"));
                else
                    return state.setAndContinue(RawAnimation.begin().thenLoop("Run"));
            }
            return state.setAndContinue(RawAnimation.begin().thenLoop("Idle"));
        }));

        // The state handler always returns STOP, so this controller plays nothing until
        // triggerAnim fires one of the three named attacks.
        controllers.add(new AnimationController(this, "attack_controller", 0, state -> PlayState.STOP)
                .triggerableAnim("attack1", RawAnimation.begin().thenPlay("Attack1"))
                .triggerableAnim("attack2", RawAnimation.begin().thenPlay("Attack2"))
                .triggerableAnim("attack3", RawAnimation.begin().thenPlay("Attack3")));
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();

        // These defaults are what clients see before any setter runs; "undefined" is one of the
        // two values the movement controller reads as no override.
        this.f_19804_.m_135372_(SHOOT, false);
        this.f_19804_.m_135372_(ANIMATION, "undefined");
        this.f_19804_.m_135372_(TEXTURE, "naobitonpc");
    }

    /**
     * Writing through synced data sends the texture key to clients as well as storing it.
     */
    public void setTexture(String texture) {
        this.f_19804_.m_135381_(TEXTURE, texture);
    }

    public String getTexture() {
        return this.f_19804_.m_135370_(TEXTURE);
    }

    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public boolean m_6779_(LivingEntity target) {
        // Refuses NaoyaNPCEntity as a target even when a target goal selects it; every other
        // entity falls back to the inherited check.
        if (target instanceof NaoyaNPCEntity) {
            return false;
        }
        return super.m_6779_(target);
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();

        // Priority 1 on the goal selector; lower numbers win over the look, stroll and float goals
        // added below.
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.2, true) {

            // Counted down only on ticks where the target is within reach, and reset to 0 when the
            // goal stops.
            private int attackCooldown = 0;

            @Override
            protected double m_6639_(LivingEntity enemy) {
                // Squared reach grows with both widths. With this mob 0.6 wide and the enemy 0.6
                // wide: 1.2 + 1.2 = 2.4, squared 5.76, plus 0.6 gives 6.36, so swings land within
                // about 2.52 blocks.
                double reach = this.f_25540_.m_20205_() * 2.0F;
                double extraReach = 1.2;
                return (reach + extraReach) * (reach + extraReach) + enemy.m_20205_();
            }

            @Override
            public void m_8056_() {
                super.m_8056_();

                // The m_21561_ flag is set true while chasing and cleared in reach, with no
                // target, or when the goal ends.
                NaobitoNPCEntity.this.m_21561_(true);
            }

            @Override
            public void m_8041_() {
                super.m_8041_();

                NaobitoNPCEntity.this.m_21561_(false);
                this.attackCooldown = 0;
            }

            @Override
            public void m_8037_() {
                // While the combat procedure owns the mob, navigation is halted and the inherited
                // tick is skipped, so the melee goal neither moves nor swings.
                if (NaobitoNPCEntity.this.isInCombatState()) {
                    NaobitoNPCEntity.this.m_21573_().m_26573_();
                    return;
                }

                super.m_8037_();

                LivingEntity target = NaobitoNPCEntity.this.m_5448_();
                if (target == null || !target.m_6084_()) {
                    NaobitoNPCEntity.this.m_21561_(false);
                    return;
                }

                NaobitoNPCEntity.this.m_21563_().m_24960_(target, 30.0F, 30.0F);
                double distSq = NaobitoNPCEntity.this.m_20280_(target);
                double reachSq = m_6639_(target);

                // Inside reach the mob stands still. An attack sets the cooldown to 15, which then
                // counts down 15 in-reach ticks, so the next swing comes on the 16th in-reach tick
                // after it.
                if (distSq <= reachSq) {
                    NaobitoNPCEntity.this.m_21573_().m_26573_();
                    NaobitoNPCEntity.this.m_21561_(false);

                    if (attackCooldown <= 0) {
                        attackCooldown = 15;
                        this.f_25540_.m_6674_(InteractionHand.MAIN_HAND);

                        if (this.f_25540_ instanceof NaobitoNPCEntity npc) {
                            String npcState = npc.getPersistentData().m_128461_("npcState");
                            if (npcState.isEmpty() || npcState.equals("idle")) {
                                // Random index 0, 1 or 2 maps to "attack1", "attack2" or
                                // "attack3"; the animation is only triggered when "npcState" is
                                // empty or "idle".
                                int attackIdx = npc.m_217043_().m_188503_(3);
                                String animId = attackIdx == 0 ? "attack1" : (attackIdx == 1 ? "attack2" : "attack3");
                                npc.triggerAnim("attack_controller", animId);
                            }
                        }

                        // Damage is applied whether or not an animation was triggered.
                        this.f_25540_.m_7327_(target);
                    } else {
                        attackCooldown--;
                    }
                } else {
                    // Outside reach it paths toward the target at 1.2 speed without touching the
                    // cooldown.
                    this.f_25540_.m_21573_().m_5624_(target, 1.2);
                    NaobitoNPCEntity.this.m_21561_(true);
                }
            }
        });

        // Target selector: retaliation against whatever hurt it comes first, at priority 1.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));

        // Scans for targets every 10 ticks on average, with the sight check on. Only entity types
        // whose registry namespace equals the fixed id and whose path contains "curse" qualify;
        // unregistered types (null key) are rejected.
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
                (entity) -> {
                    ResourceLocation rl = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
                    if (rl != null && rl.m_135827_().equals("cursedfate")) {
                        return rl.m_135815_().contains("curse");
                    }
                    return false;
                }));

        this.f_21345_.m_25352_(4, new LookAtPlayerGoal(this, Player.class, 16.0F));
        this.f_21345_.m_25352_(5, new RandomStrollGoal(this, 0.8D));
        this.f_21345_.m_25352_(6, new FloatGoal(this));
    }

    @Override
    public MobType m_6336_() {
        return MobType.f_21640_;
    }

    @Override
    public SoundEvent m_7975_(DamageSource ds) {
        // Both sounds are looked up by id on each call, so they borrow the player hurt and death
        // sounds.
        return ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.player.hurt"));
    }

    @Override
    public SoundEvent m_5592_() {
        return ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.player.death"));
    }

    /**
     * Added to the inherited drops: two OLD_SORCERER_FABRIC, one of the same item held while
     * drinking, and the bottle.
     */
    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
        super.m_7472_(source, looting, recentlyHit);

        this.m_19983_(new ItemStack(ModItems.OLD_SORCERER_FABRIC.get(), 2));

        this.m_19983_(new ItemStack(Items.f_42787_, 1));

        Item bottleItem = ForgeRegistries.ITEMS.getValue(new ResourceLocation("cursedfate", "cursed_amethyst_bottle"));
        // The bottle is dropped only when the lookup is neither null nor Items.f_41852_, so a
        // missing id produces no stack.
        if (bottleItem != null && bottleItem != Items.f_41852_) {
            this.m_19983_(new ItemStack(bottleItem, 1));
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Three damage types are refused outright, returning false before drinking is interrupted.
        if (source.m_276093_(DamageTypes.f_268671_))
            return false;
        if (source.m_276093_(DamageTypes.f_268585_))
            return false;
        if (source.m_276093_(DamageTypes.f_268722_))
            return false;

        // Any other hit, even one the inherited method then cancels, ends drinking first.
        if (!this.drinkingState.equals("none")) {
            this.stopDrinking();
        }

        return super.m_6469_(source, amount);
    }

    @Override
    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);

        // The animation override is not saved; loading rebuilds it from DrinkingState instead.
        compound.m_128359_("Texture", this.getTexture());
        compound.m_128405_("IdleTimer", this.idleTimer);
        compound.m_128359_("DrinkingState", this.drinkingState);
        compound.m_128405_("DrinkingStateTick", this.drinkingStateTick);
    }

    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);

        if (compound.m_128441_("Texture"))
            this.setTexture(compound.m_128461_("Texture"));
        if (compound.m_128441_("IdleTimer"))
            this.idleTimer = compound.m_128451_("IdleTimer");
        // DrinkingStateTick is read only when DrinkingState is present, because both are always
        // written together.
        if (compound.m_128441_("DrinkingState")) {
            this.drinkingState = compound.m_128461_("DrinkingState");
            this.drinkingStateTick = compound.m_128451_("DrinkingStateTick");

            // Restores the synced animation for the saved phase so clients resume the right pose;
            // "none" leaves it as it was.
            if (this.drinkingState.equals("transition"))
                this.setAnimation("animation.naobito.transition_drinking");
            else if (this.drinkingState.equals("drinking"))
                this.setAnimation("animation.naobito.idle_drinking");
        }
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Everything below runs only when m_5776_ is false for the level, so the drinking state
        // and chat are driven from one side.
        if (!this.m_9236_().m_5776_()) {
            LivingEntity target = this.m_5448_();

            // After a long idle period without a target, play the drinking sequence
            if (target == null && !this.isInCombatState()) {
                // With no target and no combat state, this increments every update. At 20 updates
                // per second, 1400 is about 70 seconds of idling before drinking can start.
                this.idleTimer++;

                // Drinking starts only once navigation reports m_26571_, so a mob still walking
                // keeps its timer running until it stops.
                if (this.idleTimer >= 1400 && this.drinkingState.equals("none")
                        && this.m_21573_().m_26571_()) {
                    this.drinkingState = "transition";
                    this.drinkingStateTick = 0;
                    this.m_21573_().m_26573_();
                    this.setAnimation("animation.naobito.transition_drinking");
                }

                if (this.drinkingState.equals("transition")) {
                    this.drinkingStateTick++;
                    this.m_21573_().m_26573_();
                    // Horizontal velocity is zeroed each tick while vertical is kept, so it can
                    // still fall but not drift during the animation.
                    this.m_20334_(0, this.m_20184_().f_82480_, 0);

                    // The item appears in hand 16 ticks into the transition. At tick 60 the phase
                    // switches to looping "drinking", which has no end condition of its own.
                    if (this.drinkingStateTick == 16) {
                        this.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42787_));
                    }

                    if (this.drinkingStateTick >= 60) {
                        this.drinkingState = "drinking";
                        this.drinkingStateTick = 0;
                        this.setAnimation("animation.naobito.idle_drinking");
                    }
                }

                if (this.drinkingState.equals("drinking")) {
                    this.drinkingStateTick++;
                    this.m_21573_().m_26573_();
                    this.m_20334_(0, this.m_20184_().f_82480_, 0);
                }
            } else {
                // Gaining a target or entering combat cancels drinking and restarts the idle count
                // from zero.
                if (!this.drinkingState.equals("none"))
                    this.stopDrinking();

                this.idleTimer = 0;
            }

            if (this.pendingChat != null) {
                if (this.chatDelay > 0) {
                    this.chatDelay--;
                } else {
                    MutableComponent msg = Component.m_237113_("<Naobito Zenin> ").m_130940_(ChatFormatting.GRAY)
                            .m_7220_(Component.m_237113_(this.pendingChat).m_130940_(ChatFormatting.WHITE));

                    // A player target gets the line privately; otherwise every player within 10
                    // blocks of the bounding box receives it, and none if nobody is near.
                    if (this.m_5448_() != null && this.m_5448_() instanceof Player attackerPlayer) {
                        attackerPlayer.m_213846_(msg);
                    } else {
                        for (Player p : this.m_9236_().m_45976_(Player.class, this.m_20191_().m_82400_(10.0))) {
                            p.m_213846_(msg);
                        }
                    }

                    this.pendingChat = null;
                }
            }
        }
    }

    /**
     * Clears the hand and the animation override ("undefined" hands control back to movement
     * animations) and resets all three counters, so the full idle wait must pass again.
     */
    private void stopDrinking() {
        this.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        this.setAnimation("undefined");
        this.drinkingState = "none";
        this.drinkingStateTick = 0;
        this.idleTimer = 0;
        this.m_21557_(false);
    }

    @Override
    public void m_6075_() {
        super.m_6075_();
        this.m_6210_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.m_9236_().m_5776_()) {
            // Runs every tick after the inherited tick, on the side where m_5776_ is false,
            // passing the level, current coordinates and this entity.
            NaobitoNPCCombatProcedure.execute(this.m_9236_(), this.m_20185_(),
                    this.m_20186_(),
                    this.m_20189_(), this);
        }
    }

    /**
     * Reads but never writes "npcState"; a missing key reads as empty and counts as not in combat,
     * the same as "idle".
     */
    public boolean isInCombatState() {
        String npcState = this.getPersistentData().m_128461_("npcState");

        return !npcState.isEmpty() && !npcState.equals("idle");
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return super.m_6972_(pose).m_20388_(1.0f);
    }

    /**
     * Attribute defaults layered over the base Mob set; the entity's registration is expected to
     * use this builder.
     */
    public static AttributeSupplier.Builder createAttributes() {
        AttributeSupplier.Builder builder = Mob.m_21552_();
        builder = builder.m_22268_(Attributes.f_22279_, 0.45);
        builder = builder.m_22268_(Attributes.f_22276_, 400.0);
        builder = builder.m_22268_(Attributes.f_22284_, 12.0);
        builder = builder.m_22268_(Attributes.f_22281_, 1.0);
        builder = builder.m_22268_(Attributes.f_22277_, 64.0);
        builder = builder.m_22268_(Attributes.f_22278_, 0.8);
        return builder;
    }

    public String getSyncedAnimation() {
        return this.f_19804_.m_135370_(ANIMATION);
    }

    /**
     * The string is either an animation id played by the movement controller, or
     * "undefined"/"empty" to fall back to state-based animations.
     */
    public void setAnimation(String animation) {
        this.f_19804_.m_135381_(ANIMATION, animation);
    }
}
