/*
 * Registers /projectionnpcspawn, built like /projectiondestruction but for
 * NaoyaAddonConfig.npcSpawning. A boolean argument sets the field and calls m_77762_; no argument
 * reports the current value.
 */
package com.evvania.naoyaaddon.command;

import com.evvania.naoyaaddon.config.NaoyaAddonConfig;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public class NpcSpawningCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Both forms require permission level 2.
        dispatcher.register(Commands.m_82127_("projectionnpcspawn")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("value", BoolArgumentType.bool())
                        .executes(context -> {
                            boolean value = BoolArgumentType.getBool(context, "value");
                            NaoyaAddonConfig config = NaoyaAddonConfig.get(context.getSource().m_81372_());
                            config.npcSpawning = value;
                            // Follows the field write, as in the block-destruction command.
                            config.m_77762_();
                            context.getSource().m_288197_(() -> Component.m_237113_("NPC Spawning set to " + value), true);
                            return 1;
                        })
                )
                .executes(context -> {
                    NaoyaAddonConfig config = NaoyaAddonConfig.get(context.getSource().m_81372_());
                    // The query path passes false as the second argument to m_288197_, while the
                    // set path passes true.
                    context.getSource().m_288197_(() -> Component.m_237113_("NPC Spawning is currently " + config.npcSpawning), false);
                    return 1;
                })
        );
    }
}
