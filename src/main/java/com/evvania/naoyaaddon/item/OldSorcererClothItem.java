/*
 * Armor item drawn with a GeckoLib model. On the client it gives Forge an item extension whose
 * humanoid armor model is an OldSorcererClothRenderer. That renderer is created on the first
 * request and then reused. Before each return it is prepared with the current entity, stack, slot
 * and original model. No animation controllers are registered, so the instance cache has no
 * controllers to drive.
 */
package com.evvania.naoyaaddon.item;

import com.evvania.naoyaaddon.client.renderer.OldSorcererClothRenderer;

import java.util.function.Consumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class OldSorcererClothItem extends ArmorItem implements GeoItem {
    /**
     * Created once per item object by GeckoLibUtil and handed out unchanged by
     * getAnimatableInstanceCache, which is where GeckoLib looks up this item's animatable state.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public OldSorcererClothItem(ArmorMaterial material, ArmorItem.Type type, Item.Properties properties) {
        super(material, type, properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // Belongs to this one extension object and stays null until the first armor-model
            // request.
            private OldSorcererClothRenderer renderer;

            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity livingEntity, ItemStack itemStack,
                    EquipmentSlot equipmentSlot, HumanoidModel<?> original) {
                if (renderer == null) {
                    renderer = new OldSorcererClothRenderer();
                }
                // Runs on every request, not only on creation. Because the same renderer is
                // returned each time, this is how it receives the current entity, stack, slot and
                // original model.
                renderer.prepForRender(livingEntity, itemStack, equipmentSlot, original);
                return renderer;
            }
        });
    }

    /**
     * Empty: no controllers are added, so the item plays no animations of its own.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
