/*
 * Defines the tanto as a sword on TantoTier with an attack damage bonus of 5 and an attack speed
 * modifier of -1.0, and gives it a custom item renderer on the client.
 */
package com.evvania.naoyaaddon.item;

import com.evvania.naoyaaddon.client.renderer.TantoItemRenderer;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class TantoItem extends SwordItem {
    public TantoItem(Item.Properties properties) {
        super(TantoTier.INSTANCE, 5, -1.0F, properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private TantoItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is built lazily on the first request and then reused for every
                // later call on this extension instance.
                if (renderer == null) {
                    renderer = new TantoItemRenderer();
                }
                return renderer;
            }
        });
    }
}
