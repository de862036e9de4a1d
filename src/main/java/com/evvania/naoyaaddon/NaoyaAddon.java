/*
 * Sets up the mod at load time. It registers the entity, sound and item registers, a network
 * channel with its message types, creative-tab entries, and client-only model and animation setup.
 * It also runs a tick-counted server work queue and the server side of a counter cutscene. Attacks
 * and damage between players are tested by checkCutsceneConditions against stored NBT values,
 * capabilities and an immense-punch stamp written by onEntityJoin. A passing hit is cancelled, and
 * triggerCutsceneAction spawns a CounterCutsceneEntity and sets a shared 100-tick cooldown.
 * onPlayerLogout ends a running cutscene early and applies a crash penalty to its victim.
 */
package com.evvania.naoyaaddon;

import com.evvania.naoyaaddon.animation.PlayerAnimations;
import com.evvania.naoyaaddon.client.CameraTrackManager;
import com.evvania.naoyaaddon.entity.CounterCutsceneEntity;
import com.evvania.naoyaaddon.entity.ModEntities;
import com.evvania.naoyaaddon.init.ModItems;
import com.evvania.naoyaaddon.init.ModSounds;
import com.evvania.naoyaaddon.network.FrameSyncPacket;
import com.evvania.naoyaaddon.network.FrameTiltPacket;
import com.evvania.naoyaaddon.network.HeartPunchInputPacket;
import com.evvania.naoyaaddon.network.PlayCrashPacket;
import com.evvania.naoyaaddon.network.PlayDodgePacket;
import com.evvania.naoyaaddon.network.PlayFlowBlockPacket;
import com.evvania.naoyaaddon.network.PlayFlowPunchPacket;
import com.evvania.naoyaaddon.network.PlayFrameGrabThrowPacket;
import com.evvania.naoyaaddon.network.PlayGrabThrowPacket;
import com.evvania.naoyaaddon.network.PlayHeartPunchPacket;
import com.evvania.naoyaaddon.network.PlayReactionPacket;
import com.evvania.naoyaaddon.network.PlayThrowAnimPacket;
import com.evvania.naoyaaddon.network.SyncBruisePacket;
import com.evvania.naoyaaddon.network.SyncBurstDashPathPacket;
import com.evvania.naoyaaddon.network.SyncDashYawPacket;
import com.evvania.naoyaaddon.network.SyncPlayerPosPacket;
import com.evvania.naoyaaddon.network.ToggleProjectionStylePacket;
import com.mojang.logging.LogUtils;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

import org.slf4j.Logger;

