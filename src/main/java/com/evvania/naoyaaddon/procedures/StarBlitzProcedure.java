/*
 * Runs a timed multi-hit dash combo. start records the combo state in the player's persistent NBT
 * and stuns the target, and tick advances it on each call. Every third tick the player teleports
 * to a point on a circle around the target, leaves projection frame entities along the path and
 * deals a small hit. After five hits, a heavier final blow throws the target and clears the active
 * flag. The combo also ends early if the target cannot be found or is dead.
 */
package com.evvania.naoyaaddon.procedures;

import com.evvania.naoyaaddon.entity.ModEntities;
import com.evvania.naoyaaddon.entity.ProjectionFrameEntity;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class StarBlitzProcedure {

	public static void start(LevelAccessor world, ServerPlayer player, LivingEntity target) {
		CompoundTag nbt = player.getPersistentData();
		nbt.m_128379_("starBlitzActive", true);
		nbt.m_128405_("starBlitzTick", 0);
		// Only the target's numeric id is kept, so tick must look it up again in a ServerLevel on
		// every call.
		nbt.m_128405_("starBlitzTarget", target.m_19879_());
		nbt.m_128405_("starBlitzHitCount", 0);
		
		// Soundeffekt: Anlauf
		world.m_5594_(null, player.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 1.5f);
		
		// Get output, capped at 150
		double output = BarrageProcedure.parseDouble(
				BarrageProcedure.getCommandResult(player, "/cursedfate Datapack ReturnAndPrint @s Output"));
		// Capping keeps the later output / 150 factor at or below 1.
		if (output > 150) output = 150;
		nbt.m_128347_("starBlitzOutput", output);

		// Stun target briefly
		target.getPersistentData().m_128405_("movement_stun", 40); // 2 seconds
	}

	public static void tick(LevelAccessor world, Entity entity) {
		if (!(entity instanceof ServerPlayer player))
			return;

		CompoundTag nbt = player.getPersistentData();
		if (!nbt.m_128471_("starBlitzActive"))
			return;

		int targetId = nbt.m_128451_("starBlitzTarget");
		Entity targetEntity = null;
		// Outside a ServerLevel the target stays null, which cancels the combo just below.
		if (world instanceof ServerLevel serverLevel) {
			targetEntity = serverLevel.m_6815_(targetId);
		}

		if (!(targetEntity instanceof LivingEntity target) || !target.m_6084_()) {
			nbt.m_128379_("starBlitzActive", false);
			return;
		}

		int tick = nbt.m_128451_("starBlitzTick");
		int hitCount = nbt.m_128451_("starBlitzHitCount");

		// Hits land on ticks 0, 3, 6, 9 and 12. The finisher needs a multiple of 3 above 18, so it
		// lands on tick 21.
		if (tick % 3 == 0) { // Act every 3 ticks
			if (hitCount < 5) {
				// Teleport around target to hit
				// Pick a position on a circle around target
				double angle = hitCount * (Math.PI * 4 / 5);
				double radius = 5.0;
				double targetX = target.m_20185_() + Math.cos(angle) * radius;
				double targetZ = target.m_20189_() + Math.sin(angle) * radius;

				double startX = player.m_20185_();
				// The player's own height is kept as the destination Y, so the dash stays level
				// instead of matching the target's height.
				double targetY = player.m_20186_();
				double startZ = player.m_20189_();
				double frameStartY = player.m_20186_() + 1.0;

				// Spawn Projection Frames
				if (world instanceof ServerLevel spawnLevel1) {
					// This frame sits at the player's feet at the departure point. Its index
					// follows the hit count.
					ProjectionFrameEntity startFrame = new ProjectionFrameEntity(ModEntities.PROJECTION_FRAME.get(), spawnLevel1);
					startFrame.m_6034_(startX, frameStartY - 1.0, startZ);
					startFrame.setOwnerId(player.m_19879_());
					startFrame.setOwnerRot(player.m_146908_(), player.m_146909_());
					startFrame.setFrameIndex(hitCount); // Use hitCount for variety at start
					spawnLevel1.m_7967_(startFrame);
				}

				// Raycast to prevent clipping into walls
				Vec3 start1 = target.m_20182_().m_82520_(0, target.m_20206_() / 2.0f, 0);
				Vec3 end1 = new Vec3(targetX, targetY + player.m_20206_() / 2.0f, targetZ);
				ClipContext rc1 = new ClipContext(start1, end1, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player);
				BlockHitResult res1 = player.m_9236_().m_45547_(rc1);
				if (res1.m_6662_() == HitResult.Type.BLOCK) {
					targetX = res1.m_82450_().f_82479_;
					targetY = res1.m_82450_().f_82480_ - player.m_20206_() / 2.0f;
					targetZ = res1.m_82450_().f_82481_;
				}
				
				// Teleport
				player.m_6021_(targetX, targetY, targetZ);
				player.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_20182_().m_82520_(0, target.m_20206_() / 2.0f, 0));
				
				// Spawn Projection Frames during move
				if (world instanceof ServerLevel spawnLevel2) {
					int frames = 3;
					for (int i = 1; i <= frames; i++) {
						// ratio is 1/4, 2/4 and 3/4, so three frames sit evenly between the start
						// and the destination, with none at either end.
						double ratio = (double)i / (frames + 1);
						double fx = startX + (targetX - startX) * ratio;
						double fy = frameStartY + (targetY - frameStartY) * ratio;
						double fz = startZ + (targetZ - startZ) * ratio;
						
						ProjectionFrameEntity midFrame = new ProjectionFrameEntity(ModEntities.PROJECTION_FRAME.get(), spawnLevel2);
						midFrame.m_6034_(fx, fy - 1.0, fz);
						midFrame.setOwnerId(player.m_19879_());
						// Each in-between frame gets up to 30 degrees of random jitter on both
						// rotations and a random index from 0 to 23.
						midFrame.setOwnerRot(player.m_146908_() + (float)((Math.random() - 0.5) * 60.0), player.m_146909_() + (float)((Math.random() - 0.5) * 60.0));
						midFrame.setFrameIndex((int)(Math.random() * 24));
						spawnLevel2.m_7967_(midFrame);
					}
				}
				
				// Hit effect
				double output = nbt.m_128459_("starBlitzOutput");
				double outputMult = output / 150.0;
				// The attack damage attribute is clamped to 1..15 and then normalised to 0..1.
				// With output 150 and attack 15, baseMelee is 21 + 61.67 = 82.67, so each blitz
				// hit deals 82.67 × 0.025 ≈ 2.07. With output 0 and attack 1, a hit deals 19 ×
				// 0.025 = 0.475.
				double totalPower = Math.max(1.0, Math.min(player.m_21133_(Attributes.f_22281_), 15.0));
				double totalNorm = (totalPower - 1.0) / (15.0 - 1.0);
				double minHit = 19.0 + totalNorm * 57.05;
				double maxHit = 21.0 + totalNorm * 61.67;
				double baseMelee = minHit + outputMult * (maxHit - minHit);
				target.f_19802_ = 0; // every blitz hit registers
				target.m_6469_(player.m_269291_().m_269075_(player), (float) (baseMelee * 0.2 / 8.0));
				
								// Effects: Blitz Sound
				world.m_5594_(null, player.m_20183_(), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("naoyaaddon", "projection_dash")), SoundSource.PLAYERS, 0.3f, 1.5f);
				world.m_5594_(null, player.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 0.4f, 1.8f);
								// Impact effect
				BarrageProcedure.runCommand(player, "/photon fx photon:meleepunch entity @s 0 1.1 0 0 0 0 1.5 1.5 1.5 0 true true look");
				
				// The count rises only after a hit, so it both counts the hits dealt and picks the
				// next angle.
				nbt.m_128405_("starBlitzHitCount", hitCount + 1);
			} else {
				// Still in state, but hits are over. Wait for cleanup tick.
				if (tick > 18) {
					// Teleport in front of target
					double yaw = player.m_146908_() * (Math.PI / 180.0);
					double dist = 1.5;
					double x = target.m_20185_() - Math.sin(yaw) * dist;
					double z = target.m_20189_() + Math.cos(yaw) * dist;
					double y = target.m_20186_();

					// Raycast to prevent clipping into walls
					Vec3 start2 = target.m_20182_().m_82520_(0, target.m_20206_() / 2.0f, 0);
					Vec3 end2 = new Vec3(x, y + player.m_20206_() / 2.0f, z);
					ClipContext rc2 = new ClipContext(start2, end2, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player);
					BlockHitResult res2 = player.m_9236_().m_45547_(rc2);
					if (res2.m_6662_() == HitResult.Type.BLOCK) {
						x = res2.m_82450_().f_82479_;
						y = res2.m_82450_().f_82480_ - player.m_20206_() / 2.0f;
						z = res2.m_82450_().f_82481_;
					}

					player.m_6021_(x, y, z);
					player.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_20182_().m_82520_(0, target.m_20206_() / 2.0f, 0));

					// Final Spike / Throw
					double output = nbt.m_128459_("starBlitzOutput");
					double outputMult2 = output / 150.0;
					double totalPower2 = Math.max(1.0, Math.min(player.m_21133_(Attributes.f_22281_), 15.0));
					double totalNorm2 = (totalPower2 - 1.0) / (15.0 - 1.0);
					double minHit2 = 19.0 + totalNorm2 * 57.05;
					double maxHit2 = 21.0 + totalNorm2 * 61.67;
					double baseMelee2 = minHit2 + outputMult2 * (maxHit2 - minHit2);
					
					// The finisher uses 0.6 of the same base. For example, 82.67 gives about 49.6
					// damage.
					double finalHit = baseMelee2 * 0.6;
					// Effects: Final Impact
					target.f_19802_ = 0;
					target.m_6469_(player.m_269291_().m_269075_(player), (float) finalHit);
					target.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_11983_, SoundSource.PLAYERS, 1.5f, 0.55f);
					if (target.m_9236_() instanceof ServerLevel spawnLevel) {
						spawnLevel.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + target.m_20206_() / 2.0f, target.m_20189_(),
								20, 0.3, 0.3, 0.3, 0.1);
					}

					// The crash damage stored on the target is a fifth of the base, for example
					// about 16.5 at 82.67.
					target.getPersistentData().m_128347_("customFlowCrashDamage", baseMelee2 * 0.2);
					
					// Thrown away
					target.m_20256_(target.m_20184_().m_82520_(player.m_20154_().f_82479_ * 4, 0.5, player.m_20154_().f_82481_ * 4));
					target.f_19864_ = true;
					target.getPersistentData().m_128379_("flowThrownProjectile", true);
					target.getPersistentData().m_128405_("flowThrownTicks", 0);
					target.getPersistentData().m_128347_("grabThrowOutput", output);
					target.getPersistentData().m_128405_("flowOwnerId", player.m_19879_());

					// Clearing the flag means later calls return at the active check, so the combo
					// runs only once.
					nbt.m_128379_("starBlitzActive", false);
										// Final Throw Sounds
					world.m_5594_(null, target.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.5f, 1.0f);
					world.m_5594_(null, target.m_20183_(), SoundEvents.f_11668_, SoundSource.PLAYERS, 1.5f, 0.5f);
										// Final Throw effect
					BarrageProcedure.runCommand(player, "/photon fx photon:meleepunch entity @s 0 1.5 0 0 0 0 3.0 3.0 3.0 0 true true look");
				}
			}
		}

		// The counter advances on every active call, including those between actions, which is
		// what spaces the actions three ticks apart.
		tick++;
		nbt.m_128405_("starBlitzTick", tick);
	}
}
