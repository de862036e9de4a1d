/*
 * Intercepts the cursedfate cursed shard right-click procedure with a roll for Supreme Instinct.
 * On success it clears all existing traits, sets and syncs HasSupremeInstinct, messages the player
 * and cancels the original. On failure it clears the flag and lets the original procedure run as
 * usual.
 */
package com.evvania.naoyaaddon.mixin;

import com.evvania.naoyaaddon.network.NaoyaAddonVariables;

import cursedfate.procedures.RemoveAllTraitsProcedure;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "cursedfate.procedures.CursedShardsRightclickedProcedure", remap = false)
public class MixinCursedShardsRightclickedProcedure {

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void onHead(Entity entity, ItemStack itemstack, CallbackInfo ci) {
        if (entity == null) return;

        // 12.5% Chance for Naoya's HasSupremeInstinct trait
        if (Math.random() < 0.125) {
            // Remove all other traits and add Supreme Instinct
            RemoveAllTraitsProcedure.execute(entity);
            entity.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .ifPresent(c -> {
                    c.HasSupremeInstinct = true;
                    c.syncPlayerVariables(entity);
                });
            
            // The message goes only to players, and only when the m_5776_ check on their level is
            // false.
            if (entity instanceof Player _player && !_player.m_9236_().m_5776_())
                _player.m_5661_(Component.m_237113_("§fYou have been blessed with §1§nSupreme Instinct§r"), true);
                
            // Every effect of a successful roll happens before ci.cancel, because cancelling skips
            // the whole original body for this call.
            itemstack.m_41774_(1);
            
            // Skip the original roll
            ci.cancel();
        } else {
            // Ensure we don't get it if we fail the roll
            entity.getCapability(NaoyaAddonVariables.PLAYER_VARIABLES_CAPABILITY, null)
                    .ifPresent(c -> {
                        // Because the flag is cleared on every failed roll, a later failure
                        // removes a Supreme Instinct gained earlier.
                        c.HasSupremeInstinct = false;
                        c.syncPlayerVariables(entity);
                    });
        }
    }
}
