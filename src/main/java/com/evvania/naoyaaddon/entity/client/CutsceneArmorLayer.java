/*
 * Draws the armour of two real players onto the bones of a GeckoLib cutscene entity, one bone at a
 * time as GeckoLib calls renderForBone. Each bone name picks an equipment slot, and a trailing "2"
 * decides whether the victim's or the attacker's equipment is used; that player is found by UUID
 * in the level or on the client. Armour whose Forge model is a GeckoLib armour renderer is drawn
 * by moving the matching armour bone tree onto the cutscene bone's pivot. Other armour is drawn
 * from a ModelPart found by field name or reflection. Two inflated HumanoidModels are built once
 * on first use and shared by every later call.
 */
package com.evvania.naoyaaddon.entity.client;

import com.evvania.naoyaaddon.entity.CounterCutsceneEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.reflect.Field;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.ForgeHooksClient;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoArmorRenderer;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;
import software.bernie.geckolib.util.RenderUtils;

public class CutsceneArmorLayer<T extends CounterCutsceneEntity> extends GeoRenderLayer<T> {

    /**
     * Base model passed to Forge for LEGS pieces when the item supplies no model of its own.
     */
    private HumanoidModel<?> innerModel;
    /**
     * Base model passed to Forge for every other slot, FEET included.
     */
    private HumanoidModel<?> outerModel;
    /**
     * Guards initModels so the two models are baked only once per layer instance, on the first
     * rendered bone rather than in the constructor.
     */
    private boolean initialized = false;

    public CutsceneArmorLayer(GeoEntityRenderer<T> entityRendererIn) {
        super(entityRendererIn);
    }

    private void initModels() {
        if (!initialized) {
            // 内側用（脚）: 0.5 膨らませる
            innerModel = new HumanoidModel<>(
                    LayerDefinition.m_171565_(HumanoidModel.m_170681_(new CubeDeformation(0.5f), 0.0f), 64, 32).m_171564_()
            );

            // 外側用（胴体・腕・頭・ブーツ）: 1.0 膨らませる
            outerModel = new HumanoidModel<>(
                    LayerDefinition.m_171565_(HumanoidModel.m_170681_(new CubeDeformation(1.0f), 0.0f), 64, 32).m_171564_()
            );
            initialized = true;
        }
    }

    @Override
    public void renderForBone(PoseStack poseStack, T animatable, GeoBone bone, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
        // Must run before anything below, since renderArmorPieceForBone hands innerModel or
        // outerModel to Forge as the base model.
        initModels();

        // 脚の付け根("body1", "body2")と腰("waist")には装備を描画せず、それ以外の胴体パーツは通常処理(CHEST)させる
        String boneName = bone.getName().toLowerCase();
        // These exact names return before the substring checks, so "body1" and "body2" never reach
        // the CHEST rule that "body" would otherwise match.
        if (boneName.equals("body1") || boneName.equals("body2") || boneName.equals("waist")) {
            return; 
        }

        // 対応するスロットを決定
        EquipmentSlot slot = null;
        // The first match wins, so a name containing both "head" and "arm" maps to HEAD; a name
        // containing none of the four words gets no slot and the bone is skipped.
        if (boneName.contains("head")) slot = EquipmentSlot.HEAD;
        else if (boneName.contains("body") || boneName.contains("torso")) slot = EquipmentSlot.CHEST;
        else if (boneName.contains("arm")) slot = EquipmentSlot.CHEST;
        else if (boneName.contains("leg")) slot = EquipmentSlot.LEGS;

        if (slot == null) return;

        // 役割の特定
        int tick = animatable.getAnimTick();
        // Covers ticks 490 through 679 inclusive; in that window only the victim bones' head
        // armour is dropped.
        boolean isDeathScene = tick >= 490 && tick < 680;
        // Uses the original, case-sensitive name: "Right_Arm2" is a victim bone and "Right_Arm" an
        // attacker bone.
        boolean isVictimBone = bone.getName().endsWith("2"); 

        // 死亡時の頭装備スキップ判定
        if (isDeathScene && isVictimBone && slot == EquipmentSlot.HEAD) return;

        // どのプレイヤーの装備を使うか
        Player armorSource = null;
        // Either id may be null, in which case no lookup is made and the bone is left bare.
        UUID targetUUID = isVictimBone ? animatable.victimId : animatable.attackerId;
        
        // ターゲットプレイヤーを特定
        if (targetUUID != null) {
             Level level = animatable.m_9236_();
             // Tried first; the two fallbacks below run only when this lookup returns null.
             armorSource = level.m_46003_(targetUUID);
             // ローカルプレイヤーやプレイヤー一覧から再取得も試みる
             if (armorSource == null) {
                 // The local player is matched by UUID before the level's player list is scanned.
                 if (Minecraft.m_91087_().f_91074_ != null && targetUUID.equals(Minecraft.m_91087_().f_91074_.m_20148_())) {
                     armorSource = Minecraft.m_91087_().f_91074_;
                 } else {
                    for(Player p : level.m_6907_()) { if(targetUUID.equals(p.m_20148_())) { armorSource = p; break; } }
                 }
             }
        }
        
        if (armorSource == null) return; // ソースがない場合は描画しない（体だけ残る）

        // 脚の場合はズボンとブーツを両方描画する
        if (boneName.contains("leg")) {
             // ソースを渡す処理へ委譲
             renderArmorPieceForBone(poseStack, animatable, partialTick, bone, armorSource, EquipmentSlot.LEGS, bufferSource, packedLight, packedOverlay);
             // Each pass returns on its own when its slot is empty or not armour, so a player
             // wearing only boots still gets boots on the leg bones.
             renderArmorPieceForBone(poseStack, animatable, partialTick, bone, armorSource, EquipmentSlot.FEET, bufferSource, packedLight, packedOverlay);
        } else {
             // Arms and torso both map to CHEST, so one chestplate supplies both sleeves and body.
             renderArmorPieceForBone(poseStack, animatable, partialTick, bone, armorSource, slot, bufferSource, packedLight, packedOverlay);
        }
    }

