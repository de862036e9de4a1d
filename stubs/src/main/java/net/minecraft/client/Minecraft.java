// Stand-in for Minecraft's client: one per connected ServerPlayer (connect/clientOf), the current one from getInstance (a player-less one on a physical client before any connects); ticks and frames fire the client events, nothing is drawn.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;

public class Minecraft {
    /**
     * Fixed to false here; in Minecraft this flag reflects whether the game runs on macOS.
     */
    public static final boolean f_91002_ = false;
    private static volatile Minecraft instance;
    private static Minecraft idle;
    private static final Map<UUID, Minecraft> CLIENTS = new ConcurrentHashMap<>();
    public ServerPlayer serverPlayer;
    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public Screen f_91080_;
    public final Options f_91066_ = new Options();
    public final GameRenderer f_91063_ = new GameRenderer();
    public final LevelRenderer f_91060_ = new LevelRenderer();
    public final Font f_91062_ = new Font();
    public float partialTick;
    public GuiGraphics lastGui;
    private final Window window = new Window();
    private final TextureManager textureManager = new TextureManager(ResourceManager.CLASSPATH);
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(this);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ModelManager modelManager = new ModelManager();
    /**
     * Fixed at 854 by 480, whereas Minecraft sizes its main target from the window.
     */
    private final RenderTarget mainRenderTarget = new TextureTarget(854, 480, true, f_91002_);

    public static Minecraft m_91087_() {
        if (instance != null || !FMLEnvironment.dist.isClient()) return instance;
        return idle != null ? idle : (idle = new Minecraft());
    }
    public static Minecraft connect(ServerPlayer player) {
        standin.ModLoader.registerClient();
        Minecraft mc = new Minecraft();
        mc.serverPlayer = player;
        mc.f_91073_ = new ClientLevel(mc);
        mc.f_91074_ = new LocalPlayer(mc, mc.f_91073_, player);
        CLIENTS.put(player.m_20148_(), mc);
        if (instance == null) instance = mc;
        return mc;
    }
    public static Minecraft clientOf(ServerPlayer player) {
        Minecraft mc = CLIENTS.get(player.m_20148_());
        if (mc != null && mc.serverPlayer != player) { mc.serverPlayer = player; mc.f_91074_.m_20234_(player.m_19879_()); }
        return mc;
    }
    public static Minecraft setCurrent(Minecraft mc) { Minecraft previous = instance; instance = mc == idle ? null : mc; return previous; }
    public void runAs(Runnable work) {
        Minecraft previous = setCurrent(this);
        try { work.run(); } finally { setCurrent(previous); }
    }
    public void disconnect() { CLIENTS.remove(serverPlayer.m_20148_(), this); if (instance == this) instance = null; }

    public float m_91296_() { return partialTick; }
    public Window m_91268_() { return window; }
    public TextureManager m_91097_() { return textureManager; }
    public ResourceManager m_91098_() { return ResourceManager.CLASSPATH; }
    public ItemRenderer m_91291_() { return itemRenderer; }
    public EntityModelSet m_167973_() { return entityModels; }
    public BlockEntityRenderDispatcher m_167982_() { return blockEntityRenderDispatcher; }
    public EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; }
    public RenderBuffers m_91269_() { return renderBuffers; }
    public ModelManager m_91304_() { return modelManager; }
    public RenderTarget m_91385_() { return mainRenderTarget; }

    public void clientTick() {
        runAs(() -> {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            f_91074_.mirror(serverPlayer);
            MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(f_91074_, f_91074_.f_108618_));
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        });
    }
    public void renderFrame(float partialTick) {
        runAs(() -> {
            this.partialTick = partialTick;
            LocalPlayer player = f_91074_;
            player.mirror(serverPlayer);
            Camera camera = f_91063_.m_109153_();
            camera.m_90584_(player.m_20185_(), player.m_20188_(), player.m_20189_());
            MinecraftForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(f_91063_, camera, partialTick, player.m_146908_(), player.m_146909_(), 0));
            MinecraftForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(camera, partialTick, 0.5F, 0.7F, 1.0F));
            MinecraftForge.EVENT_BUS.post(new ViewportEvent.RenderFog(camera, partialTick, 0, 256));
            PoseStack pose = new PoseStack();
            var buffers = renderBuffers.m_110104_();
            var cam = camera.m_90583_();
            f_91060_.renderChunkLayer(RenderType.m_110463_(), pose, cam.f_82479_, cam.f_82480_, cam.f_82481_, RenderSystem.projectionMatrix);
            // No frustum or shouldRender culling is applied before drawing, unlike Minecraft's
            // level renderer.
            for (Entity e : f_91073_.m_104735_())
                if (e != player || !f_91066_.m_92176_().m_90612_())
                    entityRenderDispatcher.m_114384_(e, e.m_20185_() - cam.f_82479_, e.m_20186_() - cam.f_82480_, e.m_20189_() - cam.f_82481_, e.m_146908_(), partialTick, pose, buffers, 15728880);
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES, f_91060_, pose, RenderSystem.projectionMatrix, player.f_19797_, partialTick, camera, new Frustum()));
            for (InteractionHand hand : InteractionHand.values()) {
                pose.m_85836_();
                // Swing and equip progress are fixed at zero here, whereas Minecraft interpolates
                // both each frame.
                if (!MinecraftForge.EVENT_BUS.post(new RenderHandEvent(hand, pose, buffers, 15728880, partialTick, player.m_146909_(), 0, 0, player.m_21120_(hand))))
                    f_91063_.itemInHandRenderer.renderArmWithItem(player, partialTick, player.m_146909_(), hand, 0, player.m_21120_(hand), 0, pose, buffers, 15728880);
                pose.m_85849_();
            }
            buffers.m_109911_();
            lastGui = new GuiGraphics();
            // Only the Pre event is posted and no HUD is drawn, whereas Forge also posts
            // RenderGuiEvent.Post after the HUD.
            MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(window, lastGui, partialTick));
            if (f_91080_ != null) f_91080_.m_88315_(lastGui, 0, 0, partialTick);
        });
    }
}
