/*
 * Renders the Dragon Nova entity in two phases. While it charges, it draws a growing core orb with
 * coloured streaks falling inward from a sphere. After charging, it draws the wall impact when the
 * beam is blocked, then the beam body, the muzzle envelope and the flow layer. shouldRender culls
 * by the distance from the camera to the beam segment and by a bounding box. render uses that same
 * distance to choose a DragonNovaDetail level, which sets how many streaks are drawn.
 */
package dev.fenlelio.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.fenlelio.entity.DragonNovaEntity;
import dev.fenlelio.entity.DragonNovaTimeline;

import java.util.function.DoubleUnaryOperator;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class DragonNovaRenderer extends EntityRenderer<DragonNovaEntity> {
    /**
     * Streak colours are taken in order by latitude index and repeat every eight.
     */
    private static final int[] STARDUST_COLORS = {
            0xFF637B, 0xFFA561, 0xFFE879,
            0x80F3AB, 0x7BEAFF, 0x91ADFF, 0xC88AFF, 0xFF91D7
    };

    /**
     * Each of the 84 latitudes has a cosine spaced evenly from near 1 to near −1, using cos = 1 −
     * 2(i + 0.5)/84, so the streak start points spread evenly over a sphere and do not bunch at
     * the poles.
     */
    private static final double[] CHARGE_LATITUDE_COS = new double[84];
    private static final double[] CHARGE_LATITUDE_SIN = new double[84];

    static {
        for (int i = 0; i < CHARGE_LATITUDE_COS.length; i++) {
            double latitude = Math.acos(1.0 - 2.0 * (i + 0.5) / CHARGE_LATITUDE_COS.length);
            CHARGE_LATITUDE_COS[i] = Math.cos(latitude);
            CHARGE_LATITUDE_SIN[i] = Math.sin(latitude);
        }
    }

    public DragonNovaRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public boolean shouldRender(DragonNovaEntity nova, Frustum frustum, double camX, double camY, double camZ) {
        // Culling uses the age at partial tick 0, but measures the beam one tick ahead so that a
        // growing beam is not culled just before it reaches the view.
        float age = nova.age(0.0F);
        if (!nova.isVisible(age)) {
            return false;
        }

        boolean charging = nova.isCharging(age);
        double end = charging ? 0.0 : nova.beamEnd(age + 1.0F);
        Vec3 camera = new Vec3(camX, camY, camZ);
        // 65536 is 256 squared, so anything farther than 256 blocks from the nearest point of the
        // beam is skipped.
        if (DragonNovaVisibility.distanceSquared(camera, nova.origin(), nova.direction(), end) >= 65536.0) {
            return false;
        }

        AABB bounds = DragonNovaVisibility.bounds(
                nova.origin(),
                nova.direction(),
                end,
                charging,
                nova.hasImpact(age + 1.0F),
                nova.fade(age));
        return frustum.isVisible(bounds);
    }

    @Override
    public void render(
        DragonNovaEntity nova,
        float entityYaw,
        float partialTick,
        PoseStack pose,
        MultiBufferSource buffers,
        int packedLight) {

        float age = nova.age(partialTick);
        if (!nova.isVisible(age)) {
            return;
        }

        Vec3 renderPosition = nova.getPosition(partialTick);
        // The pose stack is already placed at the entity's render position, so every point is
        // given relative to it.
        Vec3 origin = nova.visualOrigin(partialTick).subtract(renderPosition);
        Vec3 direction = nova.visualDirection(partialTick);
        // The detail level is chosen from the camera's squared distance to the beam, where a
        // charging nova counts as a beam of zero length.
        DragonNovaDetail detail = DragonNovaDetail.forDistanceSquared(
                DragonNovaVisibility.distanceSquared(
                        entityRenderDispatcher.camera.getPosition(),
                        nova.origin(),
                        direction,
                        nova.isCharging(age) ? 0.0 : nova.beamEnd(age)));

        if (nova.isCharging(age)) {
            charge(pose, buffers, origin, age, nova.growthAge(age), nova.fade(age), detail);
            return;
        }

        boolean blocked = nova.hasImpact(age);
        Vec3 impact = nova.impactPosition().subtract(renderPosition);
        Vec3 normal = nova.impactNormal();
        float fade = nova.fade(age);
        // drawnEnd extends the beam end by up to 6.22 blocks, depending on fade, so the wall
        // impact centre can be placed past the stored beam end.
        double drawnEnd = DragonNovaVisibility.wallLimit(nova.beamEnd(age), fade);
        if (blocked) {
            Vec3 wallCenter = PurpleVfxGeometry.wallImpactCenter(
                    origin, direction, impact, normal, drawnEnd);
            PurpleVfxGeometry.impact(pose, buffers, wallCenter, normal, age, fade);
        }

        if (!nova.hasBeam(age)) {
            return;
        }

        double start = nova.beamStart(age);
        double end = nova.beamEnd(age);
        if (end <= start) {
            return;
        }

        // The beam fades in as it lengthens, reaching full strength at 2 blocks when blocked or 12
        // otherwise; an unblocked 6-block beam gets 0.5.
        float sourceFade = Mth.clamp(
                (float) ((end - start) / (blocked ? 2.0 : 12.0)),
                0.0F,
                1.0F);
        float beamFade = fade * sourceFade;
        PurpleVfxGeometry.Basis basis = PurpleVfxGeometry.Basis.of(direction);
        DoubleUnaryOperator radius = distance -> nova.radiusAt(distance, age);

        // All three layers get the same basis, fades and radius function; each is drawn in its own
        // call, one after another.
        DragonNovaBeamVisuals.shells(
                pose, buffers, origin, basis, start, end, age, beamFade, fade,
                blocked, impact, normal, detail, radius);
        DragonNovaMuzzleVisuals.envelope(
                pose, buffers, origin, basis, end, age, beamFade, fade,
                blocked, impact, normal, detail, radius);
        DragonNovaBeamVisuals.flow(
                pose, buffers, origin, basis, start, end, age, beamFade, fade,
                blocked, impact, normal, detail, radius);
    }

    private void charge(
            PoseStack pose,
            MultiBufferSource buffers,
            Vec3 origin,
            float age,
            float growthAge,
            float fade,
            DragonNovaDetail detail) {

        float progress = DragonNovaTimeline.chargeProgress(growthAge);
        // The core radius grows with the square of charge progress, from 0.035 to 0.30 blocks at
        // full fade.
        float coreRadius = fade * (0.035F + 0.265F * progress * progress);
        PurpleVfxGeometry.orb(
                pose, buffers, origin, coreRadius, fade * Math.min(1.0F, age / 8.0F));
        int streakCount = detail.chargeStreaks;
        for (int sample = 0; sample < streakCount; sample++) {
            // Samples are spread across the 84 latitudes; with 42 streaks, i takes 0, 2, 4 and so
            // on. With zero streaks the loop does not run.
            int i = sample * CHARGE_LATITUDE_COS.length / streakCount;
            // Adding a golden-ratio step per index gives each streak a different phase, and i % 5
            // gives five slightly different speeds.
            double phaseSeed = i * 0.61803398875 + age * (0.042 + (i % 5) * 0.003);
            double phase = fract(phaseSeed);
            double inward = 1.0 - phase;
            // Stepping by the golden angle spreads the streaks around the sphere, and the inward
            // term twists each one as it falls.
            double angle = i * 2.39996323 + inward * 1.20;
            Vec3 radial = new Vec3(
                    CHARGE_LATITUDE_SIN[i] * Math.cos(angle),
                    CHARGE_LATITUDE_COS[i],
                    CHARGE_LATITUDE_SIN[i] * Math.sin(angle));
            // At phase 0 a streak starts 4.5 blocks outside the core, and it reaches the core
            // surface as the phase nears 1; the 1.6 power makes it speed up near the end.
            double distance = coreRadius + 4.50 * Math.pow(inward, 1.60);
            Vec3 head = origin.add(radial.scale(distance));
            Vec3 tail = origin.add(radial.scale(distance + 0.06 + phase * 0.10));
            // The sin(π·phase) factor is zero at both ends of each fall, so streaks do not pop in
            // or out; the streaks also fade in over the first 12 ticks.
            float alpha = (float) Math.sin(Math.PI * phase)
                    * Math.min(1.0F, age / 12.0F)
                    * (0.30F + 0.70F * progress)
                    * fade;
            PurpleVfxGeometry.lightStreak(
                    pose,
                    buffers,
                    tail,
                    head,
                    0.003 + 0.006 * fract(i * 0.754877666),
                    STARDUST_COLORS[i % STARDUST_COLORS.length],
                    alpha);
        }
    }

    /**
     * Returns the fractional part in [0, 1), which holds for negative inputs too because it uses
     * floor.
     */
    private static double fract(double value) {
        return value - Math.floor(value);
    }

    @Override
    public ResourceLocation getTextureLocation(DragonNovaEntity entity) {
        // The texture is a plain white image.
        return ResourceLocation.withDefaultNamespace("textures/misc/white.png");
    }
}
