/*
 * Resets an entity's ability state on the server. It ends dashes and barrages and clears the
 * per-press flags. If a flow block is active, it also turns the block off, syncs the capability,
 * sends a PlayFlowBlockPacket and zeroes the cooldown of ability 115.
 */
package com.evvania.naoyaaddon.procedures;

import com.evvania.naoyaaddon.NaoyaAddon;
import com.evvania.naoyaaddon.network.NaoyaAddonVariables;
import com.evvania.naoyaaddon.network.PlayFlowBlockPacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.network.PacketDistributor;

public class AbilityUnpressProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null || entity.m_9236_().m_5776_()) return;

        // Only the remaining dash ticks depend on projectionDashing; the keys below are reset on
        // every call.
        if (entity.getPersistentData().m_128471_("projectionDashing")) {
           entity.getPersistentData().m_128405_("dashTicksRemaining", 0);
        }
        BarrageProcedure.cancelBarrage(entity);
        BarrageProcedure.cancelOrbitalBarrage(entity);
        
        entity.getPersistentData().m_128405_("dashFrameIndex", 0);
        
        entity.getPersistentData().m_128379_("projShotFired", false);
        
        entity.getPersistentData().m_128379_("frameGrabFired", false);
        
        entity.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(playerVars -> {
            if (playerVars.FlowBlockActive) {
                // Deactivate and remove block animation
                playerVars.FlowBlockActive = false;
                entity.getPersistentData().m_128379_("isHeavyBlockServer", false);
                playerVars.syncPlayerVariables(entity);
                
                if (entity instanceof ServerPlayer sp) {
                    // Only ServerPlayers get the packet, with value 0, sent to everyone tracking
                    // them and to themselves.
                    NaoyaAddon.PACKET_HANDLER.send(
                        PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sp),
                        new PlayFlowBlockPacket(sp.m_19879_(), 0)
                    );
                }
                
                if (entity instanceof Player player) {
                    // 115 is the id that AbilityNamesProcedure gives the Frame Block slot, and its
                    // cooldown is set to 0.0 here.
                    SetAbilityCooldownProcedure.setCooldownForAbility(player, 115.0, 0.0);
                }
            }
        });
    }
}
