// Stand-in for Forge's DistExecutor: runs code only on the given side; while a stand-in client handles a message, the side is CLIENT.
package net.minecraftforge.fml;

import java.util.function.Supplier;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

public class DistExecutor {
    public static int clientContext;
    public static Dist current() { return clientContext > 0 ? Dist.CLIENT : FMLEnvironment.dist; }
    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) { if (current() == dist) toRun.get().run(); }
}
