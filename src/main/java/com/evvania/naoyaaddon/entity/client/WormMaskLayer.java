/*
 * Adds a second render pass to the worm head model. When the entity found through m_146895_ is a
 * player whose WormSkinPalleteStyle capability flag is set, the whole baked model is drawn again
 * with a mask texture over the normal pass. ToggleWormStylePacket flips that flag, and this layer
 * reads it on every render call.
 */
package com.evvania.naoyaaddon.entity.client;

import com.evvania.naoyaaddon.entity.WormHeadEntity;
import com.evvania.naoyaaddon.network.NaoyaAddonVariables;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class WormMaskLayer extends GeoRenderLayer<WormHeadEntity> {
    private static final ResourceLocation MASK_TEXTURE =
            new ResourceLocation("naoyaaddon", "textures/entity/worm_curse_mask_overlay.png");

    public WormMaskLayer(GeoRenderer<WormHeadEntity> entityRendererIn) {
        super(entityRendererIn);
    }

    @Override
    public void render(PoseStack poseStack, WormHeadEntity animatable, BakedGeoModel bakedModel,
                       RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                       float partialTick, int packedLight, int packedOverlay) {

        // Get the player riding the worm
        boolean isSkinPalette = false;
        // A non-player, or a player without the capability, leaves isSkinPalette false, so no
        // overlay is drawn.
        if (animatable.m_146895_() instanceof Player player) {
            isSkinPalette = player.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null)
                    .map(c -> c.WormSkinPalleteStyle)
                    .orElse(false);
        }

        if (isSkinPalette) {
            // Re-render the entity on top using our mask texture
            RenderType maskRenderType = RenderType.m_110458_(MASK_TEXTURE);
            // Packed light and overlay are passed through unchanged, so the mask takes the base
            // pass's lighting. The four 1f values leave its colour untinted and fully opaque.
            getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable,
                    maskRenderType, bufferSource.m_6299_(maskRenderType),
                    partialTick, packedLight, packedOverlay, 1f, 1f, 1f, 1f);
        }
    }
}
