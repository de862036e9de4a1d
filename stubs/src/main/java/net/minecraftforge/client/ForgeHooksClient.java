// Stand-in for Forge's ForgeHooksClient: the armour model (from the item's client extensions, gathered once per item) and armour texture lookups.
package net.minecraftforge.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class ForgeHooksClient {
    private static final Map<Item, IClientItemExtensions> EXTENSIONS = new ConcurrentHashMap<>();
    private static IClientItemExtensions extensions(Item item) {
        // initializeClient runs here on an item's first lookup, unlike Forge, which runs it when
        // the client constructs the item.
        return EXTENSIONS.computeIfAbsent(item, i -> { IClientItemExtensions[] ext = {new IClientItemExtensions() {}}; i.initializeClient(e -> ext[0] = e); return ext[0]; });
    }
    public static Model getArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> model) {
        return extensions(stack.m_41720_()).getHumanoidArmorModel(entity, stack, slot, model);
    }
    public static String getArmorTexture(Entity entity, ItemStack stack, String defaultTexture, EquipmentSlot slot, String type) {
        String texture = stack.m_41720_().getArmorTexture(stack, entity, slot, type);
        return texture != null ? texture : defaultTexture;
    }
}
