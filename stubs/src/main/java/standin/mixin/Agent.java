// Stand-in for ModLauncher's Mixin launch: a java agent that boots Mixin, adds the configs named by MixinConfigs and weaves classes as they load.
package standin.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import org.objectweb.asm.ClassReader;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.MixinEnvironment.Side;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Boots Mixin in premain before any game class loads, runs its INIT and DEFAULT phases through the
 * consumer that Service captured, then weaves each class in transform as the JVM loads it. This
 * differs from ModLauncher, which weaves inside its own transforming class loader. Here, classes
 * from the bootstrap loader, or loaded on a thread that is already mid-transform, pass through
 * unwoven. A failed weave is printed and the class loads unchanged.
 */
public class Agent implements ClassFileTransformer {
    private static final ThreadLocal<Boolean> busy = ThreadLocal.withInitial(() -> false);
    private static IMixinTransformer transformer;
    private static Method defineClass;
    public static void premain(String args, Instrumentation inst) throws IOException {
        System.getProperties().putIfAbsent("mixin.debug.countInjections", "true");
        MixinBootstrap.init();
        for (String config : configs()) Mixins.addConfiguration(config);
        Service.phases.accept(Phase.INIT);
        Service.phases.accept(Phase.DEFAULT);
        MixinEnvironment.getDefaultEnvironment().setSide(side());
        transformer = Service.factory.createTransformer();
        inst.addTransformer(new Agent());
        inst.redefineModule(ClassLoader.class.getModule(), Set.of(), Map.of(), Map.of("java.lang", Set.of(Agent.class.getModule())), Set.of(), Map.of());
        try {
            defineClass = ClassLoader.class.getDeclaredMethod("defineClass", String.class, byte[].class, int.class, int.class, ProtectionDomain.class);
            defineClass.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }
    static Set<String> configs() throws IOException {
        Set<String> names = new LinkedHashSet<>();
        for (URL url : Collections.list(ClassLoader.getSystemResources(JarFile.MANIFEST_NAME))) {
            try (InputStream in = url.openStream()) { add(names, new Manifest(in).getMainAttributes().getValue("MixinConfigs")); }
        }
        add(names, System.getProperty("mixin.configs"));
        return names;
    }
    static void add(Set<String> names, String list) {
        if (list != null) for (String name : list.split(",")) if (!name.isBlank()) names.add(name.trim());
    }
    static Side side() {
        String side = System.getProperty("mixin.side");
        return side != null ? Side.valueOf(side.toUpperCase()) : FMLEnvironment.dist == Dist.CLIENT ? Side.CLIENT : Side.SERVER;
    }
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        if (name == null || loader == null || busy.get()) return null;
        String dotted = name.replace('/', '.');
        Service.loaded.add(dotted);
        busy.set(true);
        try {
            byte[] out = transformer.transformClassBytes(dotted, dotted, bytes);
            busy.set(false);
            if (out != bytes) defineGenerated(loader, name, domain, out);
            return out == bytes ? null : out;
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        } finally {
            busy.set(false);
        }
    }
    // Classes Mixin generates for a woven class (its mixins' anonymous inner classes) exist on no disk: define them beside it.
    static void defineGenerated(ClassLoader loader, String name, ProtectionDomain domain, byte[] woven) throws ReflectiveOperationException {
        ClassReader reader = new ClassReader(woven);
        char[] buf = new char[reader.getMaxStringLength()];
        for (int i = 1; i < reader.getItemCount(); i++) {
            int at = reader.getItem(i);
            if (at == 0 || reader.readByte(at - 1) != 7) continue; // CONSTANT_Class
            String ref = reader.readUTF8(at, buf);
            if (!ref.startsWith(name + "$") || loader.getResource(ref + ".class") != null) continue;
            byte[] generated = transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), ref.replace('/', '.'));
            if (generated != null) defineClass.invoke(loader, ref.replace('/', '.'), generated, 0, generated.length, domain);
        }
    }
}
