/*
 * Keeps per-player ability and style state as a Forge capability attached to every Player, saves
 * it through the provider's NBT methods and mirrors it to clients. On login, respawn and dimension
 * change, the server sends the whole state to the player and everyone tracking them. The client
 * handler copies the received fields into the matching entity's capability. On clone, five
 * technique and style fields always carry over, and the rest carry over only when the clone is not
 * from a death. A new field has to be added to writeNBT, readNBT, the sync handler's copy and, if
 * it should survive, the clone lists.
 */
package com.evvania.naoyaaddon.network;

import com.evvania.naoyaaddon.NaoyaAddon;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD)
public class NaoyaAddonVariables {
	@SubscribeEvent
	public static void init(FMLCommonSetupEvent event) {
		// The encoder writes the entity id then the NBT compound, and the decoding constructor
		// reads them in the same order; changing one side alone breaks the message.
		NaoyaAddon.addNetworkMessage(PlayerVariablesSyncMessage.class, PlayerVariablesSyncMessage::buffer, PlayerVariablesSyncMessage::new,
				PlayerVariablesSyncMessage::handler);
	}

	@SubscribeEvent
	public static void init(RegisterCapabilitiesEvent event) {
		// Registers the capability type so PLAYER_VARIABLES_CAPABILITY can resolve.
		event.register(PlayerVariables.class);
	}

	@Mod.EventBusSubscriber
	public static class EventBusVariableHandlers {
		@SubscribeEvent
		public static void onPlayerLoggedInSyncPlayerVariables(PlayerEvent.PlayerLoggedInEvent event) {
			// Syncing only happens when m_5776_ returns false. A player without the capability
			// gets a fresh default PlayerVariables sent instead.
			if (!event.getEntity().m_9236_().m_5776_())
				event.getEntity().getCapability(PLAYER_VARIABLES_CAPABILITY, null).orElse(new PlayerVariables()).syncPlayerVariables(event.getEntity());
		}

		@SubscribeEvent
		public static void onPlayerRespawnedSyncPlayerVariables(PlayerEvent.PlayerRespawnEvent event) {
			if (!event.getEntity().m_9236_().m_5776_())
				event.getEntity().getCapability(PLAYER_VARIABLES_CAPABILITY, null).orElse(new PlayerVariables()).syncPlayerVariables(event.getEntity());
		}

		@SubscribeEvent
		public static void onPlayerChangedDimensionSyncPlayerVariables(PlayerEvent.PlayerChangedDimensionEvent event) {
			if (!event.getEntity().m_9236_().m_5776_())
				event.getEntity().getCapability(PLAYER_VARIABLES_CAPABILITY, null).orElse(new PlayerVariables()).syncPlayerVariables(event.getEntity());
		}

		@SubscribeEvent
		public static void clonePlayer(PlayerEvent.Clone event) {
			// The original's capabilities must be revived before they can be read here; the
			// invalidateCaps at the end puts them back in the invalidated state.
			event.getOriginal().reviveCaps();
			// If either side lacks the capability, orElse yields a throwaway object, so the copies
			// below have no lasting effect.
			PlayerVariables original = event.getOriginal().getCapability(PLAYER_VARIABLES_CAPABILITY, null).orElse(new PlayerVariables());
			PlayerVariables clone = event.getEntity().getCapability(PLAYER_VARIABLES_CAPABILITY, null).orElse(new PlayerVariables());
			// These five fields survive every clone, deaths included.
			clone.NewTechnique = original.NewTechnique;
			clone.HasSupremeInstinct = original.HasSupremeInstinct;
			clone.NaobitoProjectionStyle = original.NaobitoProjectionStyle;
			clone.JaronaProjectionStyle = original.JaronaProjectionStyle;
			clone.WormSkinPalleteStyle = original.WormSkinPalleteStyle;
			// All other fields are copied only for non-death clones; after a death they keep the
			// new player's defaults.
			if (!event.isWasDeath()) {
				clone.CursedfateTechnique = original.CursedfateTechnique;
				clone.Cursedfateinnatemenuopened = original.Cursedfateinnatemenuopened;
				clone.CursedfateAbilityToCast = original.CursedfateAbilityToCast;
				clone.TextureOveride = original.TextureOveride;
				clone.ProjectionDashing = original.ProjectionDashing;
				clone.DodgePassiveEnabled = original.DodgePassiveEnabled;
				clone.FlowBlockActive = original.FlowBlockActive;
				clone.ParryStanceActive = original.ParryStanceActive;
				clone.OrbitalBarrageActive = original.OrbitalBarrageActive;
				clone.ChosoBarraging = original.ChosoBarraging;
				clone.IsArrogantBeatdown = original.IsArrogantBeatdown;
				clone.FallingBlossomEmotionActive = original.FallingBlossomEmotionActive;
			}
			event.getOriginal().invalidateCaps();
		}
	}

