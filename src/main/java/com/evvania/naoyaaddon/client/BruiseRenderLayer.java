/*
 * Draws a bruise texture over a player's head and hat whenever the player's persistent data holds
 * a bruise tick count above zero. Only those two model parts are rendered, scaled up slightly so
 * the overlay sits just outside the skin, using the light value the renderer passes in.
 */
package com.evvania.naoyaaddon.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public class BruiseRenderLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> 
{
    private static final ResourceLocation BRUISE_TEXTURE = new ResourceLocation("naoyaaddon", "textures/entity/bruise_overlay.png");

    public BruiseRenderLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> pRenderer) {
        super(pRenderer);
    }

    /**
     * Runs on each render of a player by this layer and draws nothing unless the bruise tick count
     * is above zero.
     */
    @Override
    @SuppressWarnings("deprecation")

    public void m_6494_(PoseStack pPoseStack, MultiBufferSource pBuffer, int pPackedLight, AbstractClientPlayer pLivingEntity, float pLimbSwing, float pLimbSwingAmount, float pPartialTick, float pAgeInTicks, float pNetHeadYaw, float pHeadPitch) 
    {
        // Check if they have the bruise tag
        if (pLivingEntity.getPersistentData().m_128451_("naoya_bruiseTicks") > 0) 
        
        {
            // Opens a pose entry that is closed after both parts render, so the 1.01 scale stays
            // out of later layers.
            pPoseStack.m_85836_();

            // Scale the overlay up slightly (1.01 = 101% size)
            float inflate = 1.01f;
            pPoseStack.m_85841_(inflate, inflate, inflate);

            PlayerModel<AbstractClientPlayer> model = this.m_117386_();

            // Get the VertexConsumer for the bruise texture
            VertexConsumer vertexconsumer = pBuffer.m_6299_(RenderType.m_110473_(BRUISE_TEXTURE));

            // Render only the head and hat parts
            model.f_102808_.m_104306_(pPoseStack, vertexconsumer, pPackedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
            // Both parts share one vertex consumer and pass 1.0 for all four colour channels, so
            // the texture is drawn untinted.
            model.f_102809_.m_104306_(pPoseStack, vertexconsumer, pPackedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);

            // Must pair with the earlier push; an unbalanced pose stack would skew the transforms
            // used for the rest of the frame.
            pPoseStack.m_85849_();
        }

    }
}
