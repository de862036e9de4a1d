// Stand-in for PlayerAnimator's SpeedModifier: a playback speed factor.
package dev.kosmx.playerAnim.api.layered.modifier;

public class SpeedModifier extends AbstractModifier {
    public float speed;
    public SpeedModifier(float speed) { this.speed = speed; }
}
