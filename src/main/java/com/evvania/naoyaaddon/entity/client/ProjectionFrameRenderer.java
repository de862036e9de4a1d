/*
 * Draws projection frame entities as translucent GeckoLib models that take their alpha from the
 * entity and their tint from the owner. The draw is skipped for faded frames and for the local
 * player's own fist trail in first person. Trails, orbital frames and path previews get
 * full-bright light. actuallyRender reads the owner's style flags from the player capability, or
 * treats a Naobito NPC owner as that style, and picks a grey, a cycling soul colour or white.
 * Arrogant Beatdown warms that colour, and frozen frames and path previews get a second, slightly
 * larger faint pass.
 */
package com.evvania.naoyaaddon.entity.client;

import com.evvania.naoyaaddon.entity.NaobitoNPCEntity;
import com.evvania.naoyaaddon.entity.ProjectionFrameEntity;
import com.evvania.naoyaaddon.network.NaoyaAddonVariables;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class ProjectionFrameRenderer extends GeoEntityRenderer<ProjectionFrameEntity> {

	/**
	 * Six RGB triples, each channel 0..1, multiplied into the model colour; the index wraps modulo
	 * the array length, so adding or removing rows changes the length of the colour cycle.
	 */
	private static final float[][] SOUL_COLORS = {
			{ 1.0F, 0.5F, 0.0F },
			{ 1.0F, 1.0F, 0.0F },
			{ 0.0F, 1.0F, 0.0F },
			{ 0.0F, 1.0F, 1.0F },
			{ 0.0F, 0.0F, 1.0F },
			{ 0.65F, 0.0F, 0.93F }
	};
	/**
	 * Passed in place of the world's packedLight for glowing frames, so they ignore the light
	 * level where they stand.
	 */
	private static final int FULL_BRIGHT = 0xF000F0;

	public ProjectionFrameRenderer(EntityRendererProvider.Context context) {
		super(context, new ProjectionFrameModel());
		this.f_114477_ = 0.0F; // Afterimages cast no shadow
	}

	@Override
	public RenderType getRenderType(ProjectionFrameEntity animatable, ResourceLocation texture,
			@Nullable MultiBufferSource bufferSource, float partialTick) {
		// Translucent so the fading alpha shows
		return RenderType.m_110473_(texture);
	}

	@Override
	public void m_7392_(ProjectionFrameEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
			MultiBufferSource bufferSource, int packedLight) {
		// The 0.01 threshold also returns before any owner lookup or colour work happens.
		if (entity.getAlpha() <= 0.01F)
			return; // Fully faded

		// The owner's own fist trail would fill the first-person view
		Minecraft mc = Minecraft.m_91087_();
		// Only fist trails are hidden, and only when their owner id matches the local player's
		// entity id; the same player's other frames still draw.
		if (entity.isFistTrail() && mc.f_91074_ != null && entity.getOwnerId() == mc.f_91074_.m_19879_()
				&& mc.f_91066_.m_92176_().m_90612_())
			return;

		// Trails, orbital frames and path previews glow at full brightness
		boolean glowing = entity.isFistTrail() || entity.isOrbitalFrame() || entity.isPathProjection;
		super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, glowing ? FULL_BRIGHT : packedLight);
	}

	/**
	 * Both rotationYaw and partialTick are ignored: 180 minus the entity yaw, so a yaw of 30 turns
	 * the model by 150 degrees.
	 */
	@Override
	protected void applyRotations(ProjectionFrameEntity entity, PoseStack poseStack, float ageInTicks,
			float rotationYaw, float partialTick) {
		// Frames are snapshots: they face the synced owner yaw without interpolation
		poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - entity.m_146908_()));
	}

	/**
	 * The incoming alpha is replaced by the entity's own alpha, which is not clamped here; red,
	 * green and blue pass through unchanged.
	 */
	@Override
	public void preRender(PoseStack poseStack, ProjectionFrameEntity animatable, BakedGeoModel model,
			@Nullable MultiBufferSource bufferSource, @Nullable VertexConsumer buffer, boolean isReRender,
			float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
		super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick, packedLight,
				packedOverlay, red, green, blue, animatable.getAlpha());
	}

	@Override
	public void actuallyRender(PoseStack poseStack, ProjectionFrameEntity animatable, BakedGeoModel model,
			@Nullable RenderType renderType, MultiBufferSource bufferSource, @Nullable VertexConsumer buffer,
			boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green,
			float blue, float alpha) {
		// Alpha above 1 is capped at 1 for both the main pass and the shell pass below.
		float frameAlpha = Math.min(animatable.getAlpha(), 1.0F);

		boolean isNaobito = false;
		boolean isJarona = false;
		// If the owner id resolves to nothing, or to an entity that is neither the NPC nor a
		// player, both flags stay false and the tint stays white.
		Entity owner = animatable.m_9236_().m_6815_(animatable.getOwnerId());
		if (owner instanceof NaobitoNPCEntity) {
			isNaobito = true;
		} else if (owner instanceof Player pl) {
			// A player with no capability counts as neither style; Naobito wins, and the Jarona
			// flag is only read when Naobito is false.
			isNaobito = pl.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null)
					.map(cap -> cap.NaobitoProjectionStyle).orElse(false);
			if (!isNaobito) {
				isJarona = pl.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null)
						.map(cap -> cap.JaronaProjectionStyle).orElse(false);
			}
		}

		float r = 1.0F, g = 1.0F, b = 1.0F;
		if (isNaobito) {
			r = g = b = 0.92F;
		} else if (isJarona) {
			// Each frame of a trail takes the next soul colour
			int colorIdx = (animatable.getFrameIndex() + animatable.f_19797_ / 5) % SOUL_COLORS.length;
			// A negative frame index can make the remainder negative, so it is shifted back into
			// 0..5 before indexing.
			if (colorIdx < 0)
				colorIdx += SOUL_COLORS.length;
			r = SOUL_COLORS[colorIdx][0];
			g = SOUL_COLORS[colorIdx][1];
			b = SOUL_COLORS[colorIdx][2];
		}
		// Applied after the style tint, so it scales whichever colour was chosen: white becomes
		// (1, 0.85, 0.7).
		if (animatable.isArrogantBeatdown()) {
			// Arrogant Beatdown trails burn a little warmer
			g *= 0.85F;
			b *= 0.7F;
		}

		super.actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, isReRender,
				partialTick, packedLight, packedOverlay, r, g, b, frameAlpha);

		// Frozen frames and path previews get a faint outer shell, like the flow block frame
		if (!isNaobito && (animatable.isFrozen() || animatable.isPathProjection)) {
			// The push and pop keep the 1.04 scale from reaching anything drawn after this frame.
			poseStack.m_85836_();
			poseStack.m_85841_(1.04F, 1.04F, 1.04F);
			// Drawn as a re-render with 80% of the colour and 15% of the frame alpha, so a frame
			// at alpha 0.6 gets a shell at 0.09.
			super.actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, true,
					partialTick, packedLight, packedOverlay, r * 0.8F, g * 0.8F, b * 0.8F, 0.15F * frameAlpha);
			poseStack.m_85849_();
		}
	}
}
