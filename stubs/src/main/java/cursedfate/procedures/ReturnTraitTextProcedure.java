// Stand-in for Cursed Fate's ReturnTraitTextProcedure: the text of the player's trait, or "" without one.
package cursedfate.procedures;

import cursedfate.network.CursedfateModVariables;
import net.minecraft.world.entity.Entity;

public class ReturnTraitTextProcedure {
	public static String execute(Entity entity) {
		if (entity == null)
			return "";
		CursedfateModVariables.PlayerVariables v = entity.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(new CursedfateModVariables.PlayerVariables());
		if (v.PerfectBody)
			return "Perfect Body";
		if (v.FleshArms)
			return "Flesh Arms";
		return "";
	}
}
