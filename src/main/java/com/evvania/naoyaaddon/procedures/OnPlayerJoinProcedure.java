/*
 * Runs when a player logs in: it captures the text the cursedfate command prints for the player's
 * Technique, and when that text is exactly two quote characters it runs
 * SetTechniqueToVariableProcedure. It then reads the player-variables capability and sets
 * TextureOveride to true only when CursedfateTechnique equals NewTechnique and is neither empty
 * nor the two-quote string. getCommandResult supplies the command text by running the command
 * through a CommandSource that collects every message sent back.
 */
package com.evvania.naoyaaddon.procedures;

import com.evvania.naoyaaddon.network.NaoyaAddonVariables;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class OnPlayerJoinProcedure {
	@SubscribeEvent
	public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
		execute(event.getEntity().m_9236_(), event.getEntity());
	}

	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null || world.m_5776_())
			return;
		// The comparison is with the literal two-character string of quote marks, not with an
		// empty Java string.
		if (getCommandResult(entity, "/cursedfate Datapack ReturnAndPrint @s Technique").equals("\"\"")) {
			SetTechniqueToVariableProcedure.execute(world, entity);
		}
		// Each read falls back to a new default PlayerVariables when the capability is absent. The
		// early return leaves the flag alone unless both techniques match and hold a real value:
		// "X" with "X" passes, while "" or the two-quote string returns.
		if (!((entity.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null)
				.orElse(new NaoyaAddonVariables.PlayerVariables())).CursedfateTechnique)
				.equals((entity.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null)
						.orElse(new NaoyaAddonVariables.PlayerVariables())).NewTechnique)
				|| (((entity.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null)
						.orElse(new NaoyaAddonVariables.PlayerVariables())).CursedfateTechnique)
						.equals("\"\""))
				|| ((entity.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null)
						.orElse(new NaoyaAddonVariables.PlayerVariables())).CursedfateTechnique).isEmpty())
			return;
		entity.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
			capability.TextureOveride = true;
			capability.syncPlayerVariables(entity);
		});
	}

	/**
	 * Returns all captured message text joined in order, or an empty string when the guard fails
	 * or the command sends nothing back.
	 */
	private static String getCommandResult(Entity entity, String cmd) {
		StringBuilder result = new StringBuilder();
		if (!entity.m_9236_().m_5776_() && entity.m_20194_() != null) {
			CommandSource customOutput = new CommandSource() {
				@Override
				public void m_213846_(Component component) {
					result.append(component.getString());
				}

				public boolean m_6999_() {
					return true;
				}

				public boolean m_7028_() {
					return true;
				}

				public boolean m_6102_() {
					return false;
				}
			};
			// Runs at permission level 4 from the entity's position and rotation with the entity
			// as executor, so @s targets this player and any reply goes to customOutput.
			entity.m_20194_().m_129892_().m_230957_(
					new CommandSourceStack(customOutput, entity.m_20182_(), entity.m_20155_(),
							entity.m_9236_() instanceof ServerLevel ? (ServerLevel) entity.m_9236_() : null, 4,
							entity.m_7755_().getString(), entity.m_5446_(), entity.m_9236_().m_7654_(), entity),
					cmd);
		}
		return result.toString();
	}
}
