// Stand-in for Cursed Fate's player-variables sync message: sends a player's variables to that player's own client.
package cursedfate.network;

import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public class CursedfateSync {
	public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("cursedfate", "cursedfate"), () -> "1", "1"::equals, "1"::equals);
	private final CompoundTag data;
	public CursedfateSync(CompoundTag data) {
		this.data = data;
	}
	public static void register() {
		CHANNEL.registerMessage(0, CursedfateSync.class, (msg, buf) -> buf.m_130079_(msg.data), buf -> new CursedfateSync(buf.m_130260_()), CursedfateSync::handle);
	}
	public static void send(Entity entity, CursedfateModVariables.PlayerVariables vars) {
		if (entity instanceof ServerPlayer sp)
			CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new CursedfateSync(vars.writeNBT()));
	}
	public static void handle(CursedfateSync msg, Supplier<NetworkEvent.Context> ctx) {
		ctx.get().enqueueWork(() -> {
			Minecraft mc = Minecraft.m_91087_();
			if (mc != null && mc.f_91074_ != null)
				mc.f_91074_.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(v -> v.readNBT(msg.data));
		});
		ctx.get().setPacketHandled(true);
	}
}
