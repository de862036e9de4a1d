// Stand-in server's mod loader: finds @Mod and @Mod.EventBusSubscriber classes on the class path, builds the mods, fires the loading events.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class ModLoader {
    private static final byte[] MARK = "Lnet/minecraftforge/fml/common/Mod".getBytes(StandardCharsets.UTF_8);
    // Classes that register vanilla/Forge things into ForgeRegistries in their static init; initialized before the mods load.
    private static final String[] VANILLA = { "net.minecraft.sounds.SoundEvents", "net.minecraft.world.effect.MobEffects", "net.minecraft.world.entity.ai.attributes.Attributes",
            "net.minecraftforge.common.ForgeMod", "net.minecraft.world.level.block.Blocks", "net.minecraft.world.entity.EntityType", "net.minecraft.world.item.Items" };
    public static final String[] TABS = { "minecraft:combat", "minecraft:spawn_eggs", "cursedfate:craft_kaisen_armor", "cursedfate:cursed_fate_fabrics", "cursedfate:craft_kaisen_weapons" };
    public static final Map<String, Object> MODS = new TreeMap<>();
    public static final Map<String, List<ItemLike>> CREATIVE_TABS = new LinkedHashMap<>();
    public static final List<Class<?>> SUBSCRIBERS = new ArrayList<>();
    // Client-only subscribers of a dedicated-server load: a stand-in client's loader registers them when the first client connects.
    public static final List<Class<?>> CLIENT_SUBSCRIBERS = new ArrayList<>();
    private static boolean clientRegistered;
    private static boolean loaded;

    // Loads the mods once per JVM, then gives this server's dispatcher to RegisterCommandsEvent.
    public static synchronized void load(MinecraftServer server) {
        ServerLifecycleHooks.currentServer = server;
        if (!loaded) {
            loaded = true;
            loadMods();
        }
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
    }

    private static void loadMods() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader() != null ? Thread.currentThread().getContextClassLoader() : ModLoader.class.getClassLoader();
        ForgeRegistries.ITEMS.getValues();
        for (String name : VANILLA) {
            try {
                Class.forName(name, true, loader);
            } catch (ClassNotFoundException ignored) {
            }
        }
        List<Class<?>> mods = new ArrayList<>();
        for (Class<?> c : scan(loader)) {
            if (c.isAnnotationPresent(Mod.class)) mods.add(c);
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            // A subscriber whose value includes the running dist is registered during loading. One
            // that is only for the client on a dedicated server is kept for registerClient,
            // whereas Forge never registers it on a dedicated server.
            if (sub != null && Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) SUBSCRIBERS.add(c);
            else if (sub != null && Arrays.asList(sub.value()).contains(net.minecraftforge.api.distmarker.Dist.CLIENT)) CLIENT_SUBSCRIBERS.add(c);
        }
        // Mods are built in alphabetical order of mod id. Every mod is built before any subscriber
        // is registered. Forge instead orders mods by their declared dependencies and registers
        // each mod's subscribers as that mod is built.
        mods.sort(Comparator.comparing(c -> c.getAnnotation(Mod.class).value()));
        for (Class<?> c : mods) {
            try {
                Constructor<?> ctor = c.getDeclaredConstructor();
                ctor.setAccessible(true);
                MODS.put(c.getAnnotation(Mod.class).value(), ctor.newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot construct mod " + c.getName(), e.getCause() != null ? e.getCause() : e);
            }
        }
        for (Class<?> c : SUBSCRIBERS) c.getAnnotation(Mod.EventBusSubscriber.class).bus().get().register(c);
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        for (IForgeRegistry<?> registry : IForgeRegistry.all()) modBus.post(new RegisterEvent(registry));
        // These events are posted one after another on this thread. Forge dispatches
        // FMLCommonSetupEvent to the mods in parallel.
        for (Event e : new Event[] { new EntityAttributeCreationEvent(), new SpawnPlacementRegisterEvent(), new RegisterCapabilitiesEvent(), new FMLCommonSetupEvent() })
            modBus.post(e);
        if (FMLEnvironment.dist.isClient()) modBus.post(new FMLClientSetupEvent());
        // Tab contents are collected only once, and only for the five tabs in TABS. In Forge the
        // event fires for every tab each time that tab's contents are built.
        for (String tab : TABS) {
            BuildCreativeModeTabContentsEvent e = new BuildCreativeModeTabContentsEvent(ResourceKey.m_135785_(Registries.f_279569_, new ResourceLocation(tab)));
            modBus.post(e);
            CREATIVE_TABS.put(tab, e.entries);
        }
    }

    public static synchronized void registerClient() {
        if (clientRegistered) return;
        clientRegistered = true;
        for (Class<?> c : CLIENT_SUBSCRIBERS) c.getAnnotation(Mod.EventBusSubscriber.class).bus().get().register(c);
    }

    // Classes on java.class.path (directories and jars, following a jar manifest's Class-Path as surefire uses) whose bytes name the @Mod annotations, loaded without initializing them.
    private static List<Class<?>> scan(ClassLoader loader) {
        List<String> names = new ArrayList<>();
        List<String> entries = new ArrayList<>(Arrays.asList(System.getProperty("java.class.path").split(File.pathSeparator)));
        for (int i = 0; i < entries.size(); i++) {
            String entry = entries.get(i);
            File f = new File(entry);
            try {
                if (f.isDirectory()) {
                    try (Stream<Path> files = Files.walk(f.toPath())) {
                        for (Path p : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator)
                            if (marked(Files.readAllBytes(p))) names.add(f.toPath().relativize(p).toString().replace(File.separatorChar, '/'));
                    }
                } else if (f.isFile() && entry.endsWith(".jar")) {
                    try (JarFile jar = new JarFile(f)) {
                        String cp = jar.getManifest() == null ? null : jar.getManifest().getMainAttributes().getValue("Class-Path");
                        if (cp != null) for (String u : cp.trim().split("\\s+")) if (!u.isEmpty()) entries.add(new File(f.toURI().resolve(u)).getPath());
                        for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements();) {
                            JarEntry je = en.nextElement();
                            if (!je.getName().endsWith(".class") || je.getName().startsWith("META-INF/")) continue;
                            try (InputStream in = jar.getInputStream(je)) {
                                if (marked(in.readAllBytes())) names.add(je.getName());
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot scan " + entry, e);
            }
        }
        List<Class<?>> out = new ArrayList<>();
        for (String n : names) {
            try {
                out.add(Class.forName(n.substring(0, n.length() - 6).replace('/', '.'), false, loader));
            } catch (ClassNotFoundException | LinkageError ignored) {
            }
        }
        out.sort(Comparator.comparing(Class::getName));
        return out;
    }

    private static boolean marked(byte[] b) {
        outer:
        for (int i = 0; i <= b.length - MARK.length; i++) {
            for (int j = 0; j < MARK.length; j++) if (b[i + j] != MARK[j]) continue outer;
            return true;
        }
        return false;
    }
}
