/*
 * Keeps each player's FallingBlossomEmotionActive flag in step with two capabilities. At the END
 * phase of every player tick it sets the flag to true only when the addon's CursedfateTechnique is
 * "ProjectionSorcery" and the cursedfate SimpleDomain flag is set. If either capability is absent,
 * nothing runs.
 */
package com.evvania.naoyaaddon.events;

import com.evvania.naoyaaddon.network.NaoyaAddonVariables;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class FallingBlossomEmotionEvents {

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Returns at the START phase and when the level reports client side, so the flag is
        // decided once per tick on the server.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_())
            return;

        Player player = event.player;
        player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .ifPresent(cursedCap -> {
                    CursedfateModVariables.PlayerVariables cursedPvs = cursedCap;

                    player.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null)
                            .ifPresent(naoyaCap -> {
                                NaoyaAddonVariables.PlayerVariables naoyaPvs = naoyaCap;

                                // Calling equals on the literal keeps a null CursedfateTechnique
                                // from throwing; it just yields false.
                                boolean shouldBeActive = "ProjectionSorcery".equals(naoyaPvs.CursedfateTechnique) &&
                                        cursedPvs.SimpleDomain;

                                // Only sync if the state actually changed
                                if (naoyaPvs.FallingBlossomEmotionActive != shouldBeActive) {
                                    naoyaPvs.FallingBlossomEmotionActive = shouldBeActive;
                                    // The field is written before the sync so the synced data
                                    // carries the new value.
                                    naoyaPvs.syncPlayerVariables(player);
                                }
                            });
                });
    }
}
