/*
 * Draws a skull model with the skeleton texture at a player's head, but only while
 * CounterCutsceneEntity reports that player in an impact frame. The skull model is built once in
 * the constructor and reused for every render call. Each call pushes the pose, moves to the head,
 * flips and scales into skull space, draws the skull, and pops the pose.
 */
package com.evvania.naoyaaddon.client;

import com.evvania.naoyaaddon.entity.CounterCutsceneEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.SkullModel;
import net.minecraft.client.model.SkullModelBase;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.SkullBlockRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.SkullBlock;

/**
 * Renders a skeleton skull on a player's head while the player is in an impact frame.
 */
public class SkullImpactRenderLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /**
     * Created once per layer instance in the constructor and reused across frames instead of being
     * rebuilt on each render.
     */
    private final SkullModelBase skullModel;
    private static final ResourceLocation SKULL_TEXTURE = new ResourceLocation("textures/entity/skeleton/skeleton.png");

    public SkullImpactRenderLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderer) {
        super(renderer);
        this.skullModel = new SkullModel(Minecraft.m_91087_().m_167973_().m_171103_(ModelLayers.f_171240_));
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffer, int blockLight,
                       AbstractClientPlayer entity,
                       float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {

        // ── Skull rendering (the actual head) ────────────────────────────
        if (CounterCutsceneEntity.isPlayerInImpactFrame(entity)) {
            // After the two scales below, the net scale is (-1*0.95, -1*-0.95, 1*-0.95) = (-0.95,
            // 0.95, -0.95): the skull is drawn at 95% size with X and Z mirrored.
            pose.m_85836_();

            // 1. Transform pose to head position
            this.m_117386_().f_102808_
                    .m_104299_(pose);

            // 2. Flip into skull model space
            pose.m_85841_(-1.0f, -1.0f, 1.0f);
            // 3. Scale slightly down and flip again
            pose.m_85841_(0.95f, -0.95f, -0.95f);

            skullModel.m_6251_(0.0f, netHeadYaw, headPitch);
            skullModel.m_6251_(0.0f, 0.0f, 0.0f); // Reset
            
            // 4. Skeleton skull render type lookup (result unused)
            SkullBlockRenderer.m_112523_(SkullBlock.Types.SKELETON, null);

            // 5. Render with the skeleton texture
            RenderType skullRenderType = RenderType.m_110458_(SKULL_TEXTURE);
            // Drawn with full color and alpha and no overlay tint, using the same packed light
            // value that this layer received.
            skullModel.m_7695_(pose,
                    buffer.m_6299_(skullRenderType),
                    blockLight, OverlayTexture.f_118083_,
                    1.0f, 1.0f, 1.0f, 1.0f);

            // Balances the push above so the head transform and the flips do not carry over into
            // other layers rendered from the same stack.
            pose.m_85849_();
        }
    }
}