	public static final Capability<PlayerVariables> PLAYER_VARIABLES_CAPABILITY = CapabilityManager.get(new CapabilityToken<PlayerVariables>() {
	});

	@Mod.EventBusSubscriber
	public static class PlayerVariablesProvider implements ICapabilitySerializable<Tag> {
		@SubscribeEvent
		public static void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
			// Only players get the capability; any other entity asking for it gets an empty
			// result.
			if (event.getObject() instanceof Player)
				event.addCapability(new ResourceLocation(NaoyaAddon.MODID, "player_variables"), new PlayerVariablesProvider());
		}

		private final PlayerVariables playerVariables = new PlayerVariables();
		/**
		 * Every query returns this same instance, and both serializeNBT and deserializeNBT act on
		 * it, so saved and live state stay one object.
		 */
		private final LazyOptional<PlayerVariables> instance = LazyOptional.of(() -> playerVariables);

		@Override
		public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
			return cap == PLAYER_VARIABLES_CAPABILITY ? instance.cast() : LazyOptional.empty();
		}

		@Override
		public Tag serializeNBT() {
			return playerVariables.writeNBT();
		}

		@Override
		public void deserializeNBT(Tag nbt) {
			playerVariables.readNBT(nbt);
		}
	}

	public static class PlayerVariables {
		/**
		 * These defaults hold for a player until NBT is read or a sync message arrives.
		 */
		public String NewTechnique = "ProjectionSorcery";
		public String CursedfateTechnique = "";
		public String Cursedfateinnatemenuopened = "";
		public double CursedfateAbilityToCast = 0;
		public boolean TextureOveride = false;
		public boolean HasSupremeInstinct = false;
		public boolean ProjectionDashing = false;
		public boolean DodgePassiveEnabled = false;
		public boolean FlowBlockActive = false;
		public boolean ParryStanceActive = false;
		public boolean OrbitalBarrageActive = false;
		public boolean ChosoBarraging = false;
		public boolean IsArrogantBeatdown = false;
		public boolean NaobitoProjectionStyle = false;
		public boolean JaronaProjectionStyle = false;
		public boolean WormSkinPalleteStyle = false;
		public boolean FallingBlossomEmotionActive = false;

		/**
		 * Does nothing for non-server players; the recipients are the player and every client
		 * tracking them.
		 */
		public void syncPlayerVariables(Entity entity) {
			if (entity instanceof ServerPlayer serverPlayer)
				NaoyaAddon.PACKET_HANDLER.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> serverPlayer), new PlayerVariablesSyncMessage(serverPlayer.m_19879_(), this));
		}

		/**
		 * The keys here must match those read in readNBT one for one.
		 */
		public Tag writeNBT() {
			CompoundTag nbt = new CompoundTag();
			nbt.m_128359_("NewTechnique", NewTechnique);
			nbt.m_128359_("CursedfateTechnique", CursedfateTechnique);
			nbt.m_128359_("Cursedfateinnatemenuopened", Cursedfateinnatemenuopened);
			nbt.m_128347_("CursedfateAbilityToCast", CursedfateAbilityToCast);
			nbt.m_128379_("TextureOveride", TextureOveride);
			nbt.m_128379_("HasSupremeInstinct", HasSupremeInstinct);
			nbt.m_128379_("ProjectionDashing", ProjectionDashing);
			nbt.m_128379_("DodgePassiveEnabled", DodgePassiveEnabled);
			nbt.m_128379_("FlowBlockActive", FlowBlockActive);
			nbt.m_128379_("ParryStanceActive", ParryStanceActive);
			nbt.m_128379_("OrbitalBarrageActive", OrbitalBarrageActive);
			nbt.m_128379_("ChosoBarraging", ChosoBarraging);
			nbt.m_128379_("IsArrogantBeatdown", IsArrogantBeatdown);
			nbt.m_128379_("NaobitoProjectionStyle", NaobitoProjectionStyle);
			nbt.m_128379_("JaronaProjectionStyle", JaronaProjectionStyle);
			nbt.m_128379_("WormSkinPalleteStyle", WormSkinPalleteStyle);
			nbt.m_128379_("FallingBlossomEmotionActive", FallingBlossomEmotionActive);
			return nbt;
		}

		public void readNBT(Tag Tag) {
			// The cast assumes the tag was produced by writeNBT; any other tag type throws
			// ClassCastException.
			CompoundTag nbt = (CompoundTag) Tag;
			NewTechnique = nbt.m_128461_("NewTechnique");
			CursedfateTechnique = nbt.m_128461_("CursedfateTechnique");
			Cursedfateinnatemenuopened = nbt.m_128461_("Cursedfateinnatemenuopened");
			CursedfateAbilityToCast = nbt.m_128459_("CursedfateAbilityToCast");
			TextureOveride = nbt.m_128471_("TextureOveride");
			HasSupremeInstinct = nbt.m_128471_("HasSupremeInstinct");
			ProjectionDashing = nbt.m_128471_("ProjectionDashing");
			DodgePassiveEnabled = nbt.m_128471_("DodgePassiveEnabled");
			FlowBlockActive = nbt.m_128471_("FlowBlockActive");
			ParryStanceActive = nbt.m_128471_("ParryStanceActive");
			OrbitalBarrageActive = nbt.m_128471_("OrbitalBarrageActive");
			ChosoBarraging = nbt.m_128471_("ChosoBarraging");
			IsArrogantBeatdown = nbt.m_128471_("IsArrogantBeatdown");
			NaobitoProjectionStyle = nbt.m_128471_("NaobitoProjectionStyle");
			JaronaProjectionStyle = nbt.m_128471_("JaronaProjectionStyle");
			WormSkinPalleteStyle = nbt.m_128471_("WormSkinPalleteStyle");
			FallingBlossomEmotionActive = nbt.m_128471_("FallingBlossomEmotionActive");
		}
	}

	public static class PlayerVariablesSyncMessage {
		private final int entityId;
		private final PlayerVariables data;

		/**
		 * Decoding constructor: it builds a fresh PlayerVariables from the received compound
		 * instead of touching any live capability.
		 */
		public PlayerVariablesSyncMessage(FriendlyByteBuf buffer) {
			this.entityId = buffer.readInt();
			this.data = new PlayerVariables();
			this.data.readNBT(buffer.m_130260_());
		}

		/**
		 * Sending constructor: it keeps the live PlayerVariables reference, which is only read
		 * when the message is encoded.
		 */
		public PlayerVariablesSyncMessage(int entityId, PlayerVariables data) {
			this.entityId = entityId;
			this.data = data;
		}

		public static void buffer(PlayerVariablesSyncMessage message, FriendlyByteBuf buffer) {
			buffer.writeInt(message.entityId);
			buffer.m_130079_((CompoundTag) message.data.writeNBT());
		}

		public static void handler(PlayerVariablesSyncMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
			NetworkEvent.Context context = contextSupplier.get();
			// enqueueWork moves the update onto the main thread, and DistExecutor keeps the
			// client-only code from running on a dedicated server.
			context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
				// Messages that arrive while no client level is loaded, or for an entity id the
				// client does not know, are dropped.
				if (Minecraft.m_91087_().f_91073_ == null)
					return;
				Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(message.entityId);
				if (entity == null)
					return;
				// Entities without the capability ignore the message; otherwise every field is
				// overwritten, so the client ends up with the server's full state.
				entity.getCapability(PLAYER_VARIABLES_CAPABILITY, null).ifPresent(variables -> {
					variables.NewTechnique = message.data.NewTechnique;
					variables.CursedfateTechnique = message.data.CursedfateTechnique;
					variables.Cursedfateinnatemenuopened = message.data.Cursedfateinnatemenuopened;
					variables.CursedfateAbilityToCast = message.data.CursedfateAbilityToCast;
					variables.TextureOveride = message.data.TextureOveride;
					variables.HasSupremeInstinct = message.data.HasSupremeInstinct;
					variables.ProjectionDashing = message.data.ProjectionDashing;
					variables.DodgePassiveEnabled = message.data.DodgePassiveEnabled;
					variables.FlowBlockActive = message.data.FlowBlockActive;
					variables.ParryStanceActive = message.data.ParryStanceActive;
					variables.OrbitalBarrageActive = message.data.OrbitalBarrageActive;
					variables.ChosoBarraging = message.data.ChosoBarraging;
					variables.IsArrogantBeatdown = message.data.IsArrogantBeatdown;
					variables.NaobitoProjectionStyle = message.data.NaobitoProjectionStyle;
					variables.JaronaProjectionStyle = message.data.JaronaProjectionStyle;
					variables.WormSkinPalleteStyle = message.data.WormSkinPalleteStyle;
					variables.FallingBlossomEmotionActive = message.data.FallingBlossomEmotionActive;
				});
			}));
			// Marked handled right away; the copy itself runs later on the queued task.
			context.setPacketHandled(true);
		}
	}
}
