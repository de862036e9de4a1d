// Stand-in for PlayerAnimator's ModifierLayer: holds the animation it was told to play and its modifiers.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractModifier;
import java.util.ArrayList;
import java.util.List;
import org.jetbrains.annotations.Nullable;

public class ModifierLayer<T extends IAnimation> implements IAnimation {
    private final List<AbstractModifier> modifiers = new ArrayList<>();
    private T animation;
    public void setAnimation(@Nullable T animation) { this.animation = animation; }
    /**
     * Swaps at once and ignores fadeModifier, whereas PlayerAnimator fades from the old animation
     * to the new one.
     */
    public void replaceAnimationWithFade(AbstractFadeModifier fadeModifier, @Nullable T newAnimation) { this.animation = newAnimation; }
    public void addModifierLast(AbstractModifier modifier) { modifiers.add(modifier); }
}
