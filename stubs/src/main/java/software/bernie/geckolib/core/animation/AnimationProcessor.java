// Stand-in for GeckoLib's AnimationProcessor: finds the bones of the model last baked.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;

public class AnimationProcessor<T extends GeoAnimatable> {
    private BakedGeoModel model;
    public void setActiveModel(BakedGeoModel model) { this.model = model; }
    public GeoBone getBone(String boneName) { return model == null ? null : model.getBone(boneName).orElse(null); }
}
