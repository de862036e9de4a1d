// Stand-in for Cursed Fate's SureHitEffectInDomainAreaProcedure: the per-tick sure-hit of a domain's owner (no effect of its own here).
package cursedfate.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class SureHitEffectInDomainAreaProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
	}
}
