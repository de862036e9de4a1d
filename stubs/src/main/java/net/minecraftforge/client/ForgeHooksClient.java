// Stand-in for Forge's ForgeHooksClient: the armour model (from the item's client extensions) and armour texture lookups.
package net.minecraftforge.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class ForgeHooksClient {
    public static Model getArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> model) {
        Model[] result = {model};
        stack.m_41720_().initializeClient((IClientItemExtensions ext) -> result[0] = ext.getHumanoidArmorModel(entity, stack, slot, model));
        return result[0];
    }
    public static String getArmorTexture(Entity entity, ItemStack stack, String defaultTexture, EquipmentSlot slot, String type) {
        String texture = stack.m_41720_().getArmorTexture(stack, entity, slot, type);
        return texture != null ? texture : defaultTexture;
    }
}
