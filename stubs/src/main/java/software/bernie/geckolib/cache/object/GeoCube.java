// Stand-in for GeckoLib's GeoCube: one cube of a bone; only its inflation is read.
package software.bernie.geckolib.cache.object;

public record GeoCube(double inflate) {
}
