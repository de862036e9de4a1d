// Stand-in for Cursed Fate's CursedShardsRightclickedProcedure: using Cursed Shards rerolls the trait (one of the traits, picked at random) and uses up one shard.
package cursedfate.procedures;

import cursedfate.network.CursedfateModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class CursedShardsRightclickedProcedure {
	public static void execute(Entity entity, ItemStack itemstack) {
		if (entity == null)
			return;
		RemoveAllTraitsProcedure.execute(entity);
		String trait = RemoveAllTraitsProcedure.TRAITS[(int) (Math.random() * RemoveAllTraitsProcedure.TRAITS.length)];
		entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(v -> {
			v.set(trait, "true");
			v.syncPlayerVariables(entity);
		});
		itemstack.m_41774_(1);
	}
}