@Mod("naoyaaddon")
public class NaoyaAddon {
    public static final Logger LOGGER = LogUtils.getLogger();
    public static final String MODID = "naoyaaddon";
    private static final String PROTOCOL_VERSION = "1";
    /**
     * The channel accepts a peer only when its protocol string equals PROTOCOL_VERSION in both the
     * client and server checks, so changing "1" cuts off any side that still reports the old
     * value.
     */
    public static final SimpleChannel PACKET_HANDLER = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(MODID, MODID), () -> PROTOCOL_VERSION, PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals);
    /**
     * Next discriminator handed out by addNetworkMessage. Ids follow registration order, so both
     * sides must run the same sequence of registrations for packets to decode as the right type.
     */
    private static int messageID = 0;
    /**
     * Pending server jobs, each paired with the number of END phases left before it runs. It is a
     * concurrent queue so entries can be added while serverTick is walking it.
     */
    private static final Collection<AbstractMap.SimpleEntry<Runnable, Integer>> workQueue = new ConcurrentLinkedQueue<>();
    public static final Collection<AbstractMap.SimpleEntry<Runnable, Integer>> clientWorkQueue = new ConcurrentLinkedQueue<>();

    /**
     * Registers one message type under the current messageID and then advances it, so the first
     * call gets 0, the second 1, and so on.
     */
    public static <T> void addNetworkMessage(Class<T> c, BiConsumer<T, net.minecraft.network.FriendlyByteBuf> encoder,
            Function<net.minecraft.network.FriendlyByteBuf, T> decoder,
            BiConsumer<T, Supplier<net.minecraftforge.network.NetworkEvent.Context>> messageConsumer) {
        PACKET_HANDLER.registerMessage(messageID, c, encoder, decoder, messageConsumer);
        messageID++;
    }

    /**
     * Adds the job only when called from a thread in the server thread group; calls from any other
     * thread are dropped without error. A tick of 1 runs the action at the first END phase that
     * serverTick handles after queueing.
     */
    public static void queueServerWork(int tick, Runnable action) {
        if (Thread.currentThread().getThreadGroup() == net.minecraftforge.fml.util.thread.SidedThreadGroups.SERVER)
            workQueue.add(new AbstractMap.SimpleEntry<>(action, tick));
    }

    /**
     * Unlike queueServerWork, this adds the job from any thread, and its arguments come in the
     * opposite order, action first.
     */
    public static void queueClientWork(Runnable action, int tick) {
        clientWorkQueue.add(new AbstractMap.SimpleEntry<>(action, tick));
    }

    public NaoyaAddon() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        ModEntities.ENTITY_TYPES.register(bus);
        ModSounds.SOUND_EVENTS.register(bus);
        ModItems.ITEMS.register(bus);
        // DashInputMessage takes id 0, PlayReactionPacket 1, and so on down the list. Inserting or
        // reordering a registration shifts every id after it.
        addNetworkMessage(com.evvania.naoyaaddon.network.DashInputMessage.class,
                com.evvania.naoyaaddon.network.DashInputMessage::encode,
                com.evvania.naoyaaddon.network.DashInputMessage::new,
                com.evvania.naoyaaddon.network.DashInputMessage::handle);
        addNetworkMessage(PlayReactionPacket.class, PlayReactionPacket::buffer, PlayReactionPacket::new,
                PlayReactionPacket::handler);
        addNetworkMessage(FrameSyncPacket.class, FrameSyncPacket::encode, FrameSyncPacket::new,
                FrameSyncPacket::handle);
        addNetworkMessage(PlayDodgePacket.class, PlayDodgePacket::buffer, PlayDodgePacket::new,
                PlayDodgePacket::handler);
        addNetworkMessage(SyncPlayerPosPacket.class, SyncPlayerPosPacket::buffer, SyncPlayerPosPacket::new,
                SyncPlayerPosPacket::handler);
        addNetworkMessage(SyncDashYawPacket.class, SyncDashYawPacket::buffer, SyncDashYawPacket::new,
                SyncDashYawPacket::handler);
        addNetworkMessage(PlayFlowBlockPacket.class, PlayFlowBlockPacket::buffer, PlayFlowBlockPacket::new,
                PlayFlowBlockPacket::handler);
        addNetworkMessage(PlayCrashPacket.class, PlayCrashPacket::buffer, PlayCrashPacket::new,
                PlayCrashPacket::handler);
        addNetworkMessage(SyncBruisePacket.class, SyncBruisePacket::buffer, SyncBruisePacket::new,
                SyncBruisePacket::handler);
        addNetworkMessage(HeartPunchInputPacket.class, HeartPunchInputPacket::buffer, HeartPunchInputPacket::new,
                HeartPunchInputPacket::handler);
        addNetworkMessage(PlayHeartPunchPacket.class, PlayHeartPunchPacket::buffer, PlayHeartPunchPacket::new,
                PlayHeartPunchPacket::handler);
        addNetworkMessage(PlayFlowPunchPacket.class, PlayFlowPunchPacket::buffer, PlayFlowPunchPacket::new,
                PlayFlowPunchPacket::handler);
        addNetworkMessage(PlayGrabThrowPacket.class, PlayGrabThrowPacket::buffer, PlayGrabThrowPacket::new,
                PlayGrabThrowPacket::handler);
        addNetworkMessage(PlayThrowAnimPacket.class, PlayThrowAnimPacket::buffer, PlayThrowAnimPacket::new,
                PlayThrowAnimPacket::handler);
        addNetworkMessage(PlayFrameGrabThrowPacket.class, PlayFrameGrabThrowPacket::buffer,
                PlayFrameGrabThrowPacket::new, PlayFrameGrabThrowPacket::handler);
        addNetworkMessage(FrameTiltPacket.class, FrameTiltPacket::buffer, FrameTiltPacket::new,
                FrameTiltPacket::handler);
        addNetworkMessage(ToggleProjectionStylePacket.class, ToggleProjectionStylePacket::buffer,
                ToggleProjectionStylePacket::new, ToggleProjectionStylePacket::handler);
        addNetworkMessage(com.evvania.naoyaaddon.network.ToggleWormStylePacket.class,
                com.evvania.naoyaaddon.network.ToggleWormStylePacket::buffer,
                com.evvania.naoyaaddon.network.ToggleWormStylePacket::new,
                com.evvania.naoyaaddon.network.ToggleWormStylePacket::handler);
        addNetworkMessage(SyncBurstDashPathPacket.class, SyncBurstDashPathPacket::encode,
                SyncBurstDashPathPacket::new, SyncBurstDashPathPacket::handle);
        addNetworkMessage(com.evvania.naoyaaddon.network.PlayProjectionKickPacket.class,
                com.evvania.naoyaaddon.network.PlayProjectionKickPacket::encode,
                com.evvania.naoyaaddon.network.PlayProjectionKickPacket::new,
                com.evvania.naoyaaddon.network.PlayProjectionKickPacket::handle);
        addNetworkMessage(com.evvania.naoyaaddon.network.WormInputPacket.class,
                com.evvania.naoyaaddon.network.WormInputPacket::encode,
                com.evvania.naoyaaddon.network.WormInputPacket::new,
                com.evvania.naoyaaddon.network.WormInputPacket::handle);
        bus.addListener(this::addCreative);
        if (FMLEnvironment.dist == Dist.CLIENT) {
            bus.addListener(this::clientSetup);
            bus.addListener(this::onModelRegistry);
        }
        MinecraftForge.EVENT_BUS.register(this);
    }

    /**
     * enqueueWork defers these calls until after the parallel setup phase. The animation layer is
     * registered before the animations are loaded, and the camera track is loaded last.
     */
    private void clientSetup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            PlayerAnimations.registerAnimationLayer();
            PlayerAnimations.loadAnimations();
            CameraTrackManager.loadCameraTrack();
        });
    }

    /**
     * Adds these two model locations to the set loaded at startup, so code can look them up by
     * location later.
     */
    private void onModelRegistry(ModelEvent.RegisterAdditional event) {
        event.register(new ResourceLocation(MODID, "item/tanto_3d"));
        event.register(new ResourceLocation(MODID, "item/tanto_2d"));
    }

    /**
     * The tab key's location is lowercased and compared to fixed ids. A tab may match more than
     * one block, and ids of tabs from another mod simply never match when that mod is absent.
     */
    private void addCreative(BuildCreativeModeTabContentsEvent event) {
        String tabId = event.getTabKey().m_135782_().toString().toLowerCase();
        if (tabId.equals("minecraft:combat")) {
            event.accept(ModItems.NAOYA_ROBES);
            event.accept(ModItems.NAOYA_PANTS);
            event.accept(ModItems.NAOYA_SANDALS);
            event.accept(ModItems.OLD_SORCERER_MUSTACHE);
            event.accept(ModItems.OLD_SORCERER_COAT);
            event.accept(ModItems.OLD_SORCERER_HAKAMA);
            event.accept(ModItems.OLD_SORCERER_SANDALS);
        }
        if (tabId.equals("cursedfate:craft_kaisen_armor")) {
            event.accept(ModItems.NAOYA_ROBES);
            event.accept(ModItems.NAOYA_PANTS);
            event.accept(ModItems.NAOYA_SANDALS);
            event.accept(ModItems.OLD_SORCERER_MUSTACHE);
            event.accept(ModItems.OLD_SORCERER_COAT);
            event.accept(ModItems.OLD_SORCERER_HAKAMA);
            event.accept(ModItems.OLD_SORCERER_SANDALS);
        }
        if (tabId.equals("cursedfate:cursed_fate_fabrics")) {
            event.accept(ModItems.ARROGANT_SORCERER_FABRIC);
            event.accept(ModItems.OLD_SORCERER_FABRIC);
        }
        if (tabId.equals("cursedfate:craft_kaisen_weapons"))
            event.accept(ModItems.TANTO);
        if (tabId.equals("minecraft:combat"))
            event.accept(ModItems.TANTO);
        if (tabId.equals("minecraft:spawn_eggs")) {
            event.accept(ModItems.NAOYA_SPAWN_EGG);
            event.accept(ModItems.NAOBITO_SPAWN_EGG);
        }
    }

    /**
     * Only the END phase counts, so each job's counter drops by one per server tick. Due jobs are
     * collected first, run after the pass, then removed. Jobs queued while those actions run are
     * not in the actions list, so they stay for later ticks. Example: queueServerWork(200, ...)
     * runs on the 200th END phase after queueing.
     */
    @SubscribeEvent
    public void serverTick(net.minecraftforge.event.TickEvent.ServerTickEvent event) {
        if (event.phase == net.minecraftforge.event.TickEvent.Phase.END) {
            List<AbstractMap.SimpleEntry<Runnable, Integer>> actions = new ArrayList<>();
            workQueue.forEach(work -> {
                work.setValue(work.getValue() - 1);
                if (work.getValue() == 0)
                    actions.add(work);
            });
            actions.forEach(e -> e.getKey().run());
            workQueue.removeAll(actions);
        }
    }

    /**
     * An attacker under movement_stun cannot attack at all. A hit on a player that passes
     * checkCutsceneConditions is cancelled and the cutscene starts at once, without the batching
     * used in onLivingAttack.
     */
    @SubscribeEvent
    public void onPlayerAttack(net.minecraftforge.event.entity.player.AttackEntityEvent event) {
        Player attacker = event.getEntity();
        net.minecraft.world.entity.Entity targetEntity = event.getTarget();
        net.minecraft.world.effect.MobEffect moveStunEffect = net.minecraftforge.registries.ForgeRegistries.MOB_EFFECTS
                .getValue(new ResourceLocation("cursedfate", "movement_stun"));
        // The null check lets attacks proceed normally when no movement_stun effect is found in
        // the registry.
        if (moveStunEffect != null && attacker.m_21023_(moveStunEffect)) {
            event.setCanceled(true);
            return;
        }
        if (targetEntity instanceof Player target) {
            if (checkCutsceneConditions(attacker, target)) {
                event.setCanceled(true);
                triggerCutsceneAction(attacker, target);
            }
        }
    }

    /**
     * Checks run in order and any failure returns false at once, so all must pass. The target must
     * be mid projection dash with a dashOutput of at least 90 and a technique containing
     * "projection". The attacker's technique must contain "heavenly", "gifted" or "restriction".
     * All technique checks ignore case.
     */
    private boolean checkCutsceneConditions(Player attacker, Player target) {
        // Returns false before reading any data when m_5776_() is true for the attacker's
        // m_9236_(); the same guard appears in onEntityJoin and onPlayerLogout.
        if (attacker.m_9236_().m_5776_())
            return false;
        long currentTick = attacker.m_9236_().m_46467_();
        long attackerCooldown = attacker.getPersistentData().m_128454_("cutsceneCooldown");
        long targetCooldown = target.getPersistentData().m_128454_("cutsceneCooldown");
        // Either player still on cooldown blocks the cutscene. triggerCutsceneAction stores the
        // tick plus 100, so after a cutscene at tick 5000 both players are blocked until tick
        // 5100, when currentTick is no longer below it.
        if (currentTick < attackerCooldown || currentTick < targetCooldown)
            return false;
        // A missing naoya capability counts as not dashing. A missing CursedfateModVariables
        // capability yields "UNKNOWN", which fails both technique checks below.
        boolean targetProjection = target
                .getCapability(com.evvania.naoyaaddon.network.NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .map(cap -> cap.ProjectionDashing)
                .orElse(false);
        if (!targetProjection)
            return false;
        double targetOutput = target.getPersistentData().m_128459_("dashOutput");
        // A dashOutput of exactly 90.0 passes; 89.9 fails.
        if (targetOutput < 90.0)
            return false;
        String targetTech = target
                .getCapability(cursedfate.network.CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .map(c -> c.Technique).orElse("UNKNOWN");
        if (!targetTech.toLowerCase().contains("projection"))
            return false;

        String attackerTech = attacker
                .getCapability(cursedfate.network.CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .map(c -> c.Technique).orElse("UNKNOWN");
        boolean isValidTech = attackerTech.toLowerCase().contains("heavenly")
                || attackerTech.toLowerCase().contains("gifted") || attackerTech.toLowerCase().contains("restriction");
        if (!isValidTech)
            return false;

        // The attacker must have been near an immense punch within the last 20 ticks
        long attackerPunchTick = attacker.getPersistentData().m_128454_("lastImmensePunchTick");
        // A value of 0 means onEntityJoin never stamped a punch. With a punch stamped at tick
        // 1000, the check passes up to tick 1020 and fails from 1021.
        if (attackerPunchTick == 0L || currentTick - attackerPunchTick > 20)
            return false;
        return true;
    }

    /**
     * Ends the target's projection dash, then spawns the cutscene entity at the target facing away
     * from the dash direction. It resets both players' CursedfateModVariables flags and
     * AbilityToCast, plays the cutscene sound and sets both cooldowns. If entity creation returns
     * null, the resets, sound and cooldowns still happen.
     */
    private void triggerCutsceneAction(Player attacker, Player target) {
        net.minecraft.nbt.CompoundTag targetData = target.getPersistentData();
        double targetDashOutput = targetData.m_128459_("dashOutput");
        // Called before the entity is created, so the dash stops whether or not spawning succeeds.
        com.evvania.naoyaaddon.procedures.ProjectionDashProcedure.finishDash(target, targetData);
        CounterCutsceneEntity cutsceneEntity = ModEntities.COUNTER_CUTSCENE.get().m_20615_(attacker.m_9236_());
        if (cutsceneEntity != null) {
            cutsceneEntity.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
            float targetYaw = targetData.m_128457_("dashYaw");
            // The entity's own rotation is the dash yaw plus 180 degrees. For example, a dash at
            // yaw 30 gives 210, while setSceneYaw keeps the raw 30 for the scene.
            cutsceneEntity.m_146922_(targetYaw + 180.0f);
            cutsceneEntity.setSceneYaw(targetYaw);
            // These UUIDs are how onPlayerLogout later recognises which cutscene a leaving player
            // belongs to.
            cutsceneEntity.attackerId = attacker.m_20148_();
            cutsceneEntity.victimId = target.m_20148_();
            attacker.m_9236_().m_7967_(cutsceneEntity);
            attacker.m_6842_(true);
            target.m_6842_(true);
        }
        // Each block syncs after changing values, so the reset reaches that player's client.
        target.getCapability(cursedfate.network.CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(c -> {
            c.MaximumOutput = false;
            c.DomainAmplification = false;
            c.RCT = false;
            c.AbilityToCast = 0.0d;
            c.syncPlayerVariables(target);
        });
        attacker.getCapability(cursedfate.network.CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(c -> {
            c.MaximumOutput = false;
            c.DomainAmplification = false;
            c.RCT = false;
            c.AbilityToCast = 0.0d;
            c.syncPlayerVariables(attacker);
        });
        // Any exception from the sound lookup or playback is swallowed, so a missing or failing
        // sound never stops the cooldowns below from being set.
        try {
            net.minecraft.sounds.SoundEvent cutsceneSound = net.minecraftforge.registries.ForgeRegistries.SOUND_EVENTS
                    .getValue(new ResourceLocation(MODID, "hr_cutscene"));
            if (cutsceneSound != null)
                attacker.m_9236_().m_5594_(null, target.m_20183_(), cutsceneSound, SoundSource.PLAYERS, 1f, 1f);
        } catch (Exception e) {
        }
        long currentTick = attacker.m_9236_().m_46467_();
        attacker.getPersistentData().m_128356_("cutsceneCooldown", currentTick + 100);
        target.getPersistentData().m_128356_("cutsceneCooldown", currentTick + 100);
    }

    /**
     * Snapshot of a cancelled hit, kept so the same damage can be reapplied to victims who are not
     * chosen for the cutscene.
     */
    private static class CutsceneCandidate {
        final Player victim;
        final net.minecraft.world.damagesource.DamageSource source;
        final float amount;

        CutsceneCandidate(Player v, net.minecraft.world.damagesource.DamageSource s, float a) {
            this.victim = v;
            this.source = s;
            this.amount = a;
        }
    }

    /**
     * Hits awaiting a decision, keyed by attacker UUID. An entry exists from the first cancelled
     * hit until the queued job removes it.
     */
    private static final Map<UUID, List<CutsceneCandidate>> pendingCutscenes = new ConcurrentHashMap<>();

    /**
     * HIGHEST priority makes this listener run before lower-priority listeners on the same damage.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onLivingAttack(net.minecraftforge.event.entity.living.LivingAttackEvent event) {
        // When the source's m_7640_() and m_7639_() are the same Player and the tick is before
        // that player's knockedDownUntil, the attack is cancelled. onPlayerLogout sets
        // knockedDownUntil 200 ticks ahead for a crashed victim.
        if (event.getSource().m_7640_() == event.getSource().m_7639_()
                && event.getSource().m_7639_() instanceof Player playerAttacker) {
            long knockdownEnd = playerAttacker.getPersistentData().m_128454_("knockedDownUntil");
            if (playerAttacker.m_9236_().m_46467_() < knockdownEnd) {
                event.setCanceled(true);
                return;
            }
        }
        // skipCutsceneCheck equals the current tick only during the replay done by the queued job
        // below. That lets replayed damage skip the cutscene test and land normally.
        if (event.getEntity() instanceof Player target && event.getSource().m_7639_() instanceof Player attacker) {
            // Skip if this damage is being re-applied to a candidate that was not picked for the cutscene
            if (target.getPersistentData().m_128454_("skipCutsceneCheck") == target.m_9236_().m_46467_())
                return;
            // A qualifying hit is cancelled and recorded instead of acted on, so several victims
            // hit by one attacker before the job runs compete for a single cutscene.
            if (checkCutsceneConditions(attacker, target)) {
                event.setCanceled(true);
                CutsceneCandidate candidate = new CutsceneCandidate(target, event.getSource(), event.getAmount());
                List<CutsceneCandidate> list = pendingCutscenes.computeIfAbsent(attacker.m_20148_(),
                        k -> new ArrayList<>());
                list.add(candidate);
                // Only the first candidate queues the job; later ones just join the list. Example:
                // three qualifying victims hit in one tick produce one job. It shuffles the three,
                // runs the cutscene on one, and reapplies the stored source and amount to the
                // other two after stamping skipCutsceneCheck.
                if (list.size() == 1) {
                    queueServerWork(1, () -> {
                        List<CutsceneCandidate> targets = pendingCutscenes.remove(attacker.m_20148_());
                        if (targets != null && !targets.isEmpty()) {
                            // The shuffle makes the chosen victim random rather than always the
                            // first one hit.
                            Collections.shuffle(targets);
                            CutsceneCandidate winner = targets.get(0);
                            triggerCutsceneAction(attacker, winner.victim);
                            long currentTick = attacker.m_9236_().m_46467_();
                            for (int i = 1; i < targets.size(); i++) {
                                CutsceneCandidate other = targets.get(i);
                                // Stamped just before the replay with the same tick value the
                                // guard above reads, which is what lets the replayed hit through.
                                other.victim.getPersistentData().m_128356_("skipCutsceneCheck", currentTick);
                                other.victim.m_6469_(other.source, other.amount);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Every player found in searchBox, built from the joining entity's box with 5.0, gets the
     * current tick stored as lastImmensePunchTick. That opens the 20-tick window
     * checkCutsceneConditions requires. The entity is matched by simple class name only, so any
     * class named VFXImmensePunchEntity counts.
     */
    @SubscribeEvent
    public void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_())
            return;
        if (event.getEntity().getClass().getSimpleName().equals("VFXImmensePunchEntity")) {
            AABB searchBox = event.getEntity().m_20191_().m_82400_(5.0);
            List<Player> players = event.getLevel().m_45976_(Player.class, searchBox);
            for (Player player : players) {
                player.getPersistentData().m_128356_("lastImmensePunchTick", player.m_9236_().m_46467_());
            }
        }
    }

    /**
     * Looks for CounterCutsceneEntity instances in a box built from the leaving player's box with
     * 100.0. It acts only on a cutscene whose getAnimTick() is strictly between 2 and 680. Only
     * the first matching cutscene is handled, and it is removed afterwards.
     */
    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        Player p = event.getEntity();
        if (p.m_9236_().m_5776_())
            return;
        var entities = p.m_9236_().m_45976_(CounterCutsceneEntity.class, p.m_20191_().m_82400_(100.0));
        for (CounterCutsceneEntity cutscene : entities) {
            // A victim who leaves mid-scene is penalised directly: 60 damage, crash flags and a
            // 200-tick crash. knockedDownUntil is set 200 ticks ahead, which blocks their own
            // attacks in onLivingAttack. Their current yaw and pitch are saved, and the effects
            // apply at once.
            if (p.m_20148_().equals(cutscene.victimId) && cutscene.getAnimTick() > 2 && cutscene.getAnimTick() < 680) {
                p.m_6469_(p.m_269291_().m_269264_(), 60.0f);
                net.minecraft.nbt.CompoundTag data = p.getPersistentData();
                data.m_128379_("projectionCrashing", true);
                data.m_128379_("naoya_isStunnedCrashing", true);
                // crashTicksRemaining and crashTicksTotal start equal. For a victim who leaves at
                // tick 8000, knockedDownUntil becomes 8200.
                int duration = 200;
                data.m_128405_("crashTicksRemaining", duration);
                data.m_128405_("crashTicksTotal", duration);
                data.m_128356_("knockedDownUntil", p.m_9236_().m_46467_() + duration);
                data.m_128350_("crashYaw", p.m_146908_());
                data.m_128350_("crashPitch", p.m_146909_());
                // Both effects last 1200 ticks, with amplifiers 3 and 2. The burnout effect lasts
                // 1400 ticks and is skipped when it is not registered.
                p.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19613_, 1200, 3, false, false));
                p.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19597_, 1200, 2, false, false));
                net.minecraft.world.effect.MobEffect burnout = net.minecraftforge.registries.ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("cursedfate", "burnout"));
                if (burnout != null)
                    p.m_7292_(new net.minecraft.world.effect.MobEffectInstance(burnout, 1400, 0, false, false));
                cutscene.m_146870_();
                break;
            }
            // When the attacker leaves instead, the crash goes to the player found by victimId,
            // but only if that player exists and m_6084_() is true. The cutscene is removed even
            // when no such victim is found.
            if (p.m_20148_().equals(cutscene.attackerId) && cutscene.getAnimTick() > 2 && cutscene.getAnimTick() < 680) {
                Player victim = cutscene.m_9236_().m_46003_(cutscene.victimId);
                if (victim != null && victim.m_6084_()) {
                    victim.m_6469_(victim.m_269291_().m_269264_(), 60.0f);
                    net.minecraft.nbt.CompoundTag data = victim.getPersistentData();
                    data.m_128379_("projectionCrashing", true);
                    data.m_128379_("naoya_isStunnedCrashing", true);
                    int duration = 200;
                    data.m_128405_("crashTicksRemaining", duration);
                    data.m_128405_("crashTicksTotal", duration);
                    data.m_128356_("knockedDownUntil", victim.m_9236_().m_46467_() + duration);
                    data.m_128350_("crashYaw", victim.m_146908_());
                    data.m_128350_("crashPitch", victim.m_146909_());
                    // Here the two effects are delayed by the crash duration, so they start after
                    // the 200-tick crash. They apply only if m_6084_() still holds for the victim
                    // at that point.
                    queueServerWork(duration, () -> {
                        if (victim.m_6084_()) {
                            victim.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19613_, 1200, 3, false, false));
                            victim.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19597_, 1200, 2, false, false));
                        }
                    });
                    // Burnout and the three packets go out only when the victim is a ServerPlayer.
                    // The bruise and crash packets reach the victim and every client tracking
                    // them, while SyncDashYawPacket goes only to the victim's own connection.
                    if (victim instanceof net.minecraft.server.level.ServerPlayer sp) {
                        net.minecraft.world.effect.MobEffect burnout = net.minecraftforge.registries.ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("cursedfate", "burnout"));
                        if (burnout != null)
                            sp.m_7292_(new net.minecraft.world.effect.MobEffectInstance(burnout, 1400, 0, false, false));
                        PACKET_HANDLER.send(net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sp), new SyncBruisePacket(sp.m_19879_(), 2400));
                        PACKET_HANDLER.sendTo(new SyncDashYawPacket(sp.m_19879_(), Float.NaN, Float.NaN, Float.NaN), sp.f_8906_.f_9742_, net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT);
                        PACKET_HANDLER.send(net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sp), new PlayCrashPacket(sp.m_19879_(), -1.0f));
                    }
                }
                cutscene.m_146870_();
                break;
            }
        }
    }
}
