/*
 * Runs "/cursedfate Addon SetTechnique @s" followed by NewTechnique, as the given entity at its
 * position and rotation with permission level 4. NewTechnique is read from the entity's
 * PlayerVariables capability.
 */
package com.evvania.naoyaaddon.procedures;

import com.evvania.naoyaaddon.network.NaoyaAddonVariables;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class SetTechniqueToVariableProcedure {
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		{
			Entity _ent = entity;
			// The command is issued only when m_5776_ is false and m_20194_ returns a server;
			// otherwise nothing happens.
			if (!_ent.m_9236_().m_5776_() && _ent.m_20194_() != null) {
				// If the capability is absent, a new PlayerVariables supplies whatever default
				// NewTechnique has.
				_ent.m_20194_().m_129892_().m_230957_(
						new CommandSourceStack(CommandSource.f_80164_, _ent.m_20182_(), _ent.m_20155_(),
								_ent.m_9236_() instanceof ServerLevel ? (ServerLevel) _ent.m_9236_() : null, 4,
								_ent.m_7755_().getString(), _ent.m_5446_(), _ent.m_9236_().m_7654_(), _ent),
						"/cursedfate Addon SetTechnique @s " + (entity.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null)
								.orElse(new NaoyaAddonVariables.PlayerVariables())).NewTechnique);
			}
		}
	}
}
