/*
 * Registers a cursedfate SetTechniqueEvolution Vengeful_spirit command that takes an entity
 * argument called name and hands the context to SetVengefulSpiritProcedure. When the source has no
 * entity, a fake player for the server level is used instead, so the procedure's null check does
 * not end the run early.
 */
package com.evvania.naoyaaddon.command;

import com.evvania.naoyaaddon.procedures.SetVengefulSpiritProcedure;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.util.FakePlayerFactory;

public class SetTechniqueEvolutionCommand {
	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(Commands.m_82127_("cursedfate").requires(s -> s.m_6761_(2))
				.then(Commands.m_82127_("SetTechniqueEvolution").then(Commands.m_82127_("Vengeful_spirit")
						.then(Commands.m_82129_("name", EntityArgument.m_91466_()).executes(arguments -> {
							Entity entity = arguments.getSource().m_81373_();
							// If the level is not a ServerLevel, entity stays null and the
							// procedure returns without doing anything.
							if (entity == null) {
								Level world = arguments.getSource().getUnsidedLevel();
								if (world instanceof ServerLevel _servLevel)
									entity = FakePlayerFactory.getMinecraft(_servLevel);
							}
							SetVengefulSpiritProcedure.execute(arguments, entity);
							// Returns 0 whatever the procedure did.
							return 0;
						})))));
	}
}
