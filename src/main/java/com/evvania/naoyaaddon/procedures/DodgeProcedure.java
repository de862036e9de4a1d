/*
 * Decides whether a server-side player avoids or softens incoming melee hits, using four defences:
 * a passive random dodge, a timed parry stance, a durability-based flow block and an instinct
 * dodge for "Projection" techniques. Activation methods set flags in the player's persistent NBT
 * and in the addon capability, then sync the capability to the client. The two event handlers read
 * those flags on each attack. A successful defence cancels the event, sends an animation packet to
 * the player and nearby trackers, and spawns a frozen frame entity. Cursed energy is read and
 * spent through commands run for the player, and cooldowns are kept under ability id 115.
 */
package com.evvania.naoyaaddon.procedures;

import com.evvania.naoyaaddon.NaoyaAddon;
import com.evvania.naoyaaddon.entity.ModEntities;
import com.evvania.naoyaaddon.entity.ProjectionFrameEntity;
import com.evvania.naoyaaddon.network.NaoyaAddonVariables;
import com.evvania.naoyaaddon.network.PlayDodgePacket;
import com.evvania.naoyaaddon.network.PlayFlowBlockPacket;

import cursedfate.network.CursedfateModVariables;

import java.text.DecimalFormat;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "naoyaaddon")
public class DodgeProcedure {

	/**
	 * Chance that an attack is dodged while the passive is on; the check passes when Math.random()
	 * is below it, so about one attack in five.
	 */
	private static final double DODGE_CHANCE = 0.20;
	/**
	 * Length of the parry stance in ticks; tickParryStance takes one off per call.
	 */
	private static final int PARRY_WINDOW_TICKS = 40;
	/**
	 * Cursed energy needed and spent to enter the parry stance; formatted with "#" it becomes
	 * "-100" in the command.
	 */
	private static final double PARRY_CE_COST = 100;
	private static final int PARRY_COOLDOWN_TICKS = 300;