    /**
     * Draws one slot's item for one bone and returns without drawing when the stack is empty, is
     * not an ArmorItem, or no matching model part or armour bone is found; each drawing path
     * restores the pose stack before it ends.
     */
    private void renderArmorPieceForBone(PoseStack poseStack, T animatable, float partialTick, GeoBone bone, Player targetPlayer, EquipmentSlot slot, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // targetPlayer から装備を取得
        ItemStack stack = targetPlayer.m_6844_(slot);
        
        // Non-armour items worn in the slot are ignored here.
        if (stack.m_41619_() || !(stack.m_41720_() instanceof ArmorItem)) return;
        ArmorItem armor = (ArmorItem) stack.m_41720_();

        // 装備にフォージモデルがあれば取得
        HumanoidModel<?> baseModel = (slot == EquipmentSlot.LEGS) ? innerModel : outerModel;
        // Forge may let the item replace the base model; the returned type decides between the
        // GeckoLib branch and the ModelPart branch.
        var forgeModel = ForgeHooksClient.getArmorModel(targetPlayer, stack, slot, baseModel);
        
        String boneName = bone.getName().toLowerCase();

        // -------------------------------------------------------------
        // 1. Geckolib アーマーの描画
        // -------------------------------------------------------------
        if (forgeModel instanceof GeoArmorRenderer geoRenderer) {
            
            // A GeckoLib armour renderer paired with a non-GeoItem stack draws nothing, because
            // the branch still returns below.
            if (stack.m_41720_() instanceof GeoItem geoItem) {
                // アイテムからテクスチャ・モデル情報の復元を試みる
                String namespace = "minecraft";
                String path = "";
                try {
                     // If this throws or returns null, the default namespace and path set above
                     // are kept.
                     var tloc = geoRenderer.getTextureLocation(geoItem);
                     if (tloc != null) {
                         namespace = tloc.m_135827_();
                         path = tloc.m_135815_();
                     }
                } catch (Exception ignored) {}

                ResourceLocation texture = new ResourceLocation(namespace, path);
                // One buffer serves the whole armour bone tree, so every bone drawn by the
                // recursion shares this texture.
                VertexConsumer vc = ItemRenderer.m_115184_(bufferSource, RenderType.m_110431_(texture), false, stack.m_41790_());
                
                var geoModel = geoRenderer.getGeoModel();
                // 念のためロード
                try {
                    // getBone reads bones registered from the baked model, so baking first lets
                    // the lookup below find them; failures are swallowed and simply leave the bone
                    // absent.
                    geoModel.getBakedModel(geoModel.getModelResource(geoItem));
                } catch (Exception ignored) {}

                String targetArmorBone = null;
                // Maps cutscene bone names onto GeckoLib's armour bone names; "body" must match
                // exactly while "torso" may appear anywhere, and leg bones choose the boot or the
                // leg bone by slot.
                if (boneName.contains("head")) targetArmorBone = "armorHead";
                else if (boneName.contains("torso") || boneName.equals("body")) targetArmorBone = "armorBody";
                else if (boneName.contains("right_arm") || boneName.contains("right arm")) targetArmorBone = "armorRightArm";
                else if (boneName.contains("left_arm") || boneName.contains("left arm")) targetArmorBone = "armorLeftArm";
                else if (boneName.contains("right_leg") || boneName.contains("right leg")) targetArmorBone = (slot == EquipmentSlot.FEET) ? "armorRightBoot" : "armorRightLeg";
                else if (boneName.contains("left_leg") || boneName.contains("left leg")) targetArmorBone = (slot == EquipmentSlot.FEET) ? "armorLeftBoot" : "armorLeftLeg";
                
                if (targetArmorBone != null) {
                    // When the armour model has no such bone, this piece is simply not drawn.
                    var tBoneOpt = geoModel.getBone(targetArmorBone);
                    if (tBoneOpt.isPresent()) {
                        GeoBone targetBone = (GeoBone) tBoneOpt.get();
                        // The armour renderer's model is shared, so positions, rotations, scales
                        // and hidden flags left from its last use would otherwise distort this
                        // draw.
                        resetGeoBoneRecursively(targetBone);

                        // Pivots are in model pixels, 16 to a block: a cutscene pivot X of 5 and
                        // an armour pivot X of -5 give tx = (5 - -5) / 16 = 0.625, moving the
                        // armour bone onto the cutscene bone.
                        float tx = (bone.getPivotX() - targetBone.getPivotX()) / 16.0f;
                        float ty = (bone.getPivotY() - targetBone.getPivotY()) / 16.0f;
                        float tz = (bone.getPivotZ() - targetBone.getPivotZ()) / 16.0f;
                        float pvx = targetBone.getPivotX() / 16.0f;
                        float pvy = targetBone.getPivotY() / 16.0f;
                        float pvz = targetBone.getPivotZ() / 16.0f;

                        poseStack.m_85836_();
                        poseStack.m_252880_(tx, ty, tz); 
                        // Moving to the pivot, scaling, then moving back makes the 1.03 scale grow
                        // the armour about its own pivot instead of about the origin, so it stays
                        // on the bone.
                        poseStack.m_252880_(pvx, pvy, pvz);
                        // 1.03f: 少し膨らませることでZファイティングを回避
                        poseStack.m_85841_(1.03f, 1.03f, 1.03f); 
                        poseStack.m_252880_(-pvx, -pvy, -pvz);

                        // Colour factors of 1 leave the texture colours unchanged.
                        geckoLibRenderRecursively(poseStack, animatable, targetBone, vc, packedLight, packedOverlay, 1, 1, 1, 1);
                        
                        // Restores the pose saved above so later bones are not shifted by this
                        // piece.
                        poseStack.m_85849_();
                    }
                }
            }
            // GeckoLib armour never falls through to the ModelPart path, even when no armour bone
            // matched.
            return;
        }

        // -------------------------------------------------------------
        // 2. 通常のモデル (ModelPart) を使用した描画
        // -------------------------------------------------------------

        ModelPart targetModelPart = getModelPartForBone(forgeModel != null ? forgeModel : baseModel, boneName, slot);
        // Reached with null when the bone name or model offers no matching part.
        if (targetModelPart == null) return;

        String namespace = "minecraft";
        String path = "";

        // The material name may carry a namespace: "mymod:steel" gives namespace "mymod" and path
        // "steel", while a plain "steel" keeps "minecraft".
        String materialName = armor.m_40401_().m_6082_();
        if (materialName.contains(":")) {
            String[] parts = materialName.split(":");
            namespace = parts[0];
            path = parts[1];
        } else {
            path = materialName;
        }

        // LEGS reads layer 2 and every other slot layer 1, e.g.
        // "minecraft:textures/models/armor/steel_layer_2.png" for leggings of a plain-named
        // material.
        int layer = (slot == EquipmentSlot.LEGS) ? 2 : 1;
        String texturePath = "textures/models/armor/" + path + "_layer_" + layer + ".png";
        
        // targetPlayer からテクスチャ取得
        String forgeTexture = ForgeHooksClient.getArmorTexture(targetPlayer, stack, namespace + ":" + texturePath, slot, null);

        // Forge may substitute the item's own texture; the built path is used only when it returns
        // null.
        ResourceLocation overlay = new ResourceLocation(forgeTexture != null ? forgeTexture : (namespace + ":" + texturePath));

        poseStack.m_85836_();
        // Moves to the cutscene bone's pivot, in blocks, before scaling, so the scale below is
        // centred on the bone.
        poseStack.m_252880_(bone.getPivotX() / 16.0f, bone.getPivotY() / 16.0f, bone.getPivotZ() / 16.0f);

        // Negative X and Y factors flip those two axes to line the part up with the bone; arms get
        // a wider X factor (1.2) than other bones (1.05), and the two arms are nudged 0.02 in
        // opposite X directions.
        if (boneName.contains("right_arm") || boneName.contains("right arm")) {
            // 右腕
            poseStack.m_252880_(-0.02f, 0.0f, 0.0f);
            poseStack.m_85841_(-1.2f, -1.04f, 1.1f);
        } else if (boneName.contains("left_arm") || boneName.contains("left arm")) {
             // 左腕
            poseStack.m_252880_(0.02f, 0.0f, 0.0f);
            poseStack.m_85841_(-1.2f, -1.04f, 1.1f);
        } else {
            poseStack.m_85841_(-1.05f, -1.04f, 1.06f);
        }
        
        // The part's own values, ox through rz, are saved and zeroed so that only the pose built
        // above places it, then written back after the draw so later users of the same model see
        // them unchanged.
        float ox = targetModelPart.f_104200_;
        float oy = targetModelPart.f_104201_;
        float oz = targetModelPart.f_104202_;
        float rx = targetModelPart.f_104203_;
        float ry = targetModelPart.f_104204_;
        float rz = targetModelPart.f_104205_;

        targetModelPart.f_104200_ = 0;
        targetModelPart.f_104201_ = 0;
        targetModelPart.f_104202_ = 0;
        targetModelPart.f_104203_ = 0;
        targetModelPart.f_104204_ = 0;
        targetModelPart.f_104205_ = 0;

        VertexConsumer fvc = ItemRenderer.m_115184_(bufferSource, RenderType.m_110431_(overlay), false, stack.m_41790_());
        // Colour factors of 1.0 leave the texture colours unchanged.
        targetModelPart.m_104306_(poseStack, fvc, packedLight, packedOverlay, 1.0f, 1.0f, 1.0f, 1.0f);
        
        targetModelPart.f_104200_ = ox;
        targetModelPart.f_104201_ = oy;
        targetModelPart.f_104202_ = oz;
        targetModelPart.f_104203_ = rx;
        targetModelPart.f_104204_ = ry;
        targetModelPart.f_104205_ = rz;

        // Restores the pose saved at the start of this path.
        poseStack.m_85849_();
    }

