/*
 * Renders framed living entities drawn by GeckoLib with a frozen pose and a panel transform. At
 * render head it swaps in a stored partial tick, calls m_85836_, rotates to the panel yaw, tilts
 * about mid-height, applies a 0.001 third factor, rotates back and sets the entity's age from the
 * frozen pose. At render return it calls m_85849_ once per counted head call. PUSH_DEPTH pairs
 * head and return per entity id and thread.
 */
package com.evvania.naoyaaddon.mixin;

import com.evvania.naoyaaddon.client.FrameTracker;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

@Mixin(GeoEntityRenderer.class)
public class MixinGeoEntityRenderer {
	/**
	 * Counts, per entity id, how many head calls still await their return. ThreadLocal gives each
	 * rendering thread its own map, and nested renders of one entity stack their counts.
	 */
	private static final ThreadLocal<Map<Integer, Integer>> PUSH_DEPTH = ThreadLocal.withInitial(HashMap::new);

	/**
	 * ordinal 1 with argsOnly selects the second float parameter, the partial tick after
	 * entityYaw. require = 1 fails loading if neither method name matches.
	 */
	@ModifyVariable(method = {"render",
			"m_7392_"}, at = @At("HEAD"), ordinal = 1, argsOnly = true, remap = false, require = 1)
	private float modifyPartialTick(float originalPartialTick, Entity entity) {
		if (entity instanceof LivingEntity living && FrameTracker.isFramed(living.m_19879_())) {
			FrameTracker.AnimPose pose = FrameTracker.getFrozenPose(living.m_19879_());
			if (pose != null) {
				return pose.frozenPartialTick();
			}
		}
		return originalPartialTick;
	}

	@Inject(method = {"render", "m_7392_"}, at = @At("HEAD"), remap = false, require = 1)
	private void onRenderHead(Entity entity, float entityYaw, float partialTick, PoseStack poseStack,
			MultiBufferSource bufferSource, int packedLight, CallbackInfo callbackInfo) {
		if (entity instanceof LivingEntity living && FrameTracker.isFramed(living.m_19879_())) {
			Map<Integer, Integer> counts = PUSH_DEPTH.get();
			counts.put(living.m_19879_(), counts.getOrDefault(living.m_19879_(), 0) + 1);

			float panelYaw = FrameTracker.getEffectivePanelYaw(living.m_19879_(), living.m_146908_());
			float panelXTilt = FrameTracker.getXTilt(living.m_19879_());
			float panelTilt = FrameTracker.getTilt(living.m_19879_());

			// Only the exact value -90 turns the panel toward the player found by m_45924_ with
			// 10.0. For example, dx = 1 and dz = 0 give atan2(-1, 0) = -90 degrees, so panelTilt
			// becomes 90 minus the entity's yaw.
			if (panelXTilt == -90.0F) {
				double panelCenterX = Mth.m_14139_(partialTick, living.f_19790_, living.m_20185_());
				double panelCenterY = Mth.m_14139_(partialTick, living.f_19791_, living.m_20186_());
				double panelCenterZ = Mth.m_14139_(partialTick, living.f_19792_, living.m_20189_());
				Player nearestPlayer = living.m_9236_().m_45924_(panelCenterX, panelCenterY, panelCenterZ, 10.0D, false);
				if (nearestPlayer != null) {
					double playerX = Mth.m_14139_(partialTick, nearestPlayer.f_19790_, nearestPlayer.m_20185_());
					double playerZ = Mth.m_14139_(partialTick, nearestPlayer.f_19792_, nearestPlayer.m_20189_());
					double dx = playerX - panelCenterX;
					double dz = playerZ - panelCenterZ;
					float yawToPlayer = (float) Math.toDegrees(Math.atan2(-dx, dz));
					panelTilt = -yawToPlayer - living.m_146908_();
				}
			}

			poseStack.m_85836_();
			poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - panelYaw));
			// Tilts are skipped at zero. Otherwise the matching +pivotY and -pivotY calls make
			// both rotations turn about half of m_20206_ rather than the origin.
			if (panelTilt != 0.0F || panelXTilt != 0.0F) {
				float pivotY = living.m_20206_() * 0.5F;
				poseStack.m_252880_(0.0F, pivotY, 0.0F);
				if (panelXTilt != 0.0F)
					poseStack.m_252781_(Axis.f_252529_.m_252977_(panelXTilt));
				if (panelTilt != 0.0F)
					poseStack.m_252781_(Axis.f_252403_.m_252977_(panelTilt));
				poseStack.m_252880_(0.0F, -pivotY, 0.0F);
			}
			poseStack.m_85841_(1.0F, 1.0F, 0.001F);
			// Undoing the yaw after the 0.001 factor leaves that factor acting along the panel's
			// own facing rather than a world axis.
			poseStack.m_252781_(Axis.f_252436_.m_252977_(-(180.0F - panelYaw)));

			FrameTracker.AnimPose pose = FrameTracker.getFrozenPose(living.m_19879_());
			if (pose != null) {
				living.f_19797_ = (int) pose.ageInTicks();
				FrameTracker.currentRenderingFramedEntityTick = pose.ageInTicks();
			}
		}
	}

	@Inject(method = {"render", "m_7392_"}, at = @At("RETURN"), remap = false, require = 1)
	private void onRenderReturn(Entity entity, float entityYaw, float partialTick, PoseStack poseStack,
			MultiBufferSource bufferSource, int packedLight, CallbackInfo callbackInfo) {
		// This uses the stored count rather than isFramed, so each counted head call is balanced
		// even if the framed state changes mid-render, and entities never counted trigger nothing.
		if (entity instanceof LivingEntity living) {
			Map<Integer, Integer> counts = PUSH_DEPTH.get();
			int count = counts.getOrDefault(living.m_19879_(), 0);
			if (count > 0) {
				poseStack.m_85849_();
				count--;
				// Only when the outermost nested level returns is the entry dropped and the shared
				// tick reset to -1.
				if (count <= 0) {
					counts.remove(living.m_19879_());
					FrameTracker.currentRenderingFramedEntityTick = -1.0F;
				} else {
					counts.put(living.m_19879_(), count);
				}
			}
		}
	}
}
