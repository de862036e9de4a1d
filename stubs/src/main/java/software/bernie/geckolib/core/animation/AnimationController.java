// Stand-in for GeckoLib's AnimationController: holds the animation it was last told to play (by its handler or a trigger).
package software.bernie.geckolib.core.animation;

import java.util.HashMap;
import java.util.Map;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

public class AnimationController<T extends GeoAnimatable> {
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
    private final T animatable;
    private final String name;
    private final int transitionLength;
    private final AnimationStateHandler<T> stateHandler;
    private final Map<String, RawAnimation> triggerableAnimations = new HashMap<>();
    private RawAnimation currentAnimation;
    private RawAnimation triggeredAnimation;
    private double animationSpeed = 1;
    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> animationHandler) { this.animatable = animatable; this.name = name; this.transitionLength = transitionTickTime; this.stateHandler = animationHandler; }
    public String getName() { return name; }
    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) { triggerableAnimations.put(name, animation); return this; }
    public boolean tryTriggerAnimation(String animName) { RawAnimation anim = triggerableAnimations.get(animName); if (anim == null) return false; triggeredAnimation = anim; currentAnimation = anim; return true; }
    public void setAnimation(RawAnimation rawAnimation) { currentAnimation = rawAnimation; }
    public void setAnimationSpeed(double speed) { animationSpeed = speed; }
    public void process(AnimationState<T> state) {
        // A triggered animation is never cleared here, so once one has played, the state handler
        // is not called again. In GeckoLib a triggered animation lasts only until it finishes, and
        // then the handler takes over again.
        if (triggeredAnimation != null) { currentAnimation = triggeredAnimation; return; }
        if (stateHandler.handle(state.withController(this)) == PlayState.STOP) currentAnimation = null;
    }
}
