// Stand-in for Cursed Fate's main mod class: registers its effects, items and creative tabs, its sync message, capability and commands.
package cursedfate;

import cursedfate.command.CursedfateCommands;
import cursedfate.network.CursedfateModVariables;
import cursedfate.network.CursedfateSync;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

@Mod("cursedfate")
public class CursedfateMod {
	public static final String MODID = "cursedfate";
	public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, MODID);
	public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MODID);
	public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.f_279569_, MODID);
	public CursedfateMod() {
		for (String id : new String[] {"movement_stun", "burnout", "shake"})
			EFFECTS.register(id, () -> new MobEffect(MobEffectCategory.HARMFUL, 0x5A2D82));
		ITEMS.register("cursed_amethyst_bottle", () -> new Item(new Item.Properties()));
		for (String id : new String[] {"craft_kaisen_armor", "cursed_fate_fabrics", "craft_kaisen_weapons"})
			TABS.register(id, () -> CreativeModeTab.m_257815_().m_257941_(Component.m_237113_(id)).m_257652_());
		IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
		EFFECTS.register(bus);
		ITEMS.register(bus);
		TABS.register(bus);
		CursedfateSync.register();
		MinecraftForge.EVENT_BUS.register(CursedfateModVariables.class);
		MinecraftForge.EVENT_BUS.register(CursedfateCommands.class);
	}
}
