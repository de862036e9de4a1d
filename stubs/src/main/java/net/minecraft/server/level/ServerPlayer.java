// Stand-in for Minecraft's ServerPlayer (and its game mode's useItemOn): a player on the stand-in server; messages to it are printed as "[to Name] text" and kept in standinMessages.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl f_8906_;
    public final List<String> standinMessages = new ArrayList<>();
    public int opLevel = 4;
    private final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
        f_8906_ = new ServerGamePacketListenerImpl(new Connection());
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    @Override
    public MinecraftServer m_20194_() { return server; }

    @Override
    protected int m_8088_() { return opLevel; }

    @Override
    public void m_213846_(Component message) { tell(message.getString()); }

    /**
     * The actionBar flag is ignored, so action-bar text is printed and kept like chat, unlike
     * Minecraft, which shows it above the hotbar.
     */
    @Override
    public void m_5661_(Component message, boolean actionBar) { tell(message.getString()); }

    public InteractionResult useItemOn(InteractionHand hand, BlockPos pos) {
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(this, hand, pos))) return InteractionResult.FAIL;
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5), Direction.UP, pos, false);
        return m_21120_(hand).m_41720_().m_6225_(new UseOnContext(this, hand, hit));
    }

    private void tell(String text) {
        System.out.println("[to " + m_6302_() + "] " + text);
        standinMessages.add(text);
    }

    /**
     * Command feedback always reaches this player here, unlike Minecraft, where the
     * sendCommandFeedback game rule decides.
     */
    @Override
    public boolean m_6999_() { return true; }

    @Override
    public boolean m_6102_() { return true; }

    @Override
    public boolean m_7028_() { return true; }
}
