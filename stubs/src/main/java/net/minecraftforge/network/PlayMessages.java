// Stand-in for Forge's PlayMessages: SpawnEntity, the spawn packet of a mod entity with its additional spawn data.
package net.minecraftforge.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;

public class PlayMessages {
    public static class SpawnEntity implements Packet<ClientGamePacketListener> {
        public final Entity entity;
        public final FriendlyByteBuf additionalData = new FriendlyByteBuf();
        public SpawnEntity(Entity entity) {
            this.entity = entity;
            if (entity instanceof IEntityAdditionalSpawnData data) data.writeSpawnData(additionalData);
        }
    }
}
