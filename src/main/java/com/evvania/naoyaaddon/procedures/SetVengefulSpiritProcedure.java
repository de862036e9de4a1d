/*
 * Gives the entity named by the name argument the Vengeful_spirit technique by running cursedfate
 * commands as that entity. Server players also get two persistent-data flags, a worm head spawned
 * if they are not already riding one, and ability slots 1 to 6 reset to 0.
 */
package com.evvania.naoyaaddon.procedures;

import com.evvania.naoyaaddon.entity.WormHeadEntity;
import com.evvania.naoyaaddon.events.WormEvents;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class SetVengefulSpiritProcedure {
	public static void execute(CommandContext<CommandSourceStack> arguments, Entity entity) throws CommandSyntaxException {
		// entity is only checked for presence; the target always comes from the name argument.
		if (entity == null)
			return;
		Entity _targetEntity = EntityArgument.m_91452_(arguments, "name");
		if (_targetEntity != null && !_targetEntity.m_9236_().m_5776_() && _targetEntity.m_20194_() != null) {
			// The source sits at the target's position and rotation, with permission level 4 and
			// the target as its entity, so @s in the command resolves to the target.
			_targetEntity.m_20194_().m_129892_().m_230957_(new CommandSourceStack(CommandSource.f_80164_,
					_targetEntity.m_20182_(),
					_targetEntity.m_20155_(), _targetEntity.m_9236_() instanceof ServerLevel _level ? _level : null, 4,
					_targetEntity.m_7755_().getString(), _targetEntity.m_5446_(), _targetEntity.m_9236_().m_7654_(),
					_targetEntity), "/cursedfate Addon SetTechnique @s Vengeful_spirit");

			if (_targetEntity instanceof ServerPlayer _currentPlayer) {
				_currentPlayer.getPersistentData().m_128379_("naoya_worm", true);
				_currentPlayer.getPersistentData().m_128379_("naoya_wormByTechnique", true);
				
				// Skipping players who already ride a WormHeadEntity keeps a repeat run from
				// spawning a second worm.
				if (!(_currentPlayer.m_20202_() instanceof WormHeadEntity)) {
					WormEvents.spawnWorm(_currentPlayer);
				}
				CommandSourceStack stack = new CommandSourceStack(CommandSource.f_80164_,
						_targetEntity.m_20182_(),
						_targetEntity.m_20155_(), _targetEntity.m_9236_() instanceof ServerLevel _level ? _level : null, 4,
						_targetEntity.m_7755_().getString(), _targetEntity.m_5446_(), _targetEntity.m_9236_().m_7654_(),
						_targetEntity);
				// i from 1 to 6 builds the commands SetAbility1 through SetAbility6, each setting
				// that slot to 0 for @s.
				for (int i = 1; i <= 6; i++) {
					_targetEntity.m_20194_().m_129892_().m_230957_(stack, "/cursedfate Addon SetAbility" + i + " @s 0  ");
				}
			}
		}
	}

	public static final String TECHNIQUE_NAME = "Vengeful_spirit";
}
