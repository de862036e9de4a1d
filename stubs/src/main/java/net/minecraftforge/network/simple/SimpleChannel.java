// Stand-in for Forge's SimpleChannel: every message is encoded to a FriendlyByteBuf (index + payload), decoded and handed to its handler
// on the receiving side: a player's stand-in client (made current while handling), or the server with the sending player.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record Codec<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}
    private final ResourceLocation name;
    private final Map<Class<?>, Codec<?>> byType = new HashMap<>();
    private final Map<Integer, Codec<?>> byIndex = new HashMap<>();
    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer) {
        Codec<M> codec = new Codec<>(index, encoder, decoder, messageConsumer);
        if (byIndex.putIfAbsent(index, codec) != null) throw new IllegalStateException("Duplicate message index " + index + " on " + name);
        byType.put(messageType, codec);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        // Unlike Forge, where the message crosses the network and is handled later on the
        // receiver's side, the handler here runs synchronously inside this call, once per player,
        // each with its own encode and decode.
        for (ServerPlayer p : target.getPlayers()) toClient(p, message);
    }

    public <M> void sendTo(M message, Connection connection, NetworkDirection direction) {
        for (ServerPlayer p : PacketDistributor.players())
            if (p.f_8906_ != null && p.f_8906_.f_9742_ == connection) {
                if (direction == NetworkDirection.PLAY_TO_CLIENT) toClient(p, message);
                else handle(encode(message), NetworkDirection.PLAY_TO_SERVER, p);
            }
    }

    public <M> void sendToServer(M message) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null && mc.serverPlayer != null) handle(encode(message), NetworkDirection.PLAY_TO_SERVER, mc.serverPlayer);
    }

    private <M> void toClient(ServerPlayer player, M message) {
        Minecraft client = Minecraft.clientOf(player);
        if (client == null) return;
        FriendlyByteBuf buf = encode(message);
        DistExecutor.clientContext++;
        try {
            client.runAs(() -> handle(buf, NetworkDirection.PLAY_TO_CLIENT, null));
        } finally {
            DistExecutor.clientContext--;
        }
    }

    @SuppressWarnings("unchecked")
    private <M> FriendlyByteBuf encode(M message) {
        Codec<M> codec = (Codec<M>) byType.get(message.getClass());
        if (codec == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.m_130130_(codec.index());
        codec.encoder().accept(message, buf);
        return buf;
    }

    @SuppressWarnings("unchecked")
    private void handle(FriendlyByteBuf buf, NetworkDirection direction, ServerPlayer sender) {
        Codec<Object> codec = (Codec<Object>) byIndex.get(buf.m_130242_());
        Object message = codec.decoder().apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        codec.handler().accept(message, () -> context);
    }
}
