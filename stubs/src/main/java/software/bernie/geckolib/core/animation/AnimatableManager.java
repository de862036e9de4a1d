// Stand-in for GeckoLib's AnimatableManager: the named controllers of one animatable instance.
package software.bernie.geckolib.core.animation;

import java.util.LinkedHashMap;
import java.util.Map;
import software.bernie.geckolib.core.animatable.GeoAnimatable;

public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();
    private double lastUpdateTime;
    public AnimatableManager(GeoAnimatable animatable) { animatable.registerControllers(new ControllerRegistrar(controllers)); }
    public Map<String, AnimationController<T>> getAnimationControllers() { return controllers; }
    /**
     * A null controller name finds no controller here, so nothing plays. GeckoLib's manager
     * instead tries every controller for that animation.
     */
    public void tryTriggerAnimation(String controllerName, String animName) { AnimationController<T> c = controllers.get(controllerName); if (c != null) c.tryTriggerAnimation(animName); }
    public void updatedAt(double updateTime) { lastUpdateTime = updateTime; }
    public static final class ControllerRegistrar {
        private final Map<String, ? extends AnimationController<?>> controllers;
        ControllerRegistrar(Map<String, ? extends AnimationController<?>> controllers) { this.controllers = controllers; }
        @SuppressWarnings({"unchecked", "rawtypes"})
        public ControllerRegistrar add(AnimationController<?> controller) { ((Map) controllers).put(controller.getName(), controller); return this; }
    }
}
