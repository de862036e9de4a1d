// Stand-in for Minecraft's EnchantmentHelper: no enchantments exist here, so no bonus.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.MobType;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
    public static float m_44833_(ItemStack stack, MobType type) { return 0.0F; }
}
