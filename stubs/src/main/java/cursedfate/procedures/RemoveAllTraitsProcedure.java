// Stand-in for Cursed Fate's RemoveAllTraitsProcedure: clears every trait flag of the player.
package cursedfate.procedures;

import cursedfate.network.CursedfateModVariables;
import net.minecraft.world.entity.Entity;

public class RemoveAllTraitsProcedure {
	public static final String[] TRAITS = {"PerfectBody", "FleshArms"};
	public static void execute(Entity entity) {
		if (entity == null)
			return;
		entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(v -> {
			for (String trait : TRAITS)
				v.set(trait, "false");
			v.syncPlayerVariables(entity);
		});
	}
}
