/*
 * Adds two particle commands to cursedfate's sure-hit domain procedure for entities whose
 * FallingBlossomEmotionActive flag is set. The hook runs before the original procedure and never
 * cancels it, so the domain's own effect still applies afterwards.
 */
package com.evvania.naoyaaddon.mixin;

import com.evvania.naoyaaddon.network.NaoyaAddonVariables;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "cursedfate.procedures.SureHitEffectInDomainAreaProcedure", remap = false)
public class MixinSureHitEffectInDomainAreaProcedure {
	@Inject(method = "execute", at = @At("HEAD"), remap = false)
	private static void onSureHitExecute(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
		if (entity == null || world == null)
			return;
		// An entity without the capability gets no effects; both commands below run from a source
		// built from the entity, so @s resolves to that entity and the effects attach to it.
		entity.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(data -> {
			// The modulo limits the commands to calls where f_19797_ is a multiple of 4, e.g. 0, 4
			// or 8, and the instanceof check skips any level that is not a ServerLevel.
			if (data.FallingBlossomEmotionActive && entity.f_19797_ % 4 == 0 && world instanceof ServerLevel _level) {
				// Slice barrage effect
				_level.m_7654_().m_129892_().m_230957_(
						new CommandSourceStack(CommandSource.f_80164_, entity.m_20182_(), entity.m_20155_(), _level, 4,
								entity.m_7755_().getString(), entity.m_5446_(), _level.m_7654_(), entity),
						"/photon fx photon:slicebarrage entity @s 0 1 0 0 0 0 0.4 0.4 0.4 0 true true");

				// Heavy slice effect
				_level.m_7654_().m_129892_().m_230957_(
						new CommandSourceStack(CommandSource.f_80164_, entity.m_20182_(), entity.m_20155_(), _level, 4,
								entity.m_7755_().getString(), entity.m_5446_(), _level.m_7654_(), entity),
						"/photon fx photon:heavyslice entity @s 0 1 0 0 0 0 0.4 0.4 0.4 0 true true look");
			}
		});
	}
}
