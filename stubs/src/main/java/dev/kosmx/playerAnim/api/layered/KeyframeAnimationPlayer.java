// Stand-in for PlayerAnimator's KeyframeAnimationPlayer: a keyframe animation to play, with its first-person mode.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;

public class KeyframeAnimationPlayer implements IAnimation {
    private final KeyframeAnimation data;
    private FirstPersonMode firstPersonMode = FirstPersonMode.NONE;
    public KeyframeAnimationPlayer(KeyframeAnimation animation) { this.data = animation; }
    public void setFirstPersonMode(FirstPersonMode firstPersonMode) { this.firstPersonMode = firstPersonMode; }
}
