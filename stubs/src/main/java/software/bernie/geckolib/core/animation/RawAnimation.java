// Stand-in for GeckoLib's RawAnimation: the recorded list of animation steps (name and loop type).
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation {
    /**
     * Loop types are plain strings here, where GeckoLib stores Animation.LoopType values and also
     * allows waits between stages.
     */
    public record Stage(String animationName, String loopType) {}
    private final List<Stage> stages = new ArrayList<>();
    public static RawAnimation begin() { return new RawAnimation(); }
    public RawAnimation thenPlay(String animationName) { return then(animationName, "PLAY_ONCE"); }
    public RawAnimation thenLoop(String animationName) { return then(animationName, "LOOP"); }
    public RawAnimation thenPlayAndHold(String animationName) { return then(animationName, "HOLD_ON_LAST_FRAME"); }
    private RawAnimation then(String animationName, String loopType) { stages.add(new Stage(animationName, loopType)); return this; }
    @Override public boolean equals(Object o) { return o instanceof RawAnimation r && r.stages.equals(stages); }
    @Override public int hashCode() { return stages.hashCode(); }
    @Override public String toString() { return "RawAnimation" + stages; }
}
