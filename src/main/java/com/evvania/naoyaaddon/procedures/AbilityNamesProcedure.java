/*
 * Sets six ability slot labels for an entity by running the cursedfate Addon SetAbility command
 * once per slot, as the entity with permission level 4.
 */
package com.evvania.naoyaaddon.procedures;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public class AbilityNamesProcedure {
	public static void execute(Entity entity) {
		if (entity == null)
			return;
		// Returns when m_5776_ on the entity's level is true; the commands run only otherwise.
		if (entity.m_9236_().m_5776_())
			return;
//Set the names for the abilities
		if (entity.m_20194_() != null) {
			runCommand(entity, "/cursedfate Addon SetAbility5 @s 117 Tickle \u00A79Monster");
			runCommand(entity, "/cursedfate Addon SetAbility4 @s 116 Grab \u00A79Throw");
			runCommand(entity, "/cursedfate Addon SetAbility1 @s 113 Frame \u00A79Punch");
			runCommand(entity, "/cursedfate Addon SetAbility2 @s 114 Follow Up \u00A79Kick");
			runCommand(entity, "/cursedfate Addon SetAbility3 @s 115 Frame \u00A79Block");
			runCommand(entity, "/cursedfate Addon SetAbility6 @s 118 Dont you have a \u00A79heart?");
		}
	}


	/**
	 * Needs m_20194_() to be non-null, which execute checks first. The level is passed only when
	 * it is a ServerLevel, and null otherwise.
	 */
	public static void runCommand(Entity entity, String command) {
		entity.m_20194_().m_129892_().m_230957_(new CommandSourceStack(CommandSource.f_80164_,
				entity.m_20182_(), entity.m_20155_(),
				entity.m_9236_() instanceof ServerLevel ? (ServerLevel) entity.m_9236_() : null, 4,
				entity.m_7755_().getString(), entity.m_5446_(), entity.m_9236_().m_7654_(), entity), command);
	}

}
