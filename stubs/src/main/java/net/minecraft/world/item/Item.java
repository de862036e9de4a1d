// Stand-in for Minecraft's Item (with Forge's client and armour-texture hooks): durability; stack size and rarity are accepted but not used.
package net.minecraft.world.item;

import java.util.function.Consumer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike {
    private final int maxDamage;

    public Item(Properties properties) { maxDamage = properties.maxDamage; }

    public Item m_5456_() { return this; }

    public int m_41462_() { return maxDamage; }

    public boolean m_5812_(ItemStack stack) { return false; }

    public InteractionResult m_6225_(UseOnContext context) { return InteractionResult.PASS; }

    public String getArmorTexture(ItemStack stack, net.minecraft.world.entity.Entity entity, net.minecraft.world.entity.EquipmentSlot slot, String type) { return null; }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {}

    /**
     * Gives the full registry key, or "null" when unregistered; Minecraft gives only the key's
     * path.
     */
    public String toString() { return String.valueOf(ForgeRegistries.ITEMS.getKey(this)); }

    public static class Properties {
        int maxDamage;

        public Properties m_41487_(int size) { return this; }

        public Properties m_41503_(int durability) { maxDamage = durability; return this; }

        public Properties m_41497_(Rarity rarity) { return this; }
    }
}
