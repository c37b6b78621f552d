/*
 * Renders the Dragon Star as a comet trail along the path given by star.point. The head moves from
 * progress 0 to 1 over the travel duration. The tail follows 0.85 of progress behind, and the
 * trail fades out over 7 ticks after arrival. The trail is drawn as 36 chained glow-beam segments
 * whose radius swells along the trail and shrinks to zero at the head.
 */
package dev.fenlelio.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.fenlelio.entity.DragonStarEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class DragonStarRenderer extends EntityRenderer<DragonStarEntity> {
    public DragonStarRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public boolean shouldRender(DragonStarEntity star, Frustum frustum,
            double camX, double camY, double camZ) {
        // Culls beyond 256 blocks from the entity's position.
        return star.distanceToSqr(camX, camY, camZ) < 65_536.0;
    }

    @Override
    public void render(DragonStarEntity star, float yaw, float partialTick,
            PoseStack pose, MultiBufferSource buffers, int packedLight) {
        float age = star.age(partialTick);
        // Nothing is drawn before spawn or after travel plus 10 ticks; from 7 ticks after travel
        // the fade is already zero.
        if (age < 0.0F || age > star.travelDuration() + 10) {
            return;
        }

        float progress = Mth.clamp(age / star.travelDuration(), 0.0F, 1.0F);
        // The fade falls linearly after arrival; at 3.5 ticks past the travel duration it is 0.5.
        float fade = 1.0F - Mth.clamp((age - star.travelDuration()) / 7.0F, 0.0F, 1.0F);
        Vec3 origin = star.position();
        if (fade > 0.0F) {
            int trailSteps = 36;
            // While progress is below 0.85, the tail stays at the path start; after that it trails
            // 0.85 behind the head.
            float tailProgress = Math.max(0.0F, progress - 0.85F);
            Vec3 head = star.point(progress, partialTick).subtract(origin);
            Vec3 previousTail = star.point(tailProgress, partialTick).subtract(origin);
            float previousRadius = 0.0F;
            for (int i = 1; i <= trailSteps; i++) {
                float trailPosition = i / (float) trailSteps;
                float alongTrail = tailProgress
                        + (progress - tailProgress) * trailPosition;
                Vec3 current = star.point(alongTrail, partialTick).subtract(origin);
                // The thickness follows sin(0.65π·t), which peaks near 77% of the way along the
                // trail and is about 0.89 at the head.
                float comet = (float) Math.sin(trailPosition * Math.PI * 0.65);
                // Segments within 0.90 blocks of the head get thinner, and the last one ends at
                // zero radius, so the head comes to a point.
                float headTaper = i == trailSteps ? 0.0F
                        : Mth.clamp((float) current.distanceTo(head) / 0.90F, 0.0F, 1.0F);
                float radius = 0.027F * comet * headTaper;
                // Each segment starts at the previous segment's end and radius, so the trail has
                // no gaps or steps in width.
                VfxGeometry.glowBeam(pose, buffers, previousTail, current,
                        previousRadius, radius, comet * fade);
                previousTail = current;
                previousRadius = radius;
            }
        }
    }

    @Override
    public ResourceLocation getTextureLocation(DragonStarEntity entity) {
        return ResourceLocation.withDefaultNamespace("textures/misc/white.png");
    }
}
