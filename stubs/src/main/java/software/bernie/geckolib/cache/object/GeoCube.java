// Stand-in for GeckoLib's GeoCube: one box of a bone, its corner and size in model pixels.
package software.bernie.geckolib.cache.object;

public record GeoCube(float x, float y, float z, float sizeX, float sizeY, float sizeZ) {
}
