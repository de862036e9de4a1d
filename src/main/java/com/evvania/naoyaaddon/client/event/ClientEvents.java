/*
 * Adjusts how players are drawn on the client by handling both phases of RenderPlayerEvent on the
 * Forge bus. The Pre handler cancels the whole render when the player's m_20202_() is a
 * WormHeadEntity. Otherwise it clears the f_104207_ flag on groups of PlayerModel parts, depending
 * on which mod garments sit in the chest, legs and feet slots. The Post handler checks the same
 * slots in the same order and sets those flags back, so each frame's changes are undone before the
 * model is reused.
 */
package com.evvania.naoyaaddon.client.event;

import com.evvania.naoyaaddon.entity.WormHeadEntity;
import com.evvania.naoyaaddon.init.ModItems;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "naoyaaddon", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ClientEvents {
    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();

        // Don't render the player at all while riding a WormHeadEntity.
        if (player.m_20202_() instanceof WormHeadEntity) {
            // Cancelling returns at once, so none of the garment checks below run for a player in
            // this state.
            event.setCanceled(true);
            return;
        }

        // Both handlers return early when the renderer's m_7200_() is not a PlayerModel, because
        // the part fields used below exist only on PlayerModel.
        if (!(event.getRenderer().m_7200_() instanceof PlayerModel)) return;
        PlayerModel<?> model = (PlayerModel<?>) event.getRenderer().m_7200_();

        // Naoya Cloth Model Hiding
        if (player.m_6844_(EquipmentSlot.CHEST).m_41720_() == ModItems.NAOYA_ROBES.get()) {
            // Both chest garments clear the same four parts; Post restores the first three from
            // the JACKET, LEFT_SLEEVE and RIGHT_SLEEVE settings.
            model.f_103378_.f_104207_ = false;
            model.f_103374_.f_104207_ = false;
            model.f_103375_.f_104207_ = false;
            model.f_102810_.f_104207_ = false;
        }
        if (player.m_6844_(EquipmentSlot.LEGS).m_41720_() == ModItems.NAOYA_PANTS.get()) {
            model.f_103376_.f_104207_ = false;
            model.f_103377_.f_104207_ = false;
            model.f_102814_.f_104207_ = false;
            model.f_102813_.f_104207_ = false;
        }

        // Old Sorcerer Cloth Model Hiding
        if (player.m_6844_(EquipmentSlot.CHEST).m_41720_() == ModItems.OLD_SORCERER_COAT.get()) {
            model.f_103378_.f_104207_ = false;
            model.f_103374_.f_104207_ = false;
            model.f_103375_.f_104207_ = false;
            model.f_102810_.f_104207_ = false;
        }
        // The sandals only matter without the hakama, because the hakama branch already clears
        // f_103376_ and f_103377_. Hakama plus sandals takes only the first branch, while sandals
        // alone clear just those two parts.
        if (player.m_6844_(EquipmentSlot.LEGS).m_41720_() == ModItems.OLD_SORCERER_HAKAMA.get()) {
            model.f_103376_.f_104207_ = false;
            model.f_103377_.f_104207_ = false;
            model.f_102814_.f_104207_ = false;
            model.f_102813_.f_104207_ = false;
        } else if (player.m_6844_(EquipmentSlot.FEET).m_41720_() == ModItems.OLD_SORCERER_SANDALS.get()) {
            model.f_103376_.f_104207_ = false;
            model.f_103377_.f_104207_ = false;
        }
    }

    /**
     * Must stay in step with onRenderPlayerPre. The model belongs to the renderer, not to one
     * player, so any part cleared in Pre and not reset here would stay cleared for later renders.
     */
    @SubscribeEvent
    public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
        Player player = event.getEntity();
        if (!(event.getRenderer().m_7200_() instanceof PlayerModel)) return;
        PlayerModel<?> model = (PlayerModel<?>) event.getRenderer().m_7200_();

        // Naoya Cloth Model Restoration
        if (player.m_6844_(EquipmentSlot.CHEST).m_41720_() == ModItems.NAOYA_ROBES.get()) {
            // These parts go back to the player's own m_36170_ setting rather than to true, so a
            // part the player has switched off stays off. f_102810_ has no such setting and is
            // forced to true.
            model.f_103378_.f_104207_ = player.m_36170_(PlayerModelPart.JACKET);
            model.f_103374_.f_104207_ = player.m_36170_(PlayerModelPart.LEFT_SLEEVE);
            model.f_103375_.f_104207_ = player.m_36170_(PlayerModelPart.RIGHT_SLEEVE);
            model.f_102810_.f_104207_ = true;
        }
        if (player.m_6844_(EquipmentSlot.LEGS).m_41720_() == ModItems.NAOYA_PANTS.get()) {
            model.f_103376_.f_104207_ = player.m_36170_(PlayerModelPart.LEFT_PANTS_LEG);
            model.f_103377_.f_104207_ = player.m_36170_(PlayerModelPart.RIGHT_PANTS_LEG);
            model.f_102814_.f_104207_ = true;
            model.f_102813_.f_104207_ = true;
        }

        // Old Sorcerer Model Restoration
        if (player.m_6844_(EquipmentSlot.CHEST).m_41720_() == ModItems.OLD_SORCERER_COAT.get()) {
            model.f_103378_.f_104207_ = player.m_36170_(PlayerModelPart.JACKET);
            model.f_103374_.f_104207_ = player.m_36170_(PlayerModelPart.LEFT_SLEEVE);
            model.f_103375_.f_104207_ = player.m_36170_(PlayerModelPart.RIGHT_SLEEVE);
            model.f_102810_.f_104207_ = true;
        }
        if (player.m_6844_(EquipmentSlot.LEGS).m_41720_() == ModItems.OLD_SORCERER_HAKAMA.get()) {
            model.f_103376_.f_104207_ = player.m_36170_(PlayerModelPart.LEFT_PANTS_LEG);
            model.f_103377_.f_104207_ = player.m_36170_(PlayerModelPart.RIGHT_PANTS_LEG);
            model.f_102814_.f_104207_ = true;
            model.f_102813_.f_104207_ = true;
        } else if (player.m_6844_(EquipmentSlot.FEET).m_41720_() == ModItems.OLD_SORCERER_SANDALS.get()) {
            model.f_103376_.f_104207_ = player.m_36170_(PlayerModelPart.LEFT_PANTS_LEG);
            model.f_103377_.f_104207_ = player.m_36170_(PlayerModelPart.RIGHT_PANTS_LEG);
        }
    }
}
