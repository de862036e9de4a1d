// Stand-in for GeckoLib's CoreGeoBone: the bone view an animation processor hands out.
package software.bernie.geckolib.core.animatable.model;

public interface CoreGeoBone {
    String getName();
    void setRotX(float rotX);
}
