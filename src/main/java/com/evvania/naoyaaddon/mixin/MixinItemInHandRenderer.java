/*
 * Shifts and rotates the first-person main hand, both the held item and the bare right arm, by a
 * block amount from 0 to 1. The amount comes from two persistent-data keys on the player and eases
 * over 5 ticks after each toggle. applyBlockTransform scales every offset and angle by it.
 */
package com.evvania.naoyaaddon.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandRenderer.class)
public class MixinItemInHandRenderer {
    /**
     * Runs just after the first m_85836_ call in renderArmWithItem, so the transform applies on
     * top of the state that call set up.
     */
    @Inject(method = "renderArmWithItem", at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/vertex/PoseStack;m_85836_()V", ordinal = 0, shift = At.Shift.AFTER))
    private void onRenderArmWithItem(
            AbstractClientPlayer player,
            float partialTicks,
            float pitch,
            InteractionHand hand,
            float swingProgress,
            ItemStack stack,
            float equippedProgress,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int combinedLight,
            CallbackInfo ci
    ) {
        if (player == null || hand != InteractionHand.MAIN_HAND || stack.m_41619_()) return;

        float blockProgress = getBlockProgress(player);

        if (blockProgress > 0.0f) {
            applyBlockTransform(poseStack, blockProgress);
        }
    }

    @Inject(method = "renderPlayerArm", at = @At("HEAD"))
    private void onRenderPlayerArm(
            PoseStack poseStack,
            MultiBufferSource buffer,
            int combinedLight,
            float equippedProgress,
            float swingProgress,
            HumanoidArm side,
            CallbackInfo ci
    ) {
        // renderPlayerArm has no player parameter, so the client's local player is read instead
        // and may be null.
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        if (side != HumanoidArm.RIGHT) return;

        float blockProgress = getBlockProgress(player);

        if (blockProgress > 0.0f) {
            applyBlockTransform(poseStack, blockProgress);
        }
    }

    private float getBlockProgress(AbstractClientPlayer player) {
        boolean isRaising = player.getPersistentData().m_128471_("flowBlockRaising");
        long lastToggleTick = player.getPersistentData().m_128454_("lastFlowBlockToggleTick");
        // Adds the value of m_91296_ to the whole tick difference since the toggle. For example, a
        // difference of 2 and a value of 0.5 give 2.5.
        float elapsedTicks = player.m_9236_().m_46467_() - lastToggleTick + Minecraft.m_91087_().m_91296_();
        float blockProgress = isRaising ? 0.0f : 1.0f;

        // Raising ramps from 0 to 1 over 5 ticks, so 2.5 elapsed gives 0.5. Lowering mirrors it
        // from 1 down to 0, and from 5 ticks on either direction sits at its clamp bound.
        if (isRaising) {
            blockProgress = Mth.m_14036_(elapsedTicks / 5.0f, 0.0f, 1.0f);
        } else {
            blockProgress = 1.0f - Mth.m_14036_(elapsedTicks / 5.0f, 0.0f, 1.0f);
        }

        return blockProgress;
    }

    private void applyBlockTransform(PoseStack poseStack, float progress) {
        if (progress <= 0.0f) return;

        // Every term is linear in progress, so at 0.5 the offset is (-0.15, 0.05, -0.2) and the
        // angles are -12.5, 12.5 and -7.5 degrees. Order matters because each rotation acts in the
        // frame the previous step left.
        poseStack.m_85837_(-0.3 * progress, 0.1 * progress, -0.4 * progress);
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-25.0f * progress));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(25.0f * progress));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(-15.0f * progress));
    }
}
