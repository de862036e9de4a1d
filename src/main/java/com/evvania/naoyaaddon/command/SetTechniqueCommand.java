/*
 * When Forge fires RegisterCommandsEvent, registers the /cursedfate command tree and then the
 * addon's other commands on the same dispatcher. /cursedfate SetTechnique ProjectionSorcery <name>
 * hands the whole context to SetTechniqueBasedOnCommandProcedure. /cursedfate SetTrait
 * SupremeInstinct <name> clears the target's traits, then sets and syncs its HasSupremeInstinct
 * capability flag. Both branches need permission level 2 and return 0 when they finish.
 */
package com.evvania.naoyaaddon.command;

import com.evvania.naoyaaddon.network.NaoyaAddonVariables;
import com.evvania.naoyaaddon.procedures.SetTechniqueBasedOnCommandProcedure;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import cursedfate.procedures.RemoveAllTraitsProcedure;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class SetTechniqueCommand {
    @SubscribeEvent
    public static void registerCommand(RegisterCommandsEvent event) {
        event.getDispatcher()
                .register(
                                Commands.m_82127_("cursedfate")
                                        .requires(s -> s.m_6761_(2))
                                        .then(
                                                Commands.m_82127_("SetTechnique")
                                                        .then(Commands.m_82127_("ProjectionSorcery")
                                                .then(Commands.m_82129_("name", EntityArgument.m_91466_())
                                                        .executes(arguments -> {
                                                            Level world = arguments.getSource().getUnsidedLevel();
                                                            Entity entity = arguments.getSource().m_81373_();
                                                            // When the source has no entity, a FakePlayerFactory
                                                            // player stands in; the entity stays null only if
                                                            // the level is not a ServerLevel.
                                                            if (entity == null && world instanceof ServerLevel _slevel)
                                                                entity = FakePlayerFactory.getMinecraft(_slevel);
                                                            // This executor never reads the name argument
                                                            // itself; it passes the full context on.
                                                            SetTechniqueBasedOnCommandProcedure.execute(arguments, entity);
                                                            return 0;
                                                        })
                                        )))
                                        .then(Commands.m_82127_("SetTrait")
                                                .then(Commands.m_82127_("SupremeInstinct")
                                                        .then(Commands.m_82129_("name", EntityArgument.m_91466_())
                                                                .executes(arguments -> {
                                                                    Level world = arguments.getSource().getUnsidedLevel();
                                                                    // getEntity can throw CommandSyntaxException, which
                                                                    // ends the executor before any change is made.
                                                                    final Entity target = getEntity(arguments, "name");
                                                                    if (target != null) {
                                                                        // Traits are cleared before the flag is set, so
                                                                        // RemoveAllTraitsProcedure cannot undo the new flag.
                                                                        // If the capability is absent, ifPresent skips both
                                                                        // the write and the sync.
                                                                        RemoveAllTraitsProcedure.execute(target);
                                                                        target.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent((capability) -> {
                                                                            capability.HasSupremeInstinct = true;
                                                                            capability.syncPlayerVariables(target);
                                                                        });
                                                                        // The message goes only to players, and only when
                                                                        // m_5776_() is false for their level.
                                                                        if (target instanceof Player _player && !_player.m_9236_().m_5776_())
                                                                            _player.m_5661_(Component.m_237113_("\u00A7fYou have been blessed with \u00A71\u00A7nSupreme Instinct\u00A7r"), true);
                                                                    }
                                                                    return 0;
                                                                })
                                                        )
                                                )
                                        )
        );

        // These command classes have no subscriber annotation of their own, so these calls are
        // what registers them, on the dispatcher from this event.
        ForceCutsceneCommand.register(event.getDispatcher());
        NaoyaGriefingCommand.register(event.getDispatcher());
        NpcSpawningCommand.register(event.getDispatcher());
        WormTransformCommand.register(event.getDispatcher());
        SetTechniqueEvolutionCommand.register(event.getDispatcher());
    }

    /**
     * Thin wrapper over EntityArgument.m_91452_ that keeps the checked CommandSyntaxException in
     * its signature.
     */
    private static Entity getEntity(CommandContext<CommandSourceStack> arguments, String argument) throws CommandSyntaxException {
        return EntityArgument.m_91452_(arguments, argument);
    }
}
