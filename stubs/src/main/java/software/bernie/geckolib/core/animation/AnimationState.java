// Stand-in for GeckoLib's AnimationState: what a controller's handler sees for one update.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

/**
 * Keeps no limb swing values, unlike GeckoLib's, whose constructor also takes limbSwing and
 * limbSwingAmount.
 */
public class AnimationState<T extends GeoAnimatable> {
    private final T animatable;
    private final float partialTick;
    private final boolean isMoving;
    private AnimationController<T> controller;
    public AnimationState(T animatable, float partialTick, boolean isMoving) { this.animatable = animatable; this.partialTick = partialTick; this.isMoving = isMoving; }
    public float getPartialTick() { return partialTick; }
    public boolean isMoving() { return isMoving; }
    public AnimationController<T> getController() { return controller; }
    AnimationState<T> withController(AnimationController<T> controller) { this.controller = controller; return this; }
    public PlayState setAndContinue(RawAnimation animation) { controller.setAnimation(animation); return PlayState.CONTINUE; }
}
