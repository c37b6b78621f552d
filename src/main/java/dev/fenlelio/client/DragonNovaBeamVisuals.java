/*
 * Draws the Dragon Nova beam body as four nested shells and a set of moving energy streaks between
 * distances start and end along the beam axis. The three parallel arrays give each shell layer its
 * color, radius scale and alpha, from an outer magenta to an inner white. When the beam is
 * blocked, the shells become wall shells at the contact point, and the streaks use a short fixed
 * radius profile instead of the caller's radius function.
 */
package dev.fenlelio.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.fenlelio.entity.DragonNovaTimeline;

import java.util.function.DoubleUnaryOperator;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

final class DragonNovaBeamVisuals {
    private static final int MAGENTA = 0xEB39EA;
    private static final int CYAN = 0x06DBFF;
    private static final int ICE = 0x65F5FF;
    private static final int WHITE = 0xF5FFFF;
    private static final int[] COLORS = {MAGENTA, CYAN, ICE, WHITE};
    private static final double[] SCALES = {1.45d, 1.08d, .68d, .33d};
    private static final float[] ALPHAS = {.08f, .38f, .20f, .86f};

    static void shells(PoseStack pose, MultiBufferSource source, Vec3 origin, PurpleVfxGeometry.Basis basis,
                       double start, double end, float age, float fade, float contraction,
                       boolean blocked, Vec3 contact, Vec3 contactNormal, DragonNovaDetail detail,
                       DoubleUnaryOperator radius) {
        // Nothing is drawn when the beam is faded out or the distance range is empty.
        if (fade <= 0f || end <= start) return;
        // When unblocked, one profile is built and shared by all four layers, with a ±3.5% ripple
        // that travels along the beam as age grows. When blocked, the profile is null and unused.
        PurpleVfxGeometry.ShellProfile profile = blocked ? null : PurpleVfxGeometry.ShellProfile.create(start, end,
            distance -> radius.applyAsDouble(distance) * (1d + .035d * Math.sin(distance * 1.15d - age * .82d)),
            detail);
        for (int i = 0; i < COLORS.length; ++i) {
            if (blocked) {
                // Wall radius is 1.8 × layer scale × contraction, so the outer layer at full
                // contraction spans 2.61.
                PurpleVfxGeometry.wallShell(pose, source, origin, basis.axis(), end, contact, contactNormal,
                    1.8d * SCALES[i] * contraction,
                    DragonNovaVisibility.wallLimit(end, contraction),
                    COLORS[i], ALPHAS[i] * fade, detail.wallSides);
            } else {
                PurpleVfxGeometry.shell(pose, source, origin, basis, profile,
                    SCALES[i], COLORS[i], ALPHAS[i] * fade);
            }
        }
    }

    static void flow(PoseStack pose, MultiBufferSource source, Vec3 origin, PurpleVfxGeometry.Basis basis,
                     double start, double end, float age, float fade, float contraction,
                     boolean blocked, Vec3 contact, Vec3 contactNormal, DragonNovaDetail detail,
                     DoubleUnaryOperator radius) {
        if (fade <= 0f || end <= start) return;
        double length = end - start;
        // Uses half of the detail's streak count: 24 at NEAR and 8 at FAR.
        int streaks = detail.beamStreaks / 2;
        DoubleUnaryOperator flowRadius = blocked
            ? distance -> 1.8d * contraction * (.25d + .75d * smooth(distance / .8d))
            : radius;
        for (int sample = 0; sample < streaks; ++sample) {
            // Maps the samples onto seeds 0 to 23, so a lower detail level picks from the same
            // pattern; 8 streaks use seeds 0, 3, 6 and so on up to 21.
            int seed = sample * 24 / streaks;
            // Fractional parts of irrational multiples give well-spread per-seed values without a
            // random source.
            double distribution = fract(seed * .61803398875d);
            double streakLength = 4.5d + 7.5d * fract(seed * .41421356237d);
            double travel = distribution * (length + streakLength)
                + (age - DragonNovaTimeline.CHARGE_TICKS) * (1.35d + (seed % 3) * .18d);
            double cycle = (length + streakLength);
            // Wrapping travel by cycle = length + streakLength keeps each tail between start −
            // streakLength and end. Streaks therefore enter at the start and leave past the end,
            // moving 1.35 to 1.71 units per tick depending on seed % 3.
            double tail = start + travel - Math.floor(travel / cycle) * cycle - streakLength;
            double angle = seed * 2.39996323d
                + .08d * Math.sin(age * .075d + seed);
            double width = .48d + .52d * fract(seed * .754877666d);
            width *= contraction;
            float pulse = .72f + .10f * Mth.sin(age * .35f + seed);
            // Seeds divisible by 6 are magenta, other multiples of 3 are white, and the rest are
            // cyan.
            int color = seed % 6 == 0 ? MAGENTA : seed % 3 == 0 ? WHITE : CYAN;
            PurpleVfxGeometry.energyBlade(pose, source, origin, basis, tail, streakLength,
                start, end, angle, width, color,
                fade * pulse, flowRadius,
                blocked ? contact : null, contactNormal);
        }
    }

    private static double smooth(double value) {
        double t = Mth.clamp(value, 0d, 1d);
        return t * t * (3d - 2d * t);
    }

    private static double fract(double value) {
        return value - Math.floor(value);
    }

    private DragonNovaBeamVisuals() {
    }

}
