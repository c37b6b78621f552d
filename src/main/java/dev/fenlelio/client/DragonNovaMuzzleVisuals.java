/*
 * Draws the glow around the start of the Dragon Nova beam. It builds one radius profile over the
 * first few blocks of the beam and draws it as three nested translucent shells, each with its own
 * scale, colour and opacity. If the beam is blocked, the radius follows a fixed ramp instead of
 * the beam's own radius, and each shell is given the impact point.
 */
package dev.fenlelio.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.DoubleUnaryOperator;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;

final class DragonNovaMuzzleVisuals {
    /**
     * The envelope covers at most the first 3.0 blocks from the origin, and less when the beam
     * itself ends sooner.
     */
    static final double LENGTH = 3.0;

    /**
     * COLORS, SCALES and ALPHAS are read by the same index, and the loop runs to COLORS.length, so
     * the three arrays must stay the same length.
     */
    private static final int[] COLORS = {PurpleVfxGeometry.VIOLET, PurpleVfxGeometry.PURPLE, PurpleVfxGeometry.PINK};
    private static final double[] SCALES = {1.55, 1.36, 1.18};
    private static final float[] ALPHAS = {0.085F, 0.12F, 0.10F};

    static void envelope(
            PoseStack pose,
            MultiBufferSource buffers,
            Vec3 origin,
            PurpleVfxGeometry.Basis basis,
            double beamEnd,
            float age,
            float fade,
            float radiusFade,
            boolean blocked,
            Vec3 impact,
            Vec3 impactNormal,
            DragonNovaDetail detail,
            DoubleUnaryOperator beamRadius
    ) {
        double start = 0.0;
        double end = Math.min(LENGTH, beamEnd);
        // Returns without drawing when the beam is shorter than zero length or either fade is
        // zero, so the alpha curve below never divides by a zero end.
        if (end <= start || fade <= 0.0F || radiusFade <= 0.0F) {
            return;
        }
        PurpleVfxGeometry.ShellProfile profile = PurpleVfxGeometry.ShellProfile.create(start, end, distance -> {
            // When blocked, the radius grows from a quarter of full size at the muzzle to full
            // size at 0.8 blocks; with radiusFade 1, distance 0 gives 0.45 and distance 0.8 gives
            // 1.80.
            double base = blocked
                    ? (1.80 * radiusFade) * (0.25 + 0.75 * smooth(distance / 0.8))
                    : beamRadius.applyAsDouble(distance);
            double pulse = 1.0 + 0.025 * Math.sin(distance * 2.4 - age * 0.45);
            return base * pulse;
        }, detail);
        // Opacity stays at 1 for the first half of the envelope and eases to 0 at its end; with
        // end 3, distance 1.5 gives 1 and distance 3 gives 0.
        DoubleUnaryOperator alphaCurve =
                distance -> 1.0 - smooth((distance / end - 0.5) / 0.5);

        for (int i = 0; i < COLORS.length; i++) {
            PurpleVfxGeometry.shell(
                    pose,
                    buffers,
                    origin,
                    basis,
                    profile,
                    SCALES[i],
                    COLORS[i],
                    ALPHAS[i] * fade,
                    alphaCurve,
                    blocked ? impact : null,
                    impactNormal
            );
        }
    }

    /**
     * Smoothstep: clamps to 0..1, then returns 3x² − 2x³, so 0.5 maps to 0.5 and the slope is flat
     * at both ends.
     */
    private static double smooth(double value) {
        double clamped = Math.max(0.0, Math.min(1.0, value));
        return clamped * clamped * (3.0 - 2.0 * clamped);
    }

    private DragonNovaMuzzleVisuals() {
    }
}
