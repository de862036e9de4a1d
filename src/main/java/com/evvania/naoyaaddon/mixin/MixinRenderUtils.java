/*
 * Lets FrameTracker override the tick value that geckolib's RenderUtils reports.
 */
package com.evvania.naoyaaddon.mixin;

import com.evvania.naoyaaddon.client.FrameTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import software.bernie.geckolib.util.RenderUtils;

@Mixin(RenderUtils.class)
public class MixinRenderUtils {
	/**
	 * A value of 0 or more replaces the result, e.g. 120 returns 120.0; a negative value lets the
	 * original method compute the tick.
	 */
	@Inject(method = "getCurrentTick", at = @At("HEAD"), cancellable = true, remap = false)
	private static void onGetCurrentTick(CallbackInfoReturnable<Double> cir) {
		if (FrameTracker.currentRenderingFramedEntityTick >= 0) {
			cir.setReturnValue((double)FrameTracker.currentRenderingFramedEntityTick);
		}
	}
}
