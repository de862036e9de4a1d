// Stand-in for PlayerAnimator's IAnimation: something a player animation layer can play.
package dev.kosmx.playerAnim.api.layered;

public interface IAnimation {
}
