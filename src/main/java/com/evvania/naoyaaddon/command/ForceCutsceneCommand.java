/*
 * Registers /forcecutscene <maki> <naoya>, which spawns a CounterCutsceneEntity at the second
 * player's position, records both players' UUIDs on it and plays the cutscene sound there.
 */
package com.evvania.naoyaaddon.command;

import com.evvania.naoyaaddon.entity.CounterCutsceneEntity;
import com.evvania.naoyaaddon.entity.ModEntities;
import com.evvania.naoyaaddon.init.ModSounds;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

public class ForceCutsceneCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Requires permission level 2. The first player argument becomes attackerId and the second
        // becomes victimId.
        dispatcher.register(Commands.m_82127_("forcecutscene")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("maki", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("naoya", EntityArgument.m_91466_())
                                .executes(context -> {
                                    Player maki = EntityArgument.m_91474_(context, "maki");
                                    Player naoya = EntityArgument.m_91474_(context, "naoya");

                                    // If either player is null, the source gets the error message
                                    // below and the command returns 0.
                                    if (maki != null && naoya != null) {
                                        // The entity is created in maki's level but placed at
                                        // naoya's coordinates, even when the two players are in
                                        // different levels.
                                        CounterCutsceneEntity cutscene = ModEntities.COUNTER_CUTSCENE.get().m_20615_(maki.m_9236_());
                                        if (cutscene != null) {
                                            cutscene.m_6034_(naoya.m_20185_(), naoya.m_20186_(), naoya.m_20189_());
                                            float naoyaYaw = naoya.m_146908_();
                                            // The entity faces opposite to naoya, while
                                            // setSceneYaw keeps naoya's own yaw. For example, a
                                            // yaw of 90 gives the entity 270 and a scene yaw of
                                            // 90.
                                            cutscene.m_146922_(naoyaYaw + 180.0f);
                                            cutscene.setSceneYaw(naoyaYaw);
                                            cutscene.attackerId = maki.m_20148_();
                                            cutscene.victimId = naoya.m_20148_();
                                            maki.m_9236_().m_7967_(cutscene);
                                            // Played with a null player argument at the cutscene's
                                            // position, in the MASTER category, at volume 100 and
                                            // pitch 1.
                                            maki.m_9236_().m_6263_(null, cutscene.m_20185_(), cutscene.m_20186_(), cutscene.m_20189_(), ModSounds.HR_CUTSCENE.get(), SoundSource.MASTER, 100.0f, 1.0f);

                                            // Both players get m_6842_(true); this command never
                                            // sets it back.
                                            maki.m_6842_(true);
                                            naoya.m_6842_(true);
                                        }
                                        // Returns 1 once both players resolve, even if m_20615_
                                        // gave null and nothing was spawned.
                                        return 1;
                                    }
                                    context.getSource().m_81352_(Component.m_237113_("Could not find players"));
                                    return 0;
                                })
                        )
                )
        );
    }
}
