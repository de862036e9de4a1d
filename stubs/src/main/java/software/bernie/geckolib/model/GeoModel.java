// Stand-in for GeckoLib's GeoModel: resource locations, baked models (empty: no geo files are loaded) and animation handling.
package software.bernie.geckolib.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationProcessor;
import software.bernie.geckolib.core.animation.AnimationState;

public abstract class GeoModel<T extends GeoAnimatable> {
    private final AnimationProcessor<T> processor = new AnimationProcessor<>();
    private final Map<ResourceLocation, BakedGeoModel> bakedModels = new HashMap<>();
    public abstract ResourceLocation getModelResource(T animatable);
    public abstract ResourceLocation getTextureResource(T animatable);
    public abstract ResourceLocation getAnimationResource(T animatable);
    public BakedGeoModel getBakedModel(ResourceLocation location) {
        // A location with no model gets an empty model here instead of one loaded from a geo file.
        // GeckoLib's getBakedModel throws when the model resource is not in its cache.
        BakedGeoModel model = bakedModels.computeIfAbsent(location, l -> new BakedGeoModel(new ArrayList<>()));
        processor.setActiveModel(model);
        return model;
    }
    public Optional<GeoBone> getBone(String name) { return Optional.ofNullable(processor.getBone(name)); }
    public AnimationProcessor<T> getAnimationProcessor() { return processor; }
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        manager.updatedAt(animatable.getTick(animatable) + animationState.getPartialTick());
        // Controllers only pick an animation here, and no keyframes are applied to any bone.
        for (AnimationController<T> controller : manager.getAnimationControllers().values()) controller.process(animationState);
        setCustomAnimations(animatable, instanceId, animationState);
    }
    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {}
}
