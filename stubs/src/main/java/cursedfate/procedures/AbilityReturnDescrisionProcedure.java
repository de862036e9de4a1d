// Stand-in for Cursed Fate's AbilityReturnDescrisionProcedure: the line `step` of the bound ability's menu description (none known here).
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;

public class AbilityReturnDescrisionProcedure {
	public static String execute(Entity entity, double step) {
		return "";
	}
}
