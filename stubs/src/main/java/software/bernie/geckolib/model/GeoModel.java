// Stand-in for GeckoLib's GeoModel: names an animatable's model, texture and animation files and runs its controllers onto the bones.
package software.bernie.geckolib.model;

import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;

public abstract class GeoModel<T extends GeoAnimatable> {
    private ResourceLocation loadedModel;
    private Map<String, GeoBone> bones = Map.of();

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    public Optional<GeoBone> getBone(String name) {
        return Optional.ofNullable(bones.get(name));
    }

    public Map<String, GeoBone> getBones(T animatable) {
        ResourceLocation model = getModelResource(animatable);
        if (!model.equals(loadedModel)) {
            bones = loadBones(model);
            loadedModel = model;
        }
        return bones;
    }

    public void handleAnimations(T animatable, long instanceId, AnimationState<T> state, float partialTick) {
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        Map<String, GeoBone> modelBones = getBones(animatable);
        double seekTime = ((Entity) animatable).tickCount + partialTick;
        for (AnimationController<T> controller : manager.getAnimationControllers().values()) {
            controller.process(this, state, modelBones, manager.getBoneSnapshotCollection(), seekTime, false);
        }
    }

    private static Map<String, GeoBone> loadBones(ResourceLocation model) {
        throw new UnsupportedOperationException("issue 8: read the bones of " + model + " from the geo JSON");
    }
}