    // ボーン名とスロットに基づいてModelPartを取得
    private ModelPart getModelPartForBone(Model model, String boneName, EquipmentSlot slot) {
        // Searches in order: HumanoidModel fields, then declared ModelPart fields named after each
        // candidate, then children of a "root" part, one class at a time up the hierarchy; the
        // first non-null part wins, so candidate order sets priority.
        if (model == null) return null;

        // 1. HumanoidModel の場合は標準フィールドから直接取得
        if (model instanceof HumanoidModel<?> hModel) {
             // Returns straight away for any name with one of these words; a name with "arm" or
             // "leg" but no side falls through to reflection.
             if (boneName.contains("head")) return hModel.f_102808_;
             if (boneName.contains("body") || boneName.contains("torso")) return hModel.f_102810_;
             if (boneName.contains("right_arm") || boneName.contains("right arm")) return hModel.f_102811_;
             if (boneName.contains("left_arm") || boneName.contains("left arm")) return hModel.f_102812_;
             if (boneName.contains("right_leg") || boneName.contains("right leg")) return hModel.f_102813_;
             if (boneName.contains("left_leg") || boneName.contains("left leg")) return hModel.f_102814_;
        }

        // 2. その他のモデルはリフレクションで探索
        String[] candidates = null;

        if (boneName.contains("head")) {
            candidates = new String[]{"Head", "head", "armorHead", "hat", "Hat", "Helmet", "helmet"};
        } else if (boneName.contains("body") || boneName.contains("torso")) {
            candidates = new String[]{"Body", "body", "torso", "Torso", "armorBody", "Chestplate", "chestplate"};
        } else if (boneName.contains("right_arm") || boneName.contains("right arm")) {
            candidates = new String[]{"RightArm", "rightArm", "right_arm", "armorRightArm", "Right_Arm"};
        } else if (boneName.contains("left_arm") || boneName.contains("left arm")) {
            candidates = new String[]{"LeftArm", "leftArm", "left_arm", "armorLeftArm", "Left_Arm"};
        } else if (boneName.contains("right_leg") || boneName.contains("right leg")) {
            // FEETスロットの場合はBootsを優先検索
            if (slot == EquipmentSlot.FEET) {
                // With FEET, boot-named fields come first and plain leg names last, so a model
                // without separate boots still yields its leg part.
                candidates = new String[]{"RightLegBoot", "rightLegBoot", "RightLeg2", "rightLeg2", "RightBoot", "rightBoot", "RightLeg", "rightLeg"};
            } else {
                candidates = new String[]{"RightLeg", "rightLeg", "right_leg", "armorRightLeg", "Right_Leg"};
            }
        } else if (boneName.contains("left_leg") || boneName.contains("left leg")) {
            // FEETスロットの場合はBootsを優先検索
            if (slot == EquipmentSlot.FEET) {
                candidates = new String[]{"LeftLegBoot", "leftLegBoot", "LeftLeg2", "leftLeg2", "LeftBoot", "leftBoot", "LeftLeg", "leftLeg"};
            } else {
                candidates = new String[]{"LeftLeg", "leftLeg", "left_leg", "armorLeftLeg", "Left_Leg"};
            }
        }

        if (candidates != null) {
            Class<?> clazz = model.getClass();
            // Classes are searched from the concrete model upward, stopping before Object, so a
            // subclass field wins over an inherited field of the same name.
            while (clazz != null && clazz != Object.class) {
                for (String name : candidates) {
                    try {
                        // A missing field throws and is ignored, moving on to the next candidate.
                        Field f = clazz.getDeclaredField(name);
                        if (ModelPart.class.isAssignableFrom(f.getType())) {
                            f.setAccessible(true);
                            ModelPart part = (ModelPart) f.get(model);
                            if (part != null) return part;
                        }
                    } catch (Exception ignored) {}
                }

                // "root" フィールドを探索
                try {
                    // Tried on each class after its named fields fail; only direct children of
                    // root are looked up, by the same candidate names.
                    Field rootField = clazz.getDeclaredField("root");
                    if (ModelPart.class.isAssignableFrom(rootField.getType())) {
                        rootField.setAccessible(true);
                        ModelPart root = (ModelPart) rootField.get(model);
                        if (root != null) {
                            for (String name : candidates) {
                                try {
                                    ModelPart part = root.m_171324_(name);
                                    if (part != null) return part;
                                } catch (Exception ignored) {}
                            }
                            // ここでは root.m_171324_ の直接指定のみ対応
                        }
                    }
                } catch (Exception ignored) {}

                clazz = clazz.getSuperclass();
            }
        }

        // Fallback: HumanoidModelならバニラ部位を返す
        if (model instanceof HumanoidModel<?> hModel) {
            if (boneName.contains("head")) return hModel.f_102808_;
            if (boneName.contains("body") || boneName.contains("torso")) return hModel.f_102810_;
            if (boneName.contains("right_arm")) return hModel.f_102811_;
            if (boneName.contains("left_arm")) return hModel.f_102812_;
            if (boneName.contains("right_leg")) return hModel.f_102813_;
            if (boneName.contains("left_leg")) return hModel.f_102814_;
        }

        // Reached when no candidate list applies or every search failed; the caller then draws
        // nothing for this piece.
        return null;
    }