	/**
	 * Flips the passive dodge flag on the server and syncs it; when it turns on, the current game
	 * time is saved under "addon_dodgeOnTick".
	 */
	public static void toggle(Entity entity) {
		if (entity == null || entity.m_9236_().m_5776_()) return;
		entity.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(cap -> {
			cap.DodgePassiveEnabled = !cap.DodgePassiveEnabled;
			if (cap.DodgePassiveEnabled)
				entity.getPersistentData().m_128356_("addon_dodgeOnTick", entity.m_9236_().m_46467_());

			cap.syncPlayerVariables(entity);
		});
		boolean state = entity.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).map(c -> c.DodgePassiveEnabled).orElse(false);

	}

	/**
	 * Enters the parry stance only if no stance is running, ability 115 is off cooldown and at
	 * least 100 cursed energy is available.
	 */
	public static void activateParryStance(Entity entity) {
		if (entity == null || entity.m_9236_().m_5776_()) return;
		if (!(entity instanceof Player player)) return;
		CompoundTag nbt = player.getPersistentData();
		if (nbt.m_128471_("parryStanceActive")) return;
		if (SetAbilityCooldownProcedure.isOnCooldown(player, 115)) return;

		// Energy is read by running a command and parsing its printed result, not by reading the
		// capability directly.
		double current = BarrageProcedure.parseDouble(BarrageProcedure.getCommandResult(player, "/cursedfate Datapack ReturnAndPrint @s CursedEnegry"));

		if (current < PARRY_CE_COST) return;

		BarrageProcedure.runCommand(player, "/cursedfate Addon AddCursedEnergy @s -" + new DecimalFormat("#").format(PARRY_CE_COST));
		nbt.m_128379_("parryStanceActive", true);
		nbt.m_128405_("parryStanceTicks", PARRY_WINDOW_TICKS);

		// A cooldown of 0 is set while the stance runs; the real cooldown is set when the stance
		// ends or a parry lands.
		SetAbilityCooldownProcedure.setCooldownForAbility(player, 115, 0);

		player.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(cap -> {
			cap.ParryStanceActive = true;
			cap.syncPlayerVariables(player);
		});

		// Lasts five ticks longer than the stance window; tickParryStance removes it when the
		// window ends.
		player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, PARRY_WINDOW_TICKS + 5, 3, false, false));
	}

	/**
	 * Counts the stance down by one per call. When the count reaches 0 it clears the NBT and
	 * capability flags, removes the effect and sets a cooldown of 25 on ability 115.
	 */
	public static void tickParryStance(Player player) {
		CompoundTag nbt = player.getPersistentData();
		if (!nbt.m_128471_("parryStanceActive")) return;

		int ticks = nbt.m_128451_("parryStanceTicks") - 1;
		if (ticks <= 0) {
			nbt.m_128379_("parryStanceActive", false);
			nbt.m_128405_("parryStanceTicks", 0);
			player.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(cap -> {
				cap.ParryStanceActive = false;
				cap.syncPlayerVariables(player);
			});
			player.m_21195_(MobEffects.f_19597_);
			SetAbilityCooldownProcedure.setCooldownForAbility(player, 115, 25);
		} else {
			nbt.m_128405_("parryStanceTicks", ticks);
		}
	}

	/**
	 * Keeps the flow block running and drains energy while it runs. It turns the block on if it is
	 * off and off cooldown, and turns it off with packet state 0 once cursed energy drops below 1.
	 */
	public static void activateFlowBlock(Entity entity) {
		if (entity == null || entity.m_9236_().m_5776_()) return;
		if (!(entity instanceof Player player)) return;

		double ce = player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).map(c -> c.CursedEnegry).orElse(0.0);
		if (ce < 1) {
			player.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(cap -> {
				if (cap.FlowBlockActive) {
					cap.FlowBlockActive = false; cap.syncPlayerVariables(player);
					if (player instanceof ServerPlayer sp)
						NaoyaAddon.PACKET_HANDLER.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sp), new PlayFlowBlockPacket(sp.m_19879_(), 0));
				}
			});
			return;
		}

		// Spends 3 energy only when the game time is a multiple of 10, so calls on other ticks
		// cost nothing.
		if (player.m_9236_().m_46467_() % 10 == 0)
			BarrageProcedure.runCommand(player, "/cursedfate Addon AddCursedEnergy @s -3.0");

		player.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(cap -> {
			if (!cap.FlowBlockActive) {

				// Check Cooldown before toggling ON
				if (SetAbilityCooldownProcedure.isOnCooldown(player, 115)) return;

				// The block gets 70 durability when "isHeavyBlockServer" is set and 30 otherwise;
				// damage is taken off this pool in both handlers.
				boolean isServerHeavy = player.getPersistentData().m_128471_("isHeavyBlockServer");
				float maxDurability = isServerHeavy ? 70.0f : 30.0f;
				player.getPersistentData().m_128350_("flowBlockDurability", maxDurability);

				cap.FlowBlockActive = true;

				SetAbilityCooldownProcedure.setCooldownForAbility(player, 115, 0);

				cap.syncPlayerVariables(player);

				if (player instanceof ServerPlayer sp) {
					// Packet state 2 is sent when this player check is true and 1 otherwise; 3
					// marks a broken block and 0 a block switched off for lack of energy.
					int state = player.m_6047_() ? 2 : 1;
					NaoyaAddon.PACKET_HANDLER.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sp), new PlayFlowBlockPacket(sp.m_19879_(), state));
				}
			}
		});
	}

	/**
	 * Runs for hits that reach the hurt stage while the flow block is on, but only for damage that
	 * is neither tag-matched as indirect nor direct from a player or mob. For those it cuts the
	 * damage to 40 percent and takes the cut amount off durability.
	 */
	@SubscribeEvent
	public static void onLivingHurt(LivingHurtEvent event) {
		if (!(event.getEntity() instanceof Player player)) return;
		if (player.m_9236_().m_5776_()) return;

		boolean flowActive = player.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).map(c -> c.FlowBlockActive).orElse(false);
		if (!flowActive) return;

		DamageSource source = event.getSource();
		boolean isIndirect = source.m_269533_(DamageTypeTags.f_268549_);
		// Counts as direct only when the causing entity is the same as the direct entity and the
		// damage type's message id is "player" or "mob".
		boolean isDirect = source.m_7639_() != null && source.m_7639_() == source.m_7640_() && (source.m_269415_().f_268677_().equals("player") || source.m_269415_().f_268677_().equals("mob"));

		if (!isIndirect && !isDirect) {
			// Example: a 10 damage hit becomes 4, and durability 30 drops to 26.
			float reducedDamage = event.getAmount() * 0.4f;
			event.setAmount(reducedDamage);
			float currentDurability = player.getPersistentData().m_128457_("flowBlockDurability");
			currentDurability -= reducedDamage;

			// At zero or below, the block breaks: durability and the heavy flag are reset, a
			// cooldown of 25 is set unless cooldowns are disabled, state 3 is broadcast, and a
			// sound and glass particles are played.
			if (currentDurability <= 0) {
				player.getPersistentData().m_128350_("flowBlockDurability", 0);
				player.getPersistentData().m_128379_("isHeavyBlockServer", false);

				// Broken flow: cooldown
				if (!SetAbilityCooldownProcedure.areCooldownsDisabled(player)) SetAbilityCooldownProcedure.setCooldownForAbility(player, 115, 25);

				player.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(cap -> {
					cap.FlowBlockActive = false;
					cap.syncPlayerVariables(player);
					if (player instanceof ServerPlayer sp)
						NaoyaAddon.PACKET_HANDLER.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sp), new PlayFlowBlockPacket(sp.m_19879_(), 3));
				});
				player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11983_, SoundSource.PLAYERS, 2.0f, 0.5f);
				BarrageProcedure.runCommand(player, "/particle block minecraft:glass " + player.m_20185_() + " " + (player.m_20186_() + 1) + " " + player.m_20189_() + " 0.5 0.5 0.5 0.2 150 normal");
			} else {
				player.getPersistentData().m_128350_("flowBlockDurability", currentDurability);
			}
		}
	}

	/**
	 * Fires before damage is applied, so cancelling here stops the hit entirely. The flow block is
	 * checked first, then the parry stance, then the random dodge.
	 */
	@SubscribeEvent
	public static void onLivingAttack(LivingAttackEvent event) {
		if (!(event.getEntity() instanceof Player player)) return;
		if (player.m_9236_().m_5776_()) return;

		boolean passive = player.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).map(c -> c.DodgePassiveEnabled).orElse(false);
		boolean parryTag = player.getPersistentData().m_128471_("parryStanceActive");
		boolean hasInstinct = player.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).map(c -> c.HasSupremeInstinct).orElse(false);

		boolean instinct = false;
		// Instinct counts only when neither the passive nor the parry stance is on, no ability or
		// toggle is in use, and the technique name contains "Projection".
		if (hasInstinct && !passive && !parryTag && !isUsingAbilityOrToggle(player)) {
			String tech = player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).map(c -> c.Technique).orElse("");
			if (tech != null && tech.contains("Projection")) instinct = true;
		}

		boolean flowBlockActive = player.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).map(c -> c.FlowBlockActive).orElse(false);

		if (!passive && !parryTag && !instinct && !flowBlockActive) return;

		DamageSource source = event.getSource();
		CompoundTag nbt = player.getPersistentData();

		if (flowBlockActive) {
			boolean isIndirect = source.m_269533_(DamageTypeTags.f_268549_);

			// --- DIRECTIONAL GUARD CHECK ---
			boolean isFront = true;
			// The guard counts as frontal by default; with no source position, any attack is
			// treated as coming from the front.
			Vec3 sourcePos = source.m_7270_();
			if (sourcePos != null) {
				Vec3 lookVec = player.m_20252_(1.0f);
				Vec3 toSource = sourcePos.m_82546_(player.m_20182_()).m_82541_();
				Vec3 lookFlat = new Vec3(lookVec.f_82479_, 0, lookVec.f_82481_);
				Vec3 sourceFlat = new Vec3(toSource.f_82479_, 0, toSource.f_82481_);
				// Both vectors are flattened to the horizontal plane, so a negative dot product
				// means the source is behind the player's facing.
				if (lookFlat.m_82526_(sourceFlat) < 0.0) {
					isFront = false;
				}
			}

			// Frontal, non-indirect hits are handled by the block; rear or indirect ones fall
			// through to the parry and dodge checks below.
			if (!isIndirect && isFront) {
				boolean isDirect = source.m_7639_() != null && source.m_7639_() == source.m_7640_() && (source.m_269415_().f_268677_().equals("player") || source.m_269415_().f_268677_().equals("mob"));
				if (isDirect) {
					float rawDamage = event.getAmount();
					float currentDurability = player.getPersistentData().m_128457_("flowBlockDurability");
					// Unlike onLivingHurt, the full raw damage is taken off durability and the hit
					// is cancelled. Example: a 10 damage hit on durability 30 leaves 20, and the
					// player takes no damage.
					currentDurability -= rawDamage;

					if (currentDurability <= 0) {
						boolean wasHeavy = player.getPersistentData().m_128471_("isHeavyBlockServer");
						player.getPersistentData().m_128350_("flowBlockDurability", 0);
						player.getPersistentData().m_128379_("isHeavyBlockServer", false);

						// Broken flow: cooldown
						if (!SetAbilityCooldownProcedure.areCooldownsDisabled(player)) SetAbilityCooldownProcedure.setCooldownForAbility(player, 115, 25);

						player.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(cap -> {
							cap.FlowBlockActive = false;
							cap.syncPlayerVariables(player);
							if (player instanceof ServerPlayer sp)
								NaoyaAddon.PACKET_HANDLER.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sp), new PlayFlowBlockPacket(sp.m_19879_(), 3));
						});
						player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11983_, SoundSource.PLAYERS, 2.0f, 0.5f);
						BarrageProcedure.runCommand(player, "/particle block minecraft:glass " + player.m_20185_() + " " + (player.m_20186_() + 1) + " " + player.m_20189_() + " 0.5 0.5 0.5 0.2 150 normal");

						SetAbilityCooldownProcedure.setCooldownForAbility(player, 115, 25);

						event.setCanceled(true);
						return;
					} else {
						player.getPersistentData().m_128350_("flowBlockDurability", currentDurability);
						event.setCanceled(true); return;
					}
				}
				// Frontal hits that are not direct from a player or mob leave this method here, so
				// parry and dodge never see them while the block is up.
				return;
			}
		}

		boolean isTrueDirect = source.m_7639_() != null && source.m_7639_() == source.m_7640_();
		if (!isTrueDirect) return;

		String msg = source.m_269415_().f_268677_();
		if (!msg.equals("player") && !msg.equals("mob")) return;

		// Squared distance, so attackers more than 6 blocks away cannot be parried or dodged.
		if (source.m_7639_() != null && source.m_7639_().m_20280_(player) > 36.0) return;

		// --- PARRY LOGIC ---
		if (parryTag && source.m_7639_() != null) {
			// A parry cancels the hit, ends the stance early with a cooldown of 15 instead of 25,
			// and applies a frame to a living attacker.
			Entity attacker = source.m_7639_();
			event.setCanceled(true);

			// Sets 20 ticks of invulnerability; the dodge check below returns early while this is
			// above zero, so follow-up hits are not dodged again.
			player.f_19802_ = 20;

			nbt.m_128379_("parryStanceActive", false);
			nbt.m_128405_("parryStanceTicks", 0);
			player.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(cap -> {
				cap.ParryStanceActive = false;
				cap.syncPlayerVariables(player);
			});
			player.m_21195_(MobEffects.f_19597_);
			SetAbilityCooldownProcedure.setCooldownForAbility(player, 115, 15);
			if (attacker instanceof LivingEntity le) FramePunchProcedure.applyFrame(player, le);

			if (player instanceof ServerPlayer sp)
				NaoyaAddon.PACKET_HANDLER.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sp), new PlayDodgePacket(sp.m_19879_(), 4));

			spawnDodgeFrame(player, getAnimIndex(player, source));
			BarrageProcedure.runCommand(player, "/photon fx photon:meleepunch entity @s 0 1.1 0 0 0 0 2.0 2.0 2.0 0 true true look");
			player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11986_, SoundSource.PLAYERS, 2.0f, 0.5f);
			return;
		}

		// --- DODGE LOGIC ---
		if (player.f_19802_ > 0) return;

		// The passive chance of 0.20 takes priority over the instinct chance of 0.115 when both
		// could apply.
		double chance;
		if (passive) {
			chance = DODGE_CHANCE;
		} else if (instinct) {
			chance = 0.115;
		} else return;

		// Energy is checked before the roll, so a player with less than 3 energy never dodges, and
		// the 3 is spent only on a successful dodge.
		String ceRes = BarrageProcedure.getCommandResult(player, "/cursedfate Datapack ReturnAndPrint @s CursedEnegry");
		if (BarrageProcedure.parseDouble(ceRes) < 3) return;
		if (Math.random() >= chance) return;

		BarrageProcedure.runCommand(player, "/cursedfate Addon AddCursedEnergy @s -3.0");
		event.setCanceled(true);
		player.f_19802_ = 20;

		int animIndex = getAnimIndex(player, source);

		if (player instanceof ServerPlayer sp)
			NaoyaAddon.PACKET_HANDLER.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sp), new PlayDodgePacket(sp.m_19879_(), animIndex));

		spawnDodgeFrame(player, animIndex);
	}

	/**
	 * Picks the dodge animation. For an attacker in front it picks 0, 1 or 2 at random; for one
	 * behind it picks 3. It uses 0 when there is no source or the horizontal direction is near
	 * zero length.
	 */
	private static int getAnimIndex(Player player, DamageSource source) {
		// For arrows the arrow's own position is used, since the shooter may stand far off in
		// another direction.
		Entity trueSource = (source.m_7640_() instanceof AbstractArrow) ? source.m_7640_() : source.m_7639_();
		if (trueSource == null) return 0;
		Vec3 lookVec = player.m_20154_();
		Vec3 toSource = new Vec3(trueSource.m_20185_() - player.m_20185_(), 0, trueSource.m_20189_() - player.m_20189_());
		Vec3 lookFlat = new Vec3(lookVec.f_82479_, 0, lookVec.f_82481_);
		if (toSource.m_82556_() < 1.0E-6 || lookFlat.m_82556_() < 1.0E-6) return 0;
		double dot = lookFlat.m_82541_().m_82526_(toSource.m_82541_());
		if (dot >= 0.0) {
			int random = (int) (Math.random() * 3);
			if (random == 0) return 0;
			if (random == 1) return 1;
			return 2;
		} else {
			return 3;
		}
	}

	/**
	 * Spawns a frozen frame entity at the player's feet, turned 180 degrees from the player's yaw,
	 * and tags it with the dodge variant and owner id. Errors during construction or spawning are
	 * dropped, so a failed frame does not stop the dodge.
	 */
	private static void spawnDodgeFrame(Player player, int index) {
		if (player.m_9236_() instanceof ServerLevel serverLevel) {
			try {
				ProjectionFrameEntity frame = new ProjectionFrameEntity(ModEntities.PROJECTION_FRAME.get(), serverLevel);
				frame.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
				frame.setOwnerRot(player.m_146908_() + 180.0f, 0.0f);
				frame.setFrozen(true);
				frame.setFrameIndex(1);
				frame.setDodgeVariant(index);
				frame.setOwnerId(player.m_19879_());
				serverLevel.m_7967_(frame);
			} catch (Exception ignored) {}
		}
	}

	/**
	 * Reads the public "Flow" field of the cursed fate capability by reflection; a missing
	 * capability or any reflection error returns false.
	 */
	public static boolean hasFlow(Player player) {
		try {
			Object cap = player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
			if (cap == null) return false;
			java.lang.reflect.Field f = cap.getClass().getField("Flow");
			return (boolean) f.get(cap);
		} catch (Exception e) { return false; }
	}

	/**
	 * Tries a fixed list of field names in order and returns the first Boolean one found. Failing
	 * that, it returns the first public boolean field whose lower-cased name contains "chant". It
	 * returns false if nothing matches or any error occurs.
	 */
	public static boolean hasChant(Player player) {
		try {
			Object cap = player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
			if (cap == null) return false;
			String[] possibleNames = {"Chant", "chant", "Chanting", "IsChanting", "ChantActive", "chanting"};
			for (String name : possibleNames) {
				try {
					java.lang.reflect.Field f = cap.getClass().getField(name);
					Object val = f.get(cap);
					if (val instanceof Boolean) return (boolean) val;
				} catch (NoSuchFieldException ignored) {}
			}
			java.lang.reflect.Field[] fields = cap.getClass().getFields();
			for(java.lang.reflect.Field f : fields) {
				if ((f.getType() == boolean.class || f.getType() == Boolean.class) && f.getName().toLowerCase().contains("chant")) {
					return (boolean) f.get(cap);
				}
			}
			return false;
		} catch (Exception e) { return false; }
	}

	/**
	 * Returns true if any of five NBT ability flags is set, if AbilityToCast is non-zero, or if
	 * any public boolean capability field with "toggle" in its name is true.
	 */
	public static boolean isUsingAbilityOrToggle(Player player) {
		if (player.getPersistentData().m_128471_("inFrame")) return true;
		if (player.getPersistentData().m_128471_("projectionDashing")) return true;
		if (player.getPersistentData().m_128471_("orbitalBarrageActive")) return true;
		if (player.getPersistentData().m_128471_("chosoBarraging")) return true;
		if (player.getPersistentData().m_128471_("grabThrowActive")) return true;
		try {
			Object cap = player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
			if (cap == null) return false;
			try {
				// A missing field or a value that is not a Double is swallowed here, so the toggle
				// scan below still runs.
				Object val = cap.getClass().getField("AbilityToCast").get(cap);
				if (((Double) val).doubleValue() != 0) return true;
			} catch (Exception ignored) {}
			java.lang.reflect.Field[] fields = cap.getClass().getFields();
			for (java.lang.reflect.Field f : fields) {
				if ((f.getType() == boolean.class || f.getType() == Boolean.class) && f.getName().toLowerCase().contains("toggle")) {
					if ((boolean) f.get(cap)) return true;
				}
			}
			return false;
		} catch (Exception e) { return false; }
	}
}
