// Stand-in for PlayerAnimator's AbstractModifier: a modifier a ModifierLayer applies to its animation.
package dev.kosmx.playerAnim.api.layered.modifier;

public abstract class AbstractModifier {
}
