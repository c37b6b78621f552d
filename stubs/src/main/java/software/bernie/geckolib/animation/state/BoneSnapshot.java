// Stand-in for GeckoLib's BoneSnapshot: a bone's pose saved at one moment, the start of a transition.
package software.bernie.geckolib.animation.state;

import software.bernie.geckolib.cache.object.GeoBone;

public record BoneSnapshot(String name, float rotX, float rotY, float rotZ, float posX, float posY, float posZ,
                           float scaleX, float scaleY, float scaleZ) {
    public BoneSnapshot(GeoBone bone) {
        this(bone.getName(), bone.getRotX(), bone.getRotY(), bone.getRotZ(), bone.getPosX(), bone.getPosY(), bone.getPosZ(),
                bone.getScaleX(), bone.getScaleY(), bone.getScaleZ());
    }
}
