// Stand-in for Forge's PlayerInteractEvent: a player uses a hand; RightClickBlock (on a block) is cancelable.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Cancelable;

public class PlayerInteractEvent extends PlayerEvent {
    public PlayerInteractEvent(Player player) { super(player); }

    @Cancelable
    public static class RightClickBlock extends PlayerInteractEvent {
        /**
         * Hand and pos are dropped; Forge exposes both.
         */
        public RightClickBlock(Player player, InteractionHand hand, BlockPos pos) { super(player); }
    }
}
