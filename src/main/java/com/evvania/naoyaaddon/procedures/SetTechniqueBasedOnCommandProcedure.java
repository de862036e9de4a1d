/*
 * Copies the technique name stored on the command runner's addon capability onto the entity chosen
 * by the command's "name" argument. It does this by dispatching a cursedfate command whose source
 * is that target. The value is read from the caller, but the dispatched command uses @s, so it
 * applies to the target.
 */
package com.evvania.naoyaaddon.procedures;

import com.evvania.naoyaaddon.network.NaoyaAddonVariables;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public class SetTechniqueBasedOnCommandProcedure {
    public static void execute(CommandContext<CommandSourceStack> arguments, Entity entity) throws CommandSyntaxException {
        if (entity == null) return;

        Entity target = EntityArgument.m_91452_(arguments, "name");

        // Nothing runs client-side or when the target has no server to dispatch through.
        if (target == null || target.m_9236_().m_5776_() || target.m_20194_() == null) return;

        // If the capability is missing, a fresh PlayerVariables is used, so its default
        // NewTechnique is sent.
        String newTechnique = entity.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(new NaoyaAddonVariables.PlayerVariables())
                .NewTechnique;

        MinecraftServer server = target.m_20194_();
        // The stack is built around the target at permission level 4, so @s resolves to the target
        // and the command is allowed to run.
        CommandSourceStack stack = new CommandSourceStack(
                CommandSource.f_80164_,
                target.m_20182_(),
                target.m_20155_(),
                target.m_9236_() instanceof ServerLevel sl ? sl : null,
                4,
                target.m_7755_().getString(),
                target.m_5446_(),
                target.m_9236_().m_7654_(),
                target
        );

        server.m_129892_().m_230957_(stack, "/cursedfate Addon SetTechnique @s " + newTechnique);
    }
}
