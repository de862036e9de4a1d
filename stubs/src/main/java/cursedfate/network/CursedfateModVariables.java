// Stand-in for Cursed Fate's CursedfateModVariables: the player-variables capability (public fields saved by reflection) and the per-server map variables.
package cursedfate.network;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.WeakHashMap;
import cursedfate.procedures.SureHitEffectInDomainAreaProcedure;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class CursedfateModVariables {
	public static final Capability<PlayerVariables> PLAYER_VARIABLES_CAPABILITY = CapabilityManager.get(new CapabilityToken<PlayerVariables>() {});
	@SubscribeEvent
	public static void attach(AttachCapabilitiesEvent<Entity> event) {
		if (event.getObject() instanceof Player)
			event.addCapability(new ResourceLocation("cursedfate", "player_variables"), new PlayerVariablesProvider());
	}
	@SubscribeEvent
	public static void clone(PlayerEvent.Clone event) {
		PlayerVariables old = event.getOriginal().getCapability(PLAYER_VARIABLES_CAPABILITY, null).orElse(new PlayerVariables());
		event.getEntity().getCapability(PLAYER_VARIABLES_CAPABILITY, null).ifPresent(v -> v.readNBT(old.writeNBT()));
	}
	@SubscribeEvent
	public static void tick(TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_())
			return;
		Player p = event.player;
		p.getCapability(PLAYER_VARIABLES_CAPABILITY, null).ifPresent(v -> {
			v.tickCooldowns();
			if (v.SimpleDomain)
				SureHitEffectInDomainAreaProcedure.execute(p.m_9236_(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
		});
	}
	public static class PlayerVariablesProvider implements ICapabilitySerializable<CompoundTag> {
		private final PlayerVariables variables = new PlayerVariables();
		private final LazyOptional<PlayerVariables> instance = LazyOptional.of(() -> variables);
		public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
			return cap == PLAYER_VARIABLES_CAPABILITY ? instance.cast() : LazyOptional.empty();
		}
		public CompoundTag serializeNBT() {
			return variables.writeNBT();
		}
		public void deserializeNBT(CompoundTag nbt) {
			variables.readNBT(nbt);
		}
	}
	public static class PlayerVariables {
		public String Technique = "";
		public String Menu = "";
		public String overlaytextfieldtext = "";
		public String CursedEnergyColour = "";
		public double AbilityToCast = 0;
		public double AbilityToBind = 0;
		public double CursedfateAbilityTimer = 0;
		public double CursedEnegry = 1000;
		public double Output = 100;
		public boolean Flow = false;
		public boolean Chant = false;
		public boolean SimpleDomain = false;
		public boolean MaximumOutput = false;
		public boolean DomainAmplification = false;
		public boolean RCT = false;
		public boolean InnateMenuOpened = false;
		public boolean RerollCustomCT = false;
		public boolean PerfectBody = false;
		public boolean FleshArms = false;
		public String AbilityMenuDescribsion1 = "";
		public String AbilityMenuDescribsion2 = "";
		public String AbilityMenuDescribsion3 = "";
		public String AbilityMenuDescribsion4 = "";
		public String AbilityMenuDescribsion5 = "";
		public String AbilityMenuDescribsion6 = "";
		public double AbilityNum1 = 0;
		public double AbilityNum2 = 0;
		public double AbilityNum3 = 0;
		public double AbilityNum4 = 0;
		public double AbilityNum5 = 0;
		public double AbilityNum6 = 0;
		public double AbilityNum7 = 0;
		public double AbilityNum8 = 0;
		public double AbilityNum9 = 0;
		public double AbilityNum10 = 0;
		public double AbilityNum11 = 0;
		public double AbilityNum12 = 0;
		public double AbilityNum13 = 0;
		public double AbilityNum14 = 0;
		public double AbilityNum15 = 0;
		public double AbilityNum16 = 0;
		public double AbilityNum17 = 0;
		public double AbilityNum18 = 0;
		public double AbilityNum19 = 0;
		public double AbilityNum20 = 0;
		public double AbilityNum21 = 0;
		public double AbilityNum22 = 0;
		public double abilitycooldown1 = 0;
		public double abilitycooldown2 = 0;
		public double abilitycooldown3 = 0;
		public double abilitycooldown4 = 0;
		public double abilitycooldown5 = 0;
		public double abilitycooldown6 = 0;
		public double abilitycooldown7 = 0;
		public double abilitycooldown8 = 0;
		public double abilitycooldown9 = 0;
		public double abilitycooldown10 = 0;
		public double abilitycooldown11 = 0;
		public double abilitycooldown12 = 0;
		public double abilitycooldown13 = 0;
		public double abilitycooldown14 = 0;
		public double abilitycooldown15 = 0;
		public double abilitycooldown16 = 0;
		public double abilitycooldown17 = 0;
		public double abilitycooldown18 = 0;
		public double abilitycooldown19 = 0;
		public double abilitycooldown20 = 0;
		public double abilitycooldown21 = 0;
		public double abilitycooldown22 = 0;
		public void syncPlayerVariables(Entity entity) {
			CursedfateSync.send(entity, this);
		}
		public static Field[] fields() {
			return java.util.Arrays.stream(PlayerVariables.class.getFields()).filter(f -> !Modifier.isStatic(f.getModifiers())).toArray(Field[]::new);
		}
		public Object get(String name) {
			try {
				Field f = PlayerVariables.class.getField(name);
				return Modifier.isStatic(f.getModifiers()) ? null : f.get(this);
			} catch (Exception e) {
				return null;
			}
		}
		public boolean set(String name, String value) {
			try {
				Field f = PlayerVariables.class.getField(name);
				if (f.getType() == double.class)
					f.setDouble(this, Double.parseDouble(value));
				else if (f.getType() == boolean.class)
					f.setBoolean(this, Boolean.parseBoolean(value));
				else
					f.set(this, value.equals("\"\"") ? "" : value);
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		public void tickCooldowns() {
			for (Field f : fields())
				try {
					if (f.getName().startsWith("abilitycooldown") && f.getDouble(this) > 0)
						f.setDouble(this, Math.max(0, Math.round(f.getDouble(this) * 20 - 1) / 20.0));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
		}
		public CompoundTag writeNBT() {
			CompoundTag nbt = new CompoundTag();
			for (Field f : fields())
				try {
					if (f.getType() == double.class)
						nbt.m_128347_(f.getName(), f.getDouble(this));
					else if (f.getType() == boolean.class)
						nbt.m_128379_(f.getName(), f.getBoolean(this));
					else
						nbt.m_128359_(f.getName(), (String) f.get(this));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			return nbt;
		}
		public void readNBT(CompoundTag nbt) {
			for (Field f : fields())
				try {
					if (!nbt.m_128441_(f.getName()))
						continue;
					if (f.getType() == double.class)
						f.setDouble(this, nbt.m_128459_(f.getName()));
					else if (f.getType() == boolean.class)
						f.setBoolean(this, nbt.m_128471_(f.getName()));
					else
						f.set(this, nbt.m_128461_(f.getName()));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
		}
	}
	public static class MapVariables {
		private static final Map<Object, MapVariables> BY_SERVER = new WeakHashMap<>();
		public boolean NoCooldown = false;
		public static MapVariables get(LevelAccessor world) {
			Object key = world instanceof Level level && level.m_7654_() != null ? level.m_7654_() : CursedfateModVariables.class;
			synchronized (BY_SERVER) {
				return BY_SERVER.computeIfAbsent(key, k -> new MapVariables());
			}
		}
	}
}