    /**
     * Resets every bone in the subtree to visible, zero offset, zero rotation and unit scale.
     */
    private void resetGeoBoneRecursively(GeoBone bone) {
        bone.setHidden(false);
        bone.setPosX(0.0f); bone.setPosY(0.0f); bone.setPosZ(0.0f);
        bone.setRotX(0.0f); bone.setRotY(0.0f); bone.setRotZ(0.0f);
        bone.setScaleX(1.0f); bone.setScaleY(1.0f); bone.setScaleZ(1.0f);
        for (GeoBone child : bone.getChildBones()) {
            resetGeoBoneRecursively(child);
        }
    }

    /**
     * Draws a GeckoLib bone and its children through this layer's entity renderer, saving the pose
     * per bone so each child inherits its parent's transform while siblings stay independent.
     */
    private void geckoLibRenderRecursively(PoseStack poseStack, CounterCutsceneEntity animatable, GeoBone bone, VertexConsumer buffer, int packedLight, int packedOverlay, float r, float g, float b, float a) {
        // Cleared here as well, so a bone hidden elsewhere is still drawn.
        bone.setHidden(false);
        poseStack.m_85836_();
        RenderUtils.prepMatrixForBone(poseStack, bone);
        getRenderer().renderCubesOfBone(poseStack, bone, buffer, packedLight, packedOverlay, r, g, b, a);
        // A bone that hides its children draws its own cubes but stops the recursion.
        if (!bone.isHidingChildren()) {
            for (GeoBone child : bone.getChildBones()) {
                geckoLibRenderRecursively(poseStack, animatable, child, buffer, packedLight, packedOverlay, r, g, b, a);
            }
        }
        poseStack.m_85849_();
    }
}
