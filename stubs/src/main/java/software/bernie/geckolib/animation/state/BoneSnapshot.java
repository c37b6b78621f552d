// Stand-in for GeckoLib's BoneSnapshot: a bone's pose saved at one moment, the start of a transition.
package software.bernie.geckolib.animation.state;

public record BoneSnapshot(String name, float rotX, float rotY, float rotZ, float posX, float posY, float posZ,
                           float scaleX, float scaleY, float scaleZ) {
}
