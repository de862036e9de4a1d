// Stand-in for PlayerAnimator's Ease: easing curves (the mod uses linear only).
package dev.kosmx.playerAnim.core.util;

public enum Ease {
    LINEAR
}
