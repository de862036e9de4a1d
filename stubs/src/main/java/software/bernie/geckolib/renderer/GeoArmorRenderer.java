// Stand-in for GeckoLib's GeoArmorRenderer: a HumanoidModel that shows the armour bones of the slot being worn; draws nothing.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;
import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class GeoArmorRenderer<T extends Item & GeoItem> extends HumanoidModel<LivingEntity> implements GeoRenderer<T> {
    protected final GeoModel<T> model;
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
    protected T animatable;
    protected GeoBone head, body, rightArm, leftArm, rightLeg, leftLeg, rightBoot, leftBoot;
    public GeoArmorRenderer(GeoModel<T> model) {
        super(LayerDefinition.m_171565_(HumanoidModel.m_170681_(new CubeDeformation(1.0f), 0.0f), 64, 32).m_171564_());
        this.model = model;
    }
    public GeoModel<T> getGeoModel() { return model; }
    public List<GeoRenderLayer<T>> getRenderLayers() { return renderLayers; }
    @SuppressWarnings("unchecked")
    public void prepForRender(@Nullable Entity entity, ItemStack stack, @Nullable EquipmentSlot slot, @Nullable HumanoidModel<?> baseModel) {
        this.animatable = (T) stack.m_41720_();
        BakedGeoModel baked = model.getBakedModel(model.getModelResource(animatable));
        head = baked.getBone("armorHead").orElse(null);
        body = baked.getBone("armorBody").orElse(null);
        rightArm = baked.getBone("armorRightArm").orElse(null);
        leftArm = baked.getBone("armorLeftArm").orElse(null);
        rightLeg = baked.getBone("armorRightLeg").orElse(null);
        leftLeg = baked.getBone("armorLeftLeg").orElse(null);
        rightBoot = baked.getBone("armorRightBoot").orElse(null);
        leftBoot = baked.getBone("armorLeftBoot").orElse(null);
        if (slot != null) applyBoneVisibilityBySlot(slot);
    }
    protected void applyBoneVisibilityBySlot(EquipmentSlot currentSlot) {
        for (GeoBone bone : new GeoBone[] {head, body, rightArm, leftArm, rightLeg, leftLeg, rightBoot, leftBoot}) setBoneVisible(bone, false);
        switch (currentSlot) {
            case HEAD -> setBoneVisible(head, true);
            case CHEST -> { setBoneVisible(body, true); setBoneVisible(rightArm, true); setBoneVisible(leftArm, true); }
            case LEGS -> { setBoneVisible(rightLeg, true); setBoneVisible(leftLeg, true); }
            case FEET -> { setBoneVisible(rightBoot, true); setBoneVisible(leftBoot, true); }
            default -> {}
        }
    }
    protected void setBoneVisible(@Nullable GeoBone bone, boolean visible) { if (bone != null) bone.setHidden(!visible); }
    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        if (animatable == null) return;
        BakedGeoModel baked = model.getBakedModel(model.getModelResource(animatable));
        preRender(poseStack, animatable, baked, null, buffer, false, 0, packedLight, packedOverlay, red, green, blue, alpha);
        // actuallyRender is the interface default here, which only walks the bones, so the armour
        // item's animation controllers never run. GeckoLib's armour renderer calls
        // handleAnimations in actuallyRender before it draws.
        actuallyRender(poseStack, animatable, baked, null, null, buffer, false, 0, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
