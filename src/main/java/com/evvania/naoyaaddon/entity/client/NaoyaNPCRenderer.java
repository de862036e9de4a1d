/*
 * Renders NaoyaNPCEntity through GeckoLib using NaoyaNPCModel, and sets f_114477_ to 0.5. One item
 * layer draws the entity's m_21205_ stack on the model's "rightItem" bone. For every other bone
 * the layer returns null, so no item is drawn there. The layer also replaces the default per-bone
 * item drawing with its own offset, scale and rotation.
 */
package com.evvania.naoyaaddon.entity.client;

import com.evvania.naoyaaddon.entity.NaoyaNPCEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.BlockAndItemGeoLayer;

public class NaoyaNPCRenderer extends GeoEntityRenderer<NaoyaNPCEntity> {
	public NaoyaNPCRenderer(EntityRendererProvider.Context context) {
		super(context, new NaoyaNPCModel());
		this.f_114477_ = 0.5F;

		this.addRenderLayer(new BlockAndItemGeoLayer<NaoyaNPCEntity>(this) {
			@Override
			@Nullable
			protected ItemStack getStackForBone(GeoBone bone, NaoyaNPCEntity animatable) {
				// Only a bone whose name equals "rightItem" exactly carries an item, so that name
				// must match the bone in NaoyaNPCModel's geometry.
				if (bone.getName().equals("rightItem"))
					return animatable.m_21205_();
				return null;
			}

			@Override
			protected ItemDisplayContext getTransformTypeForStack(GeoBone bone, ItemStack stack,
					NaoyaNPCEntity animatable) {
				return ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
			}

			@Override
			protected void renderStackForBone(PoseStack poseStack, GeoBone bone, ItemStack stack,
					NaoyaNPCEntity animatable, MultiBufferSource bufferSource, float partialTick,
					int packedLight, int packedOverlay) {
				// The pose is pushed before the adjustments and popped after the draw. This keeps
				// the 0.1 and -0.05 offset, the 0.4 scale and the rotation local to this item, so
				// later bones are unaffected.
				poseStack.m_85836_();
				poseStack.m_85837_(0, 0.1, -0.05);
				poseStack.m_85841_(0.4F, 0.4F, 0.4F);
				// Turns the item -90 degrees about Y and 90 degrees about Z, converted to radians,
				// before it is drawn with ItemDisplayContext.FIXED.
				poseStack.m_252781_(new Quaternionf().rotationXYZ(0, (float) Math.toRadians(-90), (float) Math.toRadians(90)));
				Minecraft.m_91087_().m_91291_().m_269128_(stack, ItemDisplayContext.FIXED, packedLight,
						packedOverlay, poseStack, bufferSource, animatable.m_9236_(), animatable.m_19879_());
				poseStack.m_85849_();
			}
		});
	}
}
