/*
 * Renders the Milim entity through GeckoLib using MilimModel, plus layers for the held item and
 * the thrown block. Demo entities get an alpha from demoAlpha, which drives both the render colour
 * and the choice of a translucent render type. During dragon nova the body yaw is replaced with
 * the nova yaw. During a window of the burst action, charge effects are drawn after the model at a
 * point that moves from chest to hand.
 */
package dev.fenlelio.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.fenlelio.entity.BurstTimeline;
import dev.fenlelio.entity.MilimEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.util.Color;

public final class MilimRenderer extends GeoEntityRenderer<MilimEntity> {
    public MilimRenderer(EntityRendererProvider.Context context) {
        super(context, new MilimModel());
        this.addRenderLayer(new MilimHeldItemLayer(this));
        this.addRenderLayer(new MilimThrownBlockLayer(this));
        this.shadowRadius = 0.35F;
    }

    @Override
    public RenderType getRenderType(MilimEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // A cutout type would not blend a partial alpha, so any value below 0.999 switches to the
        // translucent type.
        return demoAlpha(animatable, partialTick) < 0.999F ? RenderType.entityTranslucentCull(texture) : RenderType.entityCutout(texture);
    }

    @Override
    public Color getRenderColor(MilimEntity animatable, float partialTick, int packedLight) {
        return Color.ofRGBA(1.0F, 1.0F, 1.0F, demoAlpha(animatable, partialTick));
    }

    private static float demoAlpha(MilimEntity entity, float partialTick) {
        float alpha = 1.0F;
        if (entity.isDemo()) {
            // The fade-in argument goes from 0 to 1 over the entity's first 6 ticks of tickCount.
            alpha = BurstTimeline.smooth((entity.tickCount + partialTick) / 6.0F);
            // The burst demo fades out near its end
            if (entity.action() == MilimEntity.BURST) {
                // The fade-out argument goes from 0 to 1 between action ticks 242 and 250, and it
                // multiplies the fade-in value.
                alpha *= 1.0F - BurstTimeline.smooth((entity.actionTicks(partialTick) - 242.0F) / 8.0F);
            }
        }
        return alpha;
    }

    @Override
    protected float getDeathMaxRotation(MilimEntity entity) {
        // A zero death rotation keeps the body from tipping over when the entity dies.
        return 0.0F;
    }

    @Override
    protected void applyRotations(MilimEntity entity, PoseStack poseStack, float bob, float yaw, float partialTick, float nativeScale) {
        float bodyYaw = entity.action() == MilimEntity.DRAGON_NOVA && entity.isAlive() ? entity.novaYaw(partialTick) : yaw;
        super.applyRotations(entity, poseStack, bob, bodyYaw, partialTick, nativeScale);
    }

    @Override
    public boolean shouldRender(MilimEntity entity, Frustum frustum, double camX, double camY, double camZ) {
        // During a burst, the box grown by 4 blocks keeps the entity and its charge effects drawn
        // when only the area around it is in view.
        return super.shouldRender(entity, frustum, camX, camY, camZ)
                || entity.action() == MilimEntity.BURST && frustum.isVisible(entity.getBoundingBox().inflate(4.0));
    }

    @Override
    public void render(MilimEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        if (entity.action() == MilimEntity.BURST && entity.isAlive()) {
            float local = entity.actionTicks(partialTick);
            // Charge effects are drawn only between the charge start and the recover tick of the
            // burst timeline.
            if (local < BurstTimeline.CHARGE_START || local > BurstTimeline.RECOVER) {
                return;
            }
            // Pitch 0 keeps the forward vector horizontal, along the yaw interpolated for this
            // frame.
            Vec3 forward = Vec3.directionFromRotation(0.0F, Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot()));
            Vec3 chest = new Vec3(0.0, 2.22, 0.0).add(forward.scale(0.22));
            Vec3 hand = new Vec3(0.0, 1.45, 0.0).add(forward.scale(0.75));
            // The origin moves from the chest point (2.22 up, 0.22 forward) to the hand point
            // (1.45 up, 0.75 forward) as the argument goes from 0 to 1 between ticks 83.6 and
            // 88.6.
            float raise = BurstTimeline.smooth((local - 83.6F) / 5.0F);
            Vec3 origin = chest.lerp(hand, raise);
            BurstChargeVisuals.render(poseStack, bufferSource, origin, forward, this.entityRenderDispatcher.cameraOrientation(), local);
        }
    }
}
