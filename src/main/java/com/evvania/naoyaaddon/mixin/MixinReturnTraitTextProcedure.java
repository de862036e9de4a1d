/*
 * Replaces the trait description from cursedfate's procedure when the entity has Supreme Instinct,
 * choosing between two texts based on its technique.
 */
package com.evvania.naoyaaddon.mixin;

import com.evvania.naoyaaddon.network.NaoyaAddonVariables;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "cursedfate.procedures.ReturnTraitTextProcedure", remap = false)
public class MixinReturnTraitTextProcedure {
	/**
	 * Setting the return value at the head skips the original method; a null entity, or one
	 * without the flag, falls through to the original text.
	 */
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
	private static void onReturnTraitText(Entity entity, CallbackInfoReturnable<String> cir) {
		if (entity != null) {
			boolean hasSupremeInstinct = entity.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null)
					.map(data -> data.HasSupremeInstinct)
					.orElse(false);
			
			if (hasSupremeInstinct) {
				String technique = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).map(vars -> vars.Technique).orElse("");
				// Only a technique containing Projection adds the dodge-chance clause; a missing
				// capability yields an empty string and the shorter text.
				if (technique != null && technique.contains("Projection")) {
					cir.setReturnValue("\u00A71Supreme Instinct\u00A7r: \u00A7111.5% Dodge chance\u00A7r, passive \u00A7b+15% Speed\u00A7r and \u00A7c+10% Atk Speed\u00A7r.");
				} else {
					cir.setReturnValue("\u00A71Supreme Instinct\u00A7r: passive \u00A7b+15% Speed\u00A7r and \u00A7c+10% Atk Speed\u00A7r.");
				}
			}
		}
	}
}
