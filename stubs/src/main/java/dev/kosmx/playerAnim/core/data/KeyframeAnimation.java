// Stand-in for PlayerAnimator's KeyframeAnimation: a loaded animation; only its extra data (name and other plain fields) is kept.
package dev.kosmx.playerAnim.core.data;

import java.util.Map;

public final class KeyframeAnimation {
    public final Map<String, Object> extraData;
    public KeyframeAnimation(Map<String, Object> extraData) { this.extraData = extraData; }
}
