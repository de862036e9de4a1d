package com.evvania.naoyaaddon;

import static org.junit.jupiter.api.Assertions.*;

import com.evvania.naoyaaddon.client.FrameTracker;
import com.evvania.naoyaaddon.entity.CounterCutsceneEntity;
import com.evvania.naoyaaddon.entity.client.CounterCutsceneRenderer;
import com.evvania.naoyaaddon.init.ModItems;
import com.evvania.naoyaaddon.network.ToggleProjectionStylePacket;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoArmorRenderer;

/** Client jobs: animation keys from server packets, the cutscene camera/letterbox/fog/hidden players and armour, frame panels, the first-person flow block. */
class ClientTest extends ServerTest {
    /** Players rendered and the far fog plane of the last frame, as the game would draw them (after every mod listener). */
    private static final List<String> RENDERED = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the fog listener writes it from the render path while the test thread reads
     * it.
     */
    private static volatile float fogFar;
    static {
        // LOWEST priority so every mod listener runs first. Fog listens to cancelled events too,
        // because changed fog values only take effect when the event is cancelled.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, RenderPlayerEvent.Post.class, e -> RENDERED.add(e.getEntity().m_6302_()));
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, ViewportEvent.RenderFog.class, e -> fogFar = e.getFarPlaneDistance());
    }

    private void render(Minecraft client) {
        // Cleared before each frame so the assertions see only the players of this frame.
        RENDERED.clear();
        client.renderFrame(0);
    }

    private ServerPlayer sorcerer(String name) {
        ServerPlayer p = join(name);
        cf(p).InnateMenuOpened = true; // slots 1-6 are 113-118
        // Gives the menu state time to reach the player before abilities are cast.
        tick(30);
        return p;
    }

    /** Frame Block (115) on the server sends PlayFlowBlockPacket: the client keys that drive the guard animation follow. */
    @Test
    void frameBlockPacketsDriveTheClientGuardState() {
        ServerPlayer steve = sorcerer("Steve");
        Minecraft client = Minecraft.connect(steve);
        try {
            CompoundTag seen = client.f_91074_.getPersistentData();
            steve.m_20260_(true);
            cf(steve).AbilityToCast = 115;
            tick(1);
            assertTrue(seen.m_128471_("flowBlockRaising"));
            assertTrue(seen.m_128471_("FlowBlockIsHeavy"));
            // Tolerance of one tick between the toggle and the current game time.
            assertEquals(level.m_46467_(), seen.m_128454_("lastFlowBlockToggleTick"), 1);
            cf(steve).AbilityToCast = 0;
            tick(1);
            assertFalse(seen.m_128471_("flowBlockRaising"));
        } finally {
            client.disconnect();
        }
    }

    /** Frame Block raised: the first-person main hand takes the guard pose once, bare or holding an item, and only within its own pose. */
    @Test
    void frameBlockGuardPosesTheFirstPersonArmOnce() {
        ServerPlayer steve = sorcerer("Steve");
        Minecraft client = Minecraft.connect(steve);
        try {
            cf(steve).AbilityToCast = 115;
            tick(6); // fully raised after 5 ticks
            ItemInHandRenderer hands = client.f_91063_.itemInHandRenderer;
            PoseStack pose = new PoseStack();
            client.runAs(() -> {
                // 15728880 is 0xF000F0, full-bright packed light. Both hands are drawn in one pass
                // to check that the pose is applied only once.
                hands.renderArmWithItem(client.f_91074_, 0, 0, InteractionHand.MAIN_HAND, 0, ItemStack.f_41583_, 0, pose, null, 15728880);
                hands.renderArmWithItem(client.f_91074_, 0, 0, InteractionHand.MAIN_HAND, 0, new ItemStack(ModItems.TANTO.get()), 0, pose, null, 15728880);
            });
            assertTrue(hands.lastArmPose.getTranslation(new Vector3f()).equals(new Vector3f(-0.3f, 0.1f, -0.4f), 1e-6f)); // the bare arm
            // An identity matrix afterwards means every push inside renderArmWithItem was popped.
            assertEquals(new Matrix4f(), pose.m_85850_().m_252922_()); // nothing left over for the off hand
        } finally {
            client.disconnect();
        }
    }

    /** /forcecutscene on the victim's client: scene camera, letterbox and subtitle, hidden players, fog, then the crash keys. */
    @Test
    void counterCutsceneOnTheVictimsClient() {
        ServerPlayer maki = join("Maki");
        ServerPlayer naoya = join("Naoya");
        // Adds 80 to the 20 base maximum health, so setting health to 100 below is not clamped.
        naoya.m_21051_(Attributes.f_22276_).m_22118_(new AttributeModifier(UUID.randomUUID(), "test", 80, AttributeModifier.Operation.ADDITION));
        naoya.m_21153_(100);
        ServerPlayer toji = join("Toji");
        console("/tp Toji 5 0 5");
        Minecraft client = Minecraft.connect(naoya);
        try {
            render(client);
            assertTrue(RENDERED.contains("Maki") && RENDERED.contains("Toji"));
            command(maki, "/forcecutscene Maki Naoya");
            CounterCutsceneEntity scene = (CounterCutsceneEntity) level.m_8583_().stream().filter(e -> e instanceof CounterCutsceneEntity).findFirst().orElseThrow();
            // 70 ticks at 20 ticks per second is 3.5 seconds.
            tick(70); // about 3.5 s in: the first subtitle line
            render(client);
            // The camera sits exactly at the scene entity's position.
            assertEquals(scene.m_20182_(), client.f_91063_.m_109153_().m_90583_()); // no camera track: the scene's origin
            List<String> gui = client.lastGui.drawn;
            // Letterbox bars are 40 pixels high at the top and bottom of a 427x240 GUI.
            assertTrue(gui.contains("fill 0,0,427,40 #ff000000") && gui.contains("fill 0,200,427,240 #ff000000"), gui.toString());
            assertTrue(gui.contains("text Twenty-four times, right?"), gui.toString());
            // The attacker is hidden during the scene while the bystander still renders.
            assertFalse(RENDERED.contains("Maki"));
            assertTrue(RENDERED.contains("Toji"));
            assertEquals(256f, fogFar);

            // Advances to the scene's own tick 500, whatever it has reached so far.
            tick(500 - scene.getAnimTick()); // deep in the scene: cold fog, letterbox gone
            render(client);
            assertEquals(40f, fogFar, 1e-3);
            assertFalse(client.lastGui.drawn.stream().anyMatch(s -> s.startsWith("fill")));

            // Bounded at 200 ticks, so a scene that never ends fails the assertion below instead
            // of hanging.
            for (int i = 0; i < 200 && !scene.m_213877_(); i++)
                tick(1); // the scene ends at its tick 680 with the crash
            assertTrue(scene.m_213877_());
            CompoundTag seen = client.f_91074_.getPersistentData();
            assertTrue(seen.m_128471_("projectionCrashing") && seen.m_128471_("naoya_isStunnedCrashing"));
            render(client);
            assertTrue(RENDERED.contains("Maki"));
            assertEquals(256f, fogFar);
        } finally {
            client.disconnect();
        }
    }

    /** Geo-modelled boots in the cutscene: a leg of the scene draws the boots' boot bone, their leg bone stays hidden. */
    @Test
    void cutsceneDrawsTheBootBoneOfGeoBoots() {
        ServerPlayer maki = join("Maki");
        ServerPlayer naoya = join("Naoya");
        ItemStack sandals = new ItemStack(ModItems.NAOYA_SANDALS.get());
        maki.m_8061_(EquipmentSlot.FEET, sandals);
        Minecraft client = Minecraft.connect(naoya);
        try {
            command(maki, "/forcecutscene Maki Naoya");
            CounterCutsceneEntity scene = (CounterCutsceneEntity) level.m_8583_().stream().filter(e -> e instanceof CounterCutsceneEntity).findFirst().orElseThrow();
            // the geo files are blank placeholders: one leg bone for the scene, a leg and a boot bone for the sandals
            var sceneModel = ((CounterCutsceneRenderer) client.m_91290_().m_114382_(scene)).getGeoModel();
            // The blank model has no bones, so the leg bone the scene looks up is added by hand.
            sceneModel.getBakedModel(sceneModel.getModelResource(scene)).topLevelBones().add(new GeoBone(null, "right_leg", -2, 12, 0));
            var bones = ((GeoArmorRenderer<?>) ForgeHooksClient.getArmorModel(maki, sandals, EquipmentSlot.FEET, null)).getGeoModel()
                    .getBakedModel(new ResourceLocation("naoyaaddon", "geo/naoya_cloth.geo.json")).topLevelBones();
            GeoBone leg = new GeoBone(null, "armorRightLeg", -2, 12, 0), boot = new GeoBone(null, "armorRightBoot", -2, 12, 0);
            bones.add(leg);
            bones.add(boot);
            // A non-zero rotation that the layer must reset to 0.
            boot.setRotX(0.5f); // posed for the wearer; the layer resets the bone it draws
            render(client);
            assertEquals(0f, boot.getRotX());
            assertTrue(leg.isHidden());
        } finally {
            client.disconnect();
        }
    }

    /** Frame Punch on a player: every client marks the panel with its owner and pose; the level draws a glass panel in the owner's style. */
    @Test
    void framePunchShowsAPanelOnTheClients() {
        ServerPlayer steve = sorcerer("Steve");
        ServerPlayer alex = join("Alex");
        alex.m_6034_(0, 0, 2);
        alex.m_146922_(180);
        Minecraft client = Minecraft.connect(steve);
        Minecraft alexClient = Minecraft.connect(alex);
        try {
            client.runAs(() -> NaoyaAddon.PACKET_HANDLER.sendToServer(new ToggleProjectionStylePacket())); // Naobito style
            cf(steve).AbilityToCast = 113;
            tick(1);
            cf(steve).AbilityToCast = 0;
            assertTrue(alex.getPersistentData().m_128471_("inFrame"));
            int id = alex.m_19879_();
            assertTrue(FrameTracker.isFramed(id));
            assertEquals(steve.m_19879_(), client.f_91073_.m_6815_(id).getPersistentData().m_128451_("frameOwnerId"));
            assertEquals(steve.m_19879_(), alexClient.f_91074_.getPersistentData().m_128451_("frameOwnerId"));
            assertNotNull(FrameTracker.getFrozenPose(id));

            // Cleared before the frame so the texture and vertex count below come from this
            // frame's draws.
            RenderSystem.shaderTextures[0] = null;
            Tesselator.m_85913_().m_85915_().vertices = 0;
            render(client);
            // Eight vertices make two four-vertex faces: one quad drawn from each side.
            assertEquals(8, Tesselator.m_85913_().m_85915_().vertices); // one two-sided quad
            assertEquals("minecraft:textures/block/white_stained_glass.png", String.valueOf(RenderSystem.shaderTextures[0]));

            // By 20 ticks later the frame has ended, and both the server flag and the client
            // tracker are cleared.
            tick(20);
            assertFalse(alex.getPersistentData().m_128471_("inFrame"));
            assertFalse(FrameTracker.isFramed(id));
            assertNull(FrameTracker.getFrozenPose(id));
        } finally {
            client.disconnect();
            alexClient.disconnect();
        }
    }
}
