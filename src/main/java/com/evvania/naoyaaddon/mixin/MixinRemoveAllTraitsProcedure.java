/*
 * Clears the Supreme Instinct flag and syncs it whenever cursedfate's trait-removal procedure
 * runs.
 */
package com.evvania.naoyaaddon.mixin;

import com.evvania.naoyaaddon.network.NaoyaAddonVariables;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "cursedfate.procedures.RemoveAllTraitsProcedure", remap = false)
public class MixinRemoveAllTraitsProcedure {
	/**
	 * The hook runs at the head without cancelling, so the original removal still runs afterwards;
	 * a null entity, or one without the capability, is left alone.
	 */
	@Inject(method = "execute", at = @At("HEAD"), remap = false)
	private static void onRemoveTraits(Entity entity, CallbackInfo ci) {
		if (entity != null) {
			entity.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(data -> {
				data.HasSupremeInstinct = false;
				data.syncPlayerVariables(entity);
			});
		}
	}
}
