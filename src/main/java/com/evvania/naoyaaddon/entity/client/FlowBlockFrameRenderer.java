/*
 * Renders the flow-block frame entity through GeckoLib, tinting and fading it according to who
 * owns it. The entity's own getAlpha() drives both preRender and actuallyRender, so fade-in and
 * fade-out scale every pass. Each frame, actuallyRender looks up the owner by id and chooses a
 * style. A Naobito NPC, or a player with the Naobito flag, gets one pale grey pass. A player with
 * the Jarona flag gets a colour cycling through SOUL_COLORS plus a slightly larger outline pass.
 * Any other owner, including none found, gets a white body plus a faint white outline.
 */
package com.evvania.naoyaaddon.entity.client;

import com.evvania.naoyaaddon.entity.NaobitoNPCEntity;
import com.evvania.naoyaaddon.network.NaoyaAddonVariables;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class FlowBlockFrameRenderer extends GeoEntityRenderer<FlowBlockFrameEntity> {

	/**
	 * Six RGB triples in the 0..1 range; actuallyRender picks one with animatable.f_19797_ / 5
	 * modulo 6, so each entry holds for five steps of that counter.
	 */
	private static final float[][] SOUL_COLORS = {
			{ 1.0F, 0.5F, 0.0F }, // 橙
			{ 1.0F, 1.0F, 0.0F }, // 黄
			{ 0.0F, 1.0F, 0.0F }, // 绿
			{ 0.0F, 1.0F, 1.0F }, // 青/蓝绿
			{ 0.0F, 0.0F, 1.0F }, // 蓝
			{ 0.65F, 0.0F, 0.93F } // 紫
	};

	public FlowBlockFrameRenderer(EntityRendererProvider.Context context) {
		super(context, new FlowBlockFrameModel());
		this.f_114477_ = 0.0F; // No shadow
	}

	@Override
	public RenderType getRenderType(FlowBlockFrameEntity animatable, ResourceLocation texture,
			@Nullable MultiBufferSource bufferSource, float partialTick) {
		// Use translucent render type to support per-vertex alpha and fading
		return RenderType.m_234338_(texture);
	}

	/**
	 * The alpha argument the caller passes is replaced with animatable.getAlpha(), so only the
	 * entity's own alpha reaches the GeckoLib setup.
	 */
	@Override
	public void preRender(PoseStack poseStack, FlowBlockFrameEntity animatable, BakedGeoModel model,
			@Nullable MultiBufferSource bufferSource, @Nullable VertexConsumer buffer, boolean isReRender,
			float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
		// Apply entity alpha (handles fade-in and fade-out)
		super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick, packedLight,
				packedOverlay, red, green, blue, animatable.getAlpha());
	}

	@Override
	public void actuallyRender(PoseStack poseStack, FlowBlockFrameEntity animatable, BakedGeoModel model,
			@Nullable RenderType renderType, MultiBufferSource bufferSource,
			@Nullable VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red,
			float green, float blue, float alpha) {

		// Base texture is rendered partly transparent
		float baseAlpha = 0.8F * Math.min(animatable.getAlpha(), 1.0F);

		// isNaobito takes precedence, because the Jarona capability is only read when the Naobito
		// one is false. Both flags stay false if the owner lookup returns null or an entity of
		// another type.
		boolean isNaobito = false;
		boolean isJarona = false;
		Entity owner = animatable.m_9236_().m_6815_(animatable.getOwnerId());
		if (owner instanceof NaobitoNPCEntity) {
			isNaobito = true;
		} else if (owner instanceof Player pl) {
			// A player without the capability attached reads as false through orElse.
			isNaobito = pl.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null)
					.map(cap -> cap.NaobitoProjectionStyle).orElse(false);
			if (!isNaobito) {
				isJarona = pl.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null)
						.map(cap -> cap.JaronaProjectionStyle).orElse(false);
			}
		}

		float r = 1.0F, g = 1.0F, b = 1.0F;
		if (isJarona) {
			// Example: f_19797_ = 37 gives 37 / 5 = 7 and 7 % 6 = 1, the yellow triple. The fix-up
			// keeps the index in 0..5 for a negative counter, since Java's % keeps the dividend's
			// sign.
			int colorIdx = (animatable.f_19797_ / 5) % SOUL_COLORS.length;
			if (colorIdx < 0)
				colorIdx += SOUL_COLORS.length;
			r = SOUL_COLORS[colorIdx][0];
			g = SOUL_COLORS[colorIdx][1];
			b = SOUL_COLORS[colorIdx][2];
		}
		// The outline takes the Jarona colour dimmed to 80%, so orange (1, 0.5, 0) becomes (0.8,
		// 0.4, 0). The other styles outline in white.
		float oR = isJarona ? r * 0.8F : 1.0F;
		float oG = isJarona ? g * 0.8F : 1.0F;
		float oB = isJarona ? b * 0.8F : 1.0F;

		float targetAlpha = isNaobito ? 0.5F : 0.15F;
		// getAlpha() is capped at 1 in both formulas. Example: getAlpha() 0.4 gives an outline
		// alpha of 0.15 × 0.4 = 0.06 and a body alpha of 0.8 × 0.4 = 0.32.
		float finalOutlineAlpha = targetAlpha * Math.min(animatable.getAlpha(), 1.0F);

		// Body pass, tinted grey 0.92 for Naobito, the soul colour for Jarona and white otherwise,
		// always at baseAlpha.
		super.actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, isReRender,
				partialTick, packedLight, packedOverlay, isNaobito ? 0.92F : (isJarona ? r : 1.0F),
				isNaobito ? 0.92F : (isJarona ? g : 1.0F), isNaobito ? 0.92F : (isJarona ? b : 1.0F),
				baseAlpha);

		// Second pass of the same model. The surrounding pose-stack calls confine the 1.04 scale
		// to this pass only.
		if (!isNaobito) {
			poseStack.m_85836_();
			poseStack.m_85841_(1.04F, 1.04F, 1.04F); // Slightly larger outer shell drawn as an outline
			super.actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, isReRender,
					partialTick, packedLight, packedOverlay, oR, oG, oB, finalOutlineAlpha);
			poseStack.m_85849_();
		}
	}
}
