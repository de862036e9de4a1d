// Stand-in for Forge's FMLEnvironment: the physical side, settable (the stand-in is a dedicated server by default).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.DEDICATED_SERVER;
}
