/*
 * Draws translucent glass-textured quads at a player's right arm while the player's persistent
 * data has flowBlockRaising set, then plays a 15-tick dissolve after it clears. The layer entry
 * point moves the pose onto the arm part and calls the public static renderProjections. That
 * method's isFirstPerson switch skips the third-person offsets and rotations. Three static maps
 * keyed by player UUID carry state between frames: whether the flag was on, the player.m_6047_()
 * result sampled when it turned on, and the game time it turned off. That sampled result picks
 * between one large quad and a scattered 7×7 grid, and renderStaticQuad emits every double-sided
 * quad.
 */
package com.evvania.naoyaaddon.entity.client;

import com.evvania.naoyaaddon.network.NaoyaAddonVariables;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class FlowBlockLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

	/**
	 * Same six colours as the frame renderer; the Jarona style picks one from player.f_19797_ / 5
	 * modulo 6.
	 */
	private static final float[][] SOUL_COLORS = {
			{ 1.0F, 0.5F, 0.0F }, // 橙
			{ 1.0F, 1.0F, 0.0F }, // 黄
			{ 0.0F, 1.0F, 0.0F }, // 绿
			{ 0.0F, 1.0F, 1.0F }, // 青/蓝绿
			{ 0.0F, 0.0F, 1.0F }, // 蓝
			{ 0.65F, 0.0F, 0.93F } // 紫
	};

	public FlowBlockLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
		super(parent);
	}

	/**
	 * Positions the pose on the parent model's f_102811_ part and delegates with isFirstPerson
	 * false. The balanced pose calls keep that transform from reaching later layers.
	 */
	@Override
	public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
			AbstractClientPlayer player, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
			float netHeadYaw, float headPitch) {
		poseStack.m_85836_();
		// Attach the projections to the right arm's current pose
		this.m_117386_().f_102811_
				.m_104299_(poseStack);
		renderProjections(poseStack, bufferSource, player, partialTick, false);
		poseStack.m_85849_();
	}

	/**
	 * Per-player state shared by every call, in first or third person and from every
	 * FlowBlockLayer instance. Entries are only ever put, so each UUID keeps its last values.
	 */
	private static final Map<UUID, Long> disableTicks = new HashMap<>();
	private static final Map<UUID, Boolean> wasActiveMap = new HashMap<>();
	private static final Map<UUID, Boolean> wasHeavyMap = new HashMap<>();

	public static void renderProjections(PoseStack poseStack, MultiBufferSource bufferSource,
			AbstractClientPlayer player, float partialTick, boolean isFirstPerson) {
		boolean active = player.getPersistentData().m_128471_("flowBlockRaising");
		long gameTime = player.m_9236_().m_46467_();
		UUID uuid = player.m_20148_();

		// Edge detection. The heavy choice is sampled only on the frame the flag turns on and is
		// then held, so the layout cannot switch mid-raise. The off time is stamped only on the
		// frame it turns off.
		boolean wasActive = wasActiveMap.getOrDefault(uuid, false);
		boolean isHeavy;
		if (active) {
			if (!wasActive) {
				wasActiveMap.put(uuid, true);
				isHeavy = player.m_6047_();
				wasHeavyMap.put(uuid, isHeavy);
			} else {
				isHeavy = wasHeavyMap.getOrDefault(uuid, false);
			}
		} else {
			isHeavy = wasHeavyMap.getOrDefault(uuid, false);
			if (wasActive) {
				wasActiveMap.put(uuid, false);
				disableTicks.put(uuid, gameTime);
			}
		}

		float progress = 0.0F;
		if (!active) {
			// With no recorded off time (0), nothing is drawn. Otherwise progress runs 0 to 1 over
			// 15 ticks: 6 ticks elapsed plus partialTick 0.5 gives 6.5 / 15 ≈ 0.43. At elapsed 15,
			// progress is 1 or a bit more, so every alpha falls to 0 or below and each quad is
			// skipped.
			long disabledAt = disableTicks.getOrDefault(uuid, 0L);
			long elapsed = gameTime - disabledAt;
			if (elapsed > 15 || disabledAt == 0L) {
				return; // animation ends, don't render
			}
			progress = (elapsed + partialTick) / 15.0F;
		}

		poseStack.m_85836_();
		if (!isFirstPerson) {
			poseStack.m_85837_(-0.15, 0.45, 0.05);
			// Apply dissolve outward using the direction associated with the 60-degree standing tilt
			if (progress > 0.0F) {
				// The offset is the vector (dist, headUpOffset) turned by -1 radian. At progress
				// 1, y = 1·0.540 + 3·(-0.841) ≈ -1.98 and z = 0.841 + 3·0.540 ≈ 2.46.
				float tiltAngle = -1.0F;
				float dist = progress * 1.0F;
				float headUpOffset = progress * 3.0F; // strong dissolve pulling it away from the hand

				float upOut = (float) (dist * Math.cos(tiltAngle) + headUpOffset * Math.sin(tiltAngle));
				float fwdOut = (float) (-dist * Math.sin(tiltAngle) + headUpOffset * Math.cos(tiltAngle));
				float rightOut = 0.0F;

				poseStack.m_85837_(rightOut, upOut, fwdOut);
			}
		}

		if (isHeavy && !isFirstPerson) {
			poseStack.m_85837_(-0.15, 0.0, 0.0); // Shift 0.15 block along -X
		}

		// Third person only: 60° about Axis.f_252403_, then 90° about Axis.f_252529_. The second
		// rotation acts in the frame the first leaves, so swapping them changes the result.
		if (!isFirstPerson) {
			poseStack.m_252781_(Axis.f_252403_.m_252977_(60.0F));
		}

		if (!isFirstPerson) {
			poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0F));
		}

		int rows = 7;
		int columns = 7;
		float spacing = 0.16F;
		float halfW = 0.5F;
		float halfH = 0.5F;

		float baseR = 0.5294118F;
		float baseG = 0.7647059F;
		float baseB = 1.0F;
		float baseA = 0.6F; // default alpha

		float outlineR = baseR;
		float outlineG = baseG;
		float outlineB = baseB;
		float outlineA = 0.2F; // default outline alpha

		// Naobito takes precedence, and Jarona is read only when it is off. A player without the
		// capability gets neither, and so keeps the default tint and plain glass.
		boolean isNaobito = player.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null)
				.map(cap -> cap.NaobitoProjectionStyle).orElse(false);

		boolean isJarona = false;
		if (!isNaobito) {
			isJarona = player.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null)
					.map(cap -> cap.JaronaProjectionStyle).orElse(false);
		}

		ResourceLocation glassTexture = isNaobito
				? new ResourceLocation("minecraft", "textures/block/white_stained_glass.png")
				: new ResourceLocation("minecraft", "textures/block/glass.png");

		// Naobito uses white at body alpha 0.8 on the white stained glass texture. Jarona gives
		// body and outline the same cycling colour and keeps the default alphas.
		if (isNaobito) {
			baseR = 1.0F;
			baseG = 1.0F;
			baseB = 1.0F;
			baseA = 0.8F;
			outlineA = 0.3F;
		} else if (isJarona) {
			int colorIdx = (player.f_19797_ / 5) % SOUL_COLORS.length;
			if (colorIdx < 0)
				colorIdx += SOUL_COLORS.length;
			baseR = SOUL_COLORS[colorIdx][0];
			baseG = SOUL_COLORS[colorIdx][1];
			baseB = SOUL_COLORS[colorIdx][2];
			outlineR = baseR;
			outlineG = baseG;
			outlineB = baseB;
		}
		// Fade example: at progress 0.43 the default body alpha 0.6 becomes 0.6 × 0.57 ≈ 0.34.
		baseA *= (1.0F - progress);
		outlineA *= (1.0F - progress);

		// Heavy layout: one quad scaled 1.5, shrinking to 0.75 at progress 1. For non-Naobito
		// styles a 1.05-scaled outline quad is added at alpha 0.3, which fades with progress like
		// the body.
		if (isHeavy) {
			poseStack.m_85836_();
			float hoveredAlpha = baseA;
			float outlineAHov = (isNaobito ? 0.6F : 0.3F) * (1.0F - progress);

			// Dissolve parameters
			float scale = 1.5F * (1.0F - progress * 0.5F); // shrinks to half size when fully dissolved
			poseStack.m_85841_(scale, scale, scale);

			renderStaticQuad(poseStack, bufferSource, glassTexture, halfW, halfH, baseR, baseG, baseB, hoveredAlpha);
			if (!isNaobito) {
				poseStack.m_85836_();
				poseStack.m_85841_(1.05F, 1.05F, 1.05F); // 外框放大一点，凸显盒子外边框
				renderStaticQuad(poseStack, bufferSource, glassTexture, halfW, halfH, outlineR, outlineG, outlineB,
						outlineAHov);
				poseStack.m_85849_();
			}
			poseStack.m_85849_();
		} else {
			// Grid layout centred on cell (3,3). Cells whose squared offset exceeds 11 are
			// dropped, leaving a rough disc. Example: cell (i=0, j=3) has 9 and is kept, (0,2) has
			// 10 and is kept, (0,1) has 13 and is dropped.
			for (int i = 0; i < rows; i++) {
				for (int j = 0; j < columns; j++) {
					float distSq = (j - columns / 2) * (j - columns / 2) + (i - rows / 2) * (i - rows / 2);
					float radiusSq = 11.0f;
					if (distSq > radiusSq)
						continue;

					poseStack.m_85836_();

					// Seeded from the cell index alone, so each cell's jitter, scatter and size
					// are the same every frame and for every player. The order of the nextFloat
					// calls fixes which value feeds which offset.
					Random rand = new Random((long) i * columns + j + 12345L);

					// Cells curve back and tilt away from the centre. Example: cell (i=1, j=5) has
					// distSq 8, giving a z offset of -0.12, rotX -16° and rotY -16°.
					float zOff = -distSq * 0.015f;
					float rotX = (i - rows / 2) * 8.0f;
					float rotY = (j - columns / 2) * -8.0f;

					// Add jitter/scattering so that the box isn't a flat uniform grid
					float jx = (rand.nextFloat() - 0.5f) * 0.08f;
					float jy = (rand.nextFloat() - 0.5f) * 0.08f;
					float jz = (rand.nextFloat() - 0.5f) * 0.08f;

					// Incorporate progress-based dissolution scatter:
					float outX = (rand.nextFloat() - 0.5f) * 2.0f * progress;
					float outY = (rand.nextFloat() - 0.5f) * 2.0f * progress;
					float outZ = (rand.nextFloat() - 0.5f) * 2.0f * progress;

					// Rows are 0.65 of the column spacing apart: 0.104 against 0.16.
					poseStack.m_252880_((j - columns / 2) * spacing + jx + outX,
							(i - rows / 2) * (spacing * 0.65f) + jy + outY,
							zOff + jz + outZ);

					poseStack.m_252781_(Axis.f_252529_.m_252977_(rotX));
					poseStack.m_252781_(Axis.f_252436_.m_252977_(rotY));

					// Base size is 0.22 to 0.28 and is halved at full dissolve. It is then scaled
					// toward the edge by 1 - 0.04·distSq with a floor of 0.2, so distSq 10 gives a
					// factor of 0.6.
					float quadScale = 0.22f + rand.nextFloat() * 0.06f;
					quadScale *= (1.0F - progress * 0.5F); // They shrink as they dissolve
					quadScale *= Math.max(0.2f, (1.0f - distSq * 0.04f));
					poseStack.m_85841_(quadScale, quadScale, quadScale);

					renderStaticQuad(poseStack, bufferSource, glassTexture, halfW, halfH, baseR, baseG, baseB, baseA);
					if (!isNaobito) {
						poseStack.m_85836_();
						poseStack.m_85841_(1.1F, 1.1F, 1.1F); // 内部也稍微放大作为半透明的面包边
						renderStaticQuad(poseStack, bufferSource, glassTexture, halfW, halfH, outlineR, outlineG,
								outlineB, outlineA);
						poseStack.m_85849_();
					}

					poseStack.m_85849_();
				}
			}
		}

		poseStack.m_85849_();
	}

	/**
	 * Emits a halfW by halfH quad in the current pose's z = 0 plane, twice. The front face has
	 * normal +z; the back uses the same corners in reverse order with normal -z and mirrored U, so
	 * the quad shows from both sides. UVs span 0..1, so the whole texture is mapped. Every vertex
	 * carries the given colour and alpha, a fixed packed light value and OverlayTexture.f_118083_.
	 * Each call fetches the buffer for the texture's translucent render type.
	 */
	public static void renderStaticQuad(PoseStack pose, MultiBufferSource src, ResourceLocation texture,
			float halfW, float halfH, float r, float g, float b, float alpha) {
		// Skip quads that are basically invisible
		if (alpha <= 0.01f)
			return;

		VertexConsumer buffer = src
				.m_6299_(RenderType.m_234338_(texture));
		PoseStack.Pose entry = pose.m_85850_();
		Matrix4f mat = entry.m_252922_();
		Matrix3f mat3 = entry.m_252943_();

		float u0 = 0.0f, u1 = 1.0f;
		float v0 = 0.0f, v1 = 1.0f;

		buffer.m_252986_(mat, -halfW, halfH, 0.0f).m_85950_(r, g, b, alpha).m_7421_(u0, v1)
				.m_86008_(OverlayTexture.f_118083_)
				.m_85969_(15728880).m_252939_(mat3, 0.0f, 0.0f, 1.0f).m_5752_();
		buffer.m_252986_(mat, halfW, halfH, 0.0f).m_85950_(r, g, b, alpha).m_7421_(u1, v1)
				.m_86008_(OverlayTexture.f_118083_)
				.m_85969_(15728880).m_252939_(mat3, 0.0f, 0.0f, 1.0f).m_5752_();
		buffer.m_252986_(mat, halfW, -halfH, 0.0f).m_85950_(r, g, b, alpha).m_7421_(u1, v0)
				.m_86008_(OverlayTexture.f_118083_)
				.m_85969_(15728880).m_252939_(mat3, 0.0f, 0.0f, 1.0f).m_5752_();
		buffer.m_252986_(mat, -halfW, -halfH, 0.0f).m_85950_(r, g, b, alpha).m_7421_(u0, v0)
				.m_86008_(OverlayTexture.f_118083_)
				.m_85969_(15728880).m_252939_(mat3, 0.0f, 0.0f, 1.0f).m_5752_();

		buffer.m_252986_(mat, -halfW, halfH, 0.0f).m_85950_(r, g, b, alpha).m_7421_(u1, v1)
				.m_86008_(OverlayTexture.f_118083_)
				.m_85969_(15728880).m_252939_(mat3, 0.0f, 0.0f, -1.0f).m_5752_();
		buffer.m_252986_(mat, -halfW, -halfH, 0.0f).m_85950_(r, g, b, alpha).m_7421_(u1, v0)
				.m_86008_(OverlayTexture.f_118083_)
				.m_85969_(15728880).m_252939_(mat3, 0.0f, 0.0f, -1.0f).m_5752_();
		buffer.m_252986_(mat, halfW, -halfH, 0.0f).m_85950_(r, g, b, alpha).m_7421_(u0, v0)
				.m_86008_(OverlayTexture.f_118083_)
				.m_85969_(15728880).m_252939_(mat3, 0.0f, 0.0f, -1.0f).m_5752_();
		buffer.m_252986_(mat, halfW, halfH, 0.0f).m_85950_(r, g, b, alpha).m_7421_(u0, v1)
				.m_86008_(OverlayTexture.f_118083_)
				.m_85969_(15728880).m_252939_(mat3, 0.0f, 0.0f, -1.0f).m_5752_();
	}

}
