package com.evvania.naoyaaddon.command;

import com.evvania.naoyaaddon.entity.WormHeadEntity;
import com.evvania.naoyaaddon.events.WormEvents;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class WormTransformCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The on and off subcommands keep the naoya_worm flag in persistent data in line with
        // whether the player rides a WormHeadEntity.
        dispatcher.register(Commands.m_82127_("wormcurse")
                .requires(source -> source.m_6761_(2))

                // --- TRANSFORM ON ---
                .then(Commands.m_82127_("on")
                        .executes(ctx -> {
                            // naoya_worm is set before WormEvents.spawnWorm runs, so it is already
                            // present while the worm spawns.
                            ServerPlayer player = ctx.getSource().m_81375_();

                            // Worm form means riding a WormHeadEntity
                            if (player.m_20202_() instanceof WormHeadEntity) {
                                ctx.getSource().m_81352_(Component.m_237113_("You are already in worm form!"));
                                // Returns without touching the flag, so repeating on changes
                                // nothing.
                                return 0;
                            }

                            // Set NBT so events know what to do
                            player.getPersistentData().m_128379_("naoya_worm", true);

                            // Perform Transformation
                            WormEvents.spawnWorm(player);

                            ctx.getSource().m_288197_(() -> Component.m_237113_("Transformed into Worm Curse!"), true);
                            return 1;
                        }))

                // --- TRANSFORM OFF ---
                .then(Commands.m_82127_("off")
                        .executes(ctx -> {
                            // Order matters: the flag is cleared, the player dismounts and is made
                            // visible, and the worm is removed last, once the player is off it.
                            ServerPlayer player = ctx.getSource().m_81375_();

                            // Worm form means riding a WormHeadEntity
                            if (!(player.m_20202_() instanceof WormHeadEntity worm)) {
                                // If they aren't riding the worm, ensure the flag is clear so logic stays consistent
                                player.getPersistentData().m_128473_("naoya_worm");
                                ctx.getSource().m_81352_(Component.m_237113_("You are not in worm form."));
                                return 0;
                            }

                            // 1. Clear the worm flag
                            player.getPersistentData().m_128473_("naoya_worm");

                            // 2. Force Dismount
                            // The temporary flag marks this dismount as allowed.
                            player.getPersistentData().m_128379_("naoya_wormAllowDismount", true);
                            // The allow flag is cleared right after this single call, so it covers
                            // no later dismount.
                            player.m_8127_();
                            player.getPersistentData().m_128473_("naoya_wormAllowDismount");

                            // 3. Make the player visible again
                            player.m_6842_(false);

                            // 4. Remove the worm entity
                            worm.m_146870_();

                            // 5. Feedback
                            ctx.getSource().m_288197_(() -> Component.m_237113_("Returned to normal form."), true);
                            return 1;
                        })));
    }
}
