/*
 * Draws the charge and release effect of a Dragon Star burst around a center point, driven by a
 * tick value measured against BurstTimeline. Before RELEASE it draws a pulsing orb that grows with
 * charge, plus 24 streaks spiralling inward. From RELEASE until RECOVER the orb keeps a fixed size
 * while a camera-facing star flash shrinks away over 8 ticks.
 */
package dev.fenlelio.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.fenlelio.entity.BurstTimeline;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

final class BurstChargeVisuals {
    private static final int PALE_CYAN = 0xA5EFFF;

    static void render(PoseStack pose, MultiBufferSource source, Vec3 center, Vec3 forward, Quaternionf camera, float tick) {
        // Nothing is drawn at or before CHARGE_START, or at or after RECOVER.
        if (tick <= BurstTimeline.CHARGE_START || tick >= BurstTimeline.RECOVER) return;
        float charge = BurstTimeline.charge(tick);
        float fade = 1f - BurstTimeline.smooth((tick - BurstTimeline.LAST_VOLLEY) / 18f);
        float growth = tick < BurstTimeline.RELEASE ? .035f + .28f * charge : .23f;
        growth *= 1f + .05f * Mth.sin(tick * 1.4f);
        // Orb alpha ramps in over the first 5 ticks after CHARGE_START, capped at 1, then takes on
        // the post-volley fade.
        float orbAlpha = Math.min(1f, (tick - BurstTimeline.CHARGE_START) / 5f) * fade;
        PurpleVfxGeometry.orb(pose, source, center, growth, orbAlpha, VfxGeometry.BLUE, VfxGeometry.CYAN, PALE_CYAN, VfxGeometry.WHITE);
        if (tick < BurstTimeline.RELEASE) {
            for (int i = 0; i < 24; i++) {
                // Each streak's progress wraps within 0 to 1, offset by i/24 so the streaks are
                // staggered. Radius shrinks as progress grows, which moves each streak inward.
                float progress = (tick * .032f + i / 24f) % 1f;
                double angle = i * 2.399963d + tick * .045d;
                float radius = (1f - progress) * (1.3f + charge * .55f);
                Vec3 offset = new Vec3(Math.cos(angle) * radius, Math.sin(angle * 1.7d) * radius * .8d, Math.sin(angle) * radius);
                Vec3 tail = center.add(offset);
                Vec3 head = center.add(offset.scale(.78d));
                float streakAlpha = Mth.sin(progress * Mth.PI) * orbAlpha;
                // Caps thickness at 7% of the streak's length, so short streaks near the center
                // stay thin.
                double thickness = Math.min(.006d + charge * .004d, tail.distanceTo(head) * .07d);
                // Three passes per streak: a wide faint blue, a cyan layer and a thin bright white
                // core.
                PurpleVfxGeometry.lightStreak(pose, source, tail, head, thickness * 2.5d, VfxGeometry.BLUE, streakAlpha * .08f);
                PurpleVfxGeometry.lightStreak(pose, source, tail, head, thickness, VfxGeometry.CYAN, streakAlpha * .35f);
                PurpleVfxGeometry.lightStreak(pose, source, tail, head, thickness * .3d, VfxGeometry.WHITE, streakAlpha * .65f);
            }
        } else {
            float blast = tick - BurstTimeline.RELEASE;
            // Flash is 1 at RELEASE and 0 after 8 ticks; at blast 4 it is .5, giving a star size
            // of .8 + .5 × 2 = 1.8.
            float flash = 1f - Mth.clamp(blast / 8f, 0f, 1f);
            if (flash > 0f) VfxGeometry.star(pose, source, center, camera, .8f + (1f - flash) * 2f, flash);
        }
    }

    private BurstChargeVisuals() {
    }
}
