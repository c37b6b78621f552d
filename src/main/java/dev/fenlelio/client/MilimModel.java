/*
 * Supplies the fixed model, texture and animation resources for the Milim entity, and layers a
 * procedural pose on top of the keyframe animations during the dragon nova action. Each animation
 * pass first undoes the previous frame's procedural offsets. The keyframe animations then set the
 * bones, and head pitch and body turn offsets are added only while the entity is alive in that
 * action.
 */
package dev.fenlelio.client;

import dev.fenlelio.entity.MilimEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public final class MilimModel extends GeoModel<MilimEntity> {
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("fenlelio", "geo/milim.geo.json");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("fenlelio", "textures/entity/milim.png");
    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("fenlelio", "animations/milim.animation.json");
    private final MilimNovaPose novaPose = new MilimNovaPose();

    @Override
    public ResourceLocation getModelResource(MilimEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(MilimEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(MilimEntity animatable) {
        return ANIMATION;
    }

    @Override
    public void handleAnimations(MilimEntity animatable, long instanceId, AnimationState<MilimEntity> state, float partialTick) {
        // Runs every frame before the keyframe pass, so offsets from the last nova frame are
        // removed even after the action ends and apply is no longer called.
        this.novaPose.restore();
        super.handleAnimations(animatable, instanceId, state, partialTick);
        if (animatable.action() == MilimEntity.DRAGON_NOVA && animatable.isAlive()) {
            // When the aim is locked the turn is forced to zero, and sample then produces only the
            // head pitch offset.
            this.novaPose.apply(this::getBone,
                    animatable.novaPitch(partialTick),
                    animatable.isNovaAimLocked() ? 0.0F : animatable.novaTurn(partialTick),
                    animatable.actionTicks(partialTick),
                    animatable.novaPoseWeight(partialTick));
        }
    }
}
