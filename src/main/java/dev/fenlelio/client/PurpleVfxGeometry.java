/*
 * Builds translucent glow geometry for purple energy effects: tapered shells around an axis,
 * shells that stop against a wall, layered orbs, impact splashes with sparks, rings, light streaks
 * and blades. Every shape is emitted in groups of four vertices. These go either to the softBeam
 * buffer, which also gets a normal and a UV-packed beam axis, or to the GLOW buffer, which gets
 * position and colour only. Tables for circle angles, cosine-spaced axial samples and a unit
 * sphere are built once at class load and shared by all calls. Callers first build a Basis and a
 * ShellProfile, then pass both to shell.
 */
package dev.fenlelio.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.function.DoubleUnaryOperator;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

final class PurpleVfxGeometry {
    /**
     * Default palette shared by orb's four layers and by impact; the colours are packed as
     * 0xRRGGBB with no alpha byte.
     */
    static final int VIOLET = 0x7629F5;
    static final int PURPLE = 0xB84CFF;
    static final int PINK = 0xEDACFF;
    static final int WHITE = 0xFFF2FF;
    /**
     * These three arrays are parallel, one entry per impact layer from outermost to innermost, so
     * the widest disc is also the faintest.
     */
    private static final int[] IMPACT_COLORS = {VIOLET, PURPLE, PINK, WHITE};
    private static final double[] IMPACT_RADII = {1.25, 0.87, 0.49, 0.21};
    private static final float[] IMPACT_ALPHAS = {0.08F, 0.18F, 0.42F, 0.88F};

    /**
     * Fixed distances at which wallShell cuts rings; a sixth ring at maxDistance is added after
     * these.
     */
    private static final double[] WALL_SAMPLES = {0.0, 0.10, 0.25, 0.50, 0.80};
    /**
     * Positions along a light ribbon as fractions of tail-to-head, paired index by index with
     * RIBBON_WIDTHS; both ends have zero width, so each ribbon tapers to points.
     */
    private static final double[] RIBBON_POSITIONS = {0.0, 0.18, 0.65, 0.90, 1.0};
    private static final double[] RIBBON_WIDTHS = {0.0, 0.40, 0.78, 1.0, 0.0};
    /**
     * BLADE_POSITIONS and BLADE_WIDTHS give the blade's length profile; BLADE_ACROSS and
     * BLADE_ALPHA give five points across its width, opaque in the middle and transparent at both
     * edges.
     */
    private static final double[] BLADE_POSITIONS = {0.0, 0.18, 0.45, 0.68, 0.88, 0.98, 1.0};
    private static final double[] BLADE_WIDTHS = {0.0, 0.15, 0.72, 0.32, 1.0, 0.22, 0.0};
    private static final double[] BLADE_ACROSS = {-1.0, -0.55, 0.0, 0.55, 1.0};
    private static final float[] BLADE_ALPHA = {0.0F, 0.50F, 1.0F, 0.50F, 0.0F};
    /**
     * Built in declaration order after the arrays above; all three tables are read-only once
     * built.
     */
    private static final Circle[] CIRCLES = circles();
    private static final double[][] AXIAL_SAMPLES = axialSamples();
    private static final Vec3[] SPHERE = sphereSamples();

    /**
     * Cosine and sine of evenly spaced angles for one side count; CIRCLES holds entries only for 1
     * to 40 sides.
     */
    private record Circle(double[] cos, double[] sin) {}

    /**
     * Frame for a shell: u is perpendicular to the axis, and v = axis × u completes it; the three
     * are orthonormal only when the caller passes a unit axis.
     */
    record Basis(Vec3 axis, Vec3 u, Vec3 v) {
        static Basis of(Vec3 axis) {
            Vec3 u = side(axis);
            return new Basis(axis, u, axis.cross(u).normalize());
        }
    }

    /**
     * Radius of a shell of revolution sampled along its axis, with both end radii forced to zero
     * so the shell closes at its tips; slopes are dr/dd per sample.
     */
    record ShellProfile(double[] distances, double[] radii, double[] slopes, int sides) {
        static ShellProfile create(
            double start,
            double end,
            DoubleUnaryOperator radius,
            DragonNovaDetail detail
        ) {
            // AXIAL_SAMPLES has rows only for 16 to 56 slices, so detail.maxSlices must keep the
            // result in that range. Example: start 0, end 40 gives ceil(22.0) = 22, raised to at
            // least 16, then capped at maxSlices.
            int slices = Math.min(detail.maxSlices, Math.max(16, (int)Math.ceil((end - start) * 0.55)));
            double[] distances = new double[slices + 1];
            double[] radii = new double[slices + 1];
            for (int i = 0; i <= slices; i++) {
                // Cosine spacing packs samples near both tips, where the radius changes fastest.
                // With 16 slices the first step is only 0.5 - 0.5·cos(π/16) ≈ 0.0096 of the
                // length.
                distances[i] = start + (end - start) * AXIAL_SAMPLES[slices][i];
                // Negative radii from the caller's function are clamped to zero, and the two ends
                // are pinned to zero whatever the function returns.
                radii[i] = i == 0 || i == slices ? 0.0 : Math.max(0.0, radius.applyAsDouble(distances[i]));
            }
            double[] slopes = new double[slices + 1];
            // Central differences over the neighbouring samples; the end slopes stay 0 because
            // shell overrides the normals at the tips anyway.
            for (int i = 1; i < slices; i++) {
                slopes[i] = (radii[i + 1] - radii[i - 1]) / (distances[i + 1] - distances[i - 1]);
            }
            return new ShellProfile(distances, radii, slopes, detail.sides);
        }
    }

    private PurpleVfxGeometry() {}

    /**
     * Index 0 stays null; a side count of zero has no entry.
     */
    private static Circle[] circles() {
        Circle[] result = new Circle[41];
        for (int sides = 1; sides < result.length; sides++) {
            double[] cos = new double[sides];
            double[] sin = new double[sides];
            for (int i = 0; i < sides; i++) {
                cos[i] = Math.cos(Math.PI * 2.0 * i / sides);
                sin[i] = Math.sin(Math.PI * 2.0 * i / sides);
            }
            result[sides] = new Circle(cos, sin);
        }
        return result;
    }

    /**
     * Rows below 16 are left null; only rows 16 to 56 exist, matching the range
     * ShellProfile.create must produce.
     */
    private static double[][] axialSamples() {
        double[][] result = new double[57][];
        for (int slices = 16; slices < result.length; slices++) {
            result[slices] = new double[slices + 1];
            for (int i = 0; i <= slices; i++) {
                // Maps i/slices onto 0..1 along a half cosine: i = 0 gives 0, i = slices/2 gives
                // 0.5, i = slices gives 1.
                result[slices][i] = 0.5 - 0.5 * Math.cos(Math.PI * i / slices);
            }
        }
        return result;
    }

    /**
     * Nine latitude rows from the south pole (y = 0) to the north pole (y = 8), each with 16
     * longitudes. The pole rows hold 16 copies of the same point, so the quads touching them
     * collapse into triangles.
     */
    private static Vec3[] sphereSamples() {
        Vec3[] result = new Vec3[9 * 16];
        for (int y = 0; y <= 8; y++) {
            double latitude = -Math.PI / 2.0 + Math.PI * y / 8.0;
            for (int x = 0; x < 16; x++) {
                double angle = Math.PI * 2.0 * x / 16.0;
                result[y * 16 + x] = new Vec3(Math.cos(latitude) * Math.cos(angle), Math.sin(latitude),
                    Math.cos(latitude) * Math.sin(angle));
            }
        }
        return result;
    }

    /**
     * Any unit vector perpendicular to the axis. When the axis is nearly parallel to world up, the
     * cross product is too short to normalise, so world X is used instead. Example: axis (0,1,0)
     * gives (0,1,0)×(1,0,0) = (0,0,-1).
     */
    static Vec3 side(Vec3 axis) {
        Vec3 side = axis.cross(new Vec3(0, 1, 0));
        return (side.lengthSqr() < 0.001 ? axis.cross(new Vec3(1, 0, 0)) : side).normalize();
    }

    static void shell(
        PoseStack pose,
        MultiBufferSource source,
        Vec3 origin,
        Basis basis,
        ShellProfile profile,
        double scale,
        int color,
        float alpha
    ) {
        // Draws at uniform opacity with no contact plane to clamp against.
        shell(pose, source, origin, basis, profile, scale, color, alpha, null, null, null);
    }

    static void shell(
        PoseStack pose,
        MultiBufferSource source,
        Vec3 origin,
        Basis basis,
        ShellProfile profile,
        double scale,
        int color,
        float alpha,
        DoubleUnaryOperator opacity,
        Vec3 contact,
        Vec3 normal
    ) {
        // Skips all work, including fetching the buffer, for invisible shells.
        if (alpha <= 0.0F) {
            return;
        }
        VertexConsumer b = FoxVfxRenderTypes.softBeam(source);
        Matrix4f m = pose.last().pose();
        // profile.sides must be between 1 and 40 to have a table entry.
        Circle circle = CIRCLES[profile.sides];
        Vec2 encodedAxis = encodeAxis(pose, basis.axis);
        // The clamp plane is pushed 0.012 off the contact surface along normal. Whenever contact
        // is given, normal must be non-null too.
        Vec3 plane = contact == null ? null : contact.add(normal.scale(0.012));
        // Each step joins ring i-1 to ring i, so every pass emits one band of quads around the
        // axis.
        for (int i = 1; i < profile.distances.length; i++) {
            float alphaA = opacity == null ? alpha : alpha * (float)opacity.applyAsDouble(profile.distances[i - 1]);
            float alphaB = opacity == null ? alpha : alpha * (float)opacity.applyAsDouble(profile.distances[i]);
            // Slopes are multiplied by scale because radii are scaled but distances along the axis
            // are not.
            double slopeA = profile.slopes[i - 1] * scale;
            double slopeB = profile.slopes[i] * scale;
            // The surface normal is (1, -slope) normalised in (radial, axial) terms, so a slope of
            // 1 gives radial 0.707 and axial -0.707. At the first ring the normal points straight
            // back along the axis, and at the last ring straight forward, because the radius there
            // is zero.
            double radialA = i == 1 ? 0.0 : 1.0 / Math.sqrt(1.0 + slopeA * slopeA);
            double radialB = i == profile.distances.length - 1 ? 0.0 : 1.0 / Math.sqrt(1.0 + slopeB * slopeB);
            double axialA = i == 1 ? -1.0 : -slopeA * radialA;
            double axialB = i == profile.distances.length - 1 ? 1.0 : -slopeB * radialB;
            for (int j = 0; j < profile.sides; j++) {
                int next = (j + 1) % profile.sides;
                // The four corners go ring A at j, ring B at j, ring B at next, ring A at next,
                // which keeps the same winding for every quad.
                shellVertex(b, pose, m, origin, basis, profile.distances[i - 1], profile.radii[i - 1] * scale,
                    circle, j, radialA, axialA, encodedAxis, color, alphaA, plane, normal);
                shellVertex(b, pose, m, origin, basis, profile.distances[i], profile.radii[i] * scale,
                    circle, j, radialB, axialB, encodedAxis, color, alphaB, plane, normal);
                shellVertex(b, pose, m, origin, basis, profile.distances[i], profile.radii[i] * scale,
                    circle, next, radialB, axialB, encodedAxis, color, alphaB, plane, normal);
                shellVertex(b, pose, m, origin, basis, profile.distances[i - 1], profile.radii[i - 1] * scale,
                    circle, next, radialA, axialA, encodedAxis, color, alphaA, plane, normal);
            }
        }
    }

    private static void shellVertex(
        VertexConsumer b,
        PoseStack pose,
        Matrix4f m,
        Vec3 origin,
        Basis basis,
        double distance,
        double radius,
        Circle circle,
        int index,
        double radialNormal,
        double axialNormal,
        Vec2 encodedAxis,
        int color,
        float alpha,
        Vec3 plane,
        Vec3 normal
    ) {
        // circle.cos and circle.sin give a unit direction in the u/v plane; multiplying by radius
        // puts the point on that ring.
        double u = circle.cos[index] * radius;
        double v = circle.sin[index] * radius;
        double x = origin.x + basis.axis.x * distance + basis.u.x * u + basis.v.x * v;
        double y = origin.y + basis.axis.y * distance + basis.u.y * u + basis.v.y * v;
        double z = origin.z + basis.axis.z * distance + basis.u.z * u + basis.v.z * v;
        // Vertices that fall behind the plane along normal are moved back onto it, so the shell
        // flattens against a surface rather than passing through it. normal is assumed to be unit
        // length for this to be an exact projection.
        if (plane != null) {
            double separation = (x - plane.x) * normal.x + (y - plane.y) * normal.y + (z - plane.z) * normal.z;
            if (separation < 0.0) {
                x -= normal.x * separation;
                y -= normal.y * separation;
                z -= normal.z * separation;
            }
        }
        // The radial unit direction is blended with the axis using the weights computed in shell
        // to give the lit surface normal.
        softVertex(b, pose, m, x, y, z,
            (basis.u.x * circle.cos[index] + basis.v.x * circle.sin[index]) * radialNormal
                + basis.axis.x * axialNormal,
            (basis.u.y * circle.cos[index] + basis.v.y * circle.sin[index]) * radialNormal
                + basis.axis.y * axialNormal,
            (basis.u.z * circle.cos[index] + basis.v.z * circle.sin[index]) * radialNormal
                + basis.axis.z * axialNormal, encodedAxis.x, encodedAxis.y, color, alpha);
    }

    static void wallShell(
        PoseStack pose,
        MultiBufferSource source,
        Vec3 origin,
        Vec3 axis,
        double stopDistance,
        Vec3 contact,
        Vec3 normal,
        double radius,
        double maxDistance,
        int color,
        float alpha,
        int sides
    ) {
        // Also guards normalising a zero-length normal; every later step relies on n being unit
        // length.
        if (stopDistance < 0.001 || radius <= 0.0 || alpha <= 0.0F || normal.lengthSqr() < 0.001) {
            return;
        }
        Vec3 direction = axis.normalize();
        Vec3 n = normal.normalize();
        Vec3 u = side(direction);
        Vec3 v = direction.cross(u).normalize();
        // Flips the wall normal so it faces against the beam direction. After this, incidence is
        // zero or negative.
        if (n.dot(direction) > 0.0) {
            n = n.scale(-1.0);
        }
        // Rim points are clamped to this plane, which lies 0.012 in front of the contact point on
        // the beam's side.
        Vec3 plane = contact.add(n.scale(0.012));
        double incidence = direction.dot(n);
        Circle circle = CIRCLES[sides];
        Vec3[] radial = new Vec3[sides];
        double[] ends = new double[sides];
        for (int j = 0; j < sides; j++) {
            radial[j] = u.scale(circle.cos[j]).add(v.scale(circle.sin[j]));
            // For each edge column, this is the distance along the beam from that full-radius rim
            // point to the plane. When the beam runs almost parallel to the wall there is no
            // usable hit, so stopDistance is used instead.
            double edgeDistance = incidence < -1.0E-5
                ? plane.subtract(origin.add(radial[j].scale(radius))).dot(n) / incidence
                : stopDistance;
            // Kept within 0..maxDistance, so a wall behind the origin or beyond the beam's reach
            // cannot stretch the shell.
            ends[j] = Math.max(0.0, Math.min(maxDistance, edgeDistance));
        }

        VertexConsumer buffer = FoxVfxRenderTypes.softBeam(source);
        Matrix4f matrix = pose.last().pose();
        Vec2 encodedAxis = encodeAxis(pose, direction);
        Vec3[] previous = null;
        Vec3[] previousNormals = null;
        // Runs WALL_SAMPLES.length + 1 times, so previous is always set by the time the end cap is
        // built.
        for (int sampleIndex = 0; sampleIndex <= WALL_SAMPLES.length; sampleIndex++) {
            double sample = sampleIndex == WALL_SAMPLES.length ? maxDistance : WALL_SAMPLES[sampleIndex];
            Vec3[] rim = new Vec3[sides];
            Vec3[] normals = new Vec3[sides];
            for (int j = 0; j < sides; j++) {
                // Each column stops at its own wall distance, so columns that hit the wall early
                // keep repeating that ring while the others continue.
                double distance = Math.min(ends[j], sample);
                double growth = Math.min(1.0, distance / 0.80);
                // This is the derivative of the smoothstep width below, taken before growth is
                // overwritten. Example: distance 0.4 gives growth 0.5, so width = 0.625·radius and
                // slope = radius·0.75·1.5/0.8 ≈ 1.41·radius; from 0.8 onward, width = radius and
                // slope = 0.
                double slope = radius * 0.75 * 6.0 * growth * (1.0 - growth) / 0.80;
                growth = growth * growth * (3.0 - 2.0 * growth);
                double width = radius * (0.25 + 0.75 * growth);
                rim[j] = incomingSide(origin.add(direction.scale(distance)).add(radial[j].scale(width)),
                    plane, n);
                // Tilting the radial normal back along the beam by the slope matches the widening
                // surface.
                normals[j] = radial[j].subtract(direction.scale(slope)).normalize();
            }
            // The first ring is closed with a fan cap at the origin facing backwards. Passing the
            // rim in (next, j) order gives this cap the opposite winding from the end cap.
            if (previous == null) {
                Vec3 center = incomingSide(origin, plane, n);
                for (int j = 0; j < sides; j++) {
                    softCap(buffer, pose, matrix, center, rim[(j + 1) % sides], rim[j],
                        direction.scale(-1.0), color, alpha);
                }
            } else {
                for (int j = 0; j < sides; j++) {
                    int next = (j + 1) % sides;
                    softVertex(buffer, pose, matrix, previous[j], previousNormals[j], encodedAxis, color, alpha);
                    softVertex(buffer, pose, matrix, rim[j], normals[j], encodedAxis, color, alpha);
                    softVertex(buffer, pose, matrix, rim[next], normals[next], encodedAxis, color, alpha);
                    softVertex(buffer, pose, matrix, previous[next], previousNormals[next], encodedAxis, color, alpha);
                }
            }
            previous = rim;
            previousNormals = normals;
        }
        // The end cap is centred on the average of the last ring, so it faces the wall even when
        // that ring is not a circle.
        Vec3 center = Vec3.ZERO;
        for (Vec3 point : previous) {
            center = center.add(point);
        }
        center = center.scale(1.0 / sides);
        for (int j = 0; j < sides; j++) {
            softCap(buffer, pose, matrix, center, previous[j], previous[(j + 1) % sides], n, color, alpha);
        }
    }

    /**
     * Projects a point that lies behind the plane (negative along normal) onto the plane, and
     * leaves points in front unchanged; normal must be unit length.
     */
    private static Vec3 incomingSide(Vec3 point, Vec3 plane, Vec3 normal) {
        double distance = point.subtract(plane).dot(normal);
        return distance < 0.0 ? point.subtract(normal.scale(distance)) : point;
    }

    /**
     * Returns where the beam's centre line meets the wall plane through contact, falling back to
     * contact itself for walls that are not axis-aligned, glancing hits, or hits outside
     * 0..maxDistance.
     */
    static Vec3 wallImpactCenter(Vec3 origin, Vec3 axis, Vec3 contact, Vec3 normal, double maxDistance) {
        if (Math.max(Math.abs(normal.x), Math.max(Math.abs(normal.y), Math.abs(normal.z))) < 0.9999) {
            return contact;
        }
        double incidence = axis.dot(normal);
        if (incidence >= -0.1) {
            return contact;
        }
        // Example: origin (0,0,0), axis (0,0,1), normal (0,0,-1), contact (0.3,0.2,5) gives
        // incidence -1 and distance 5. The result is (0,0,5), directly ahead of the origin, rather
        // than the off-centre contact.
        double distance = contact.subtract(origin).dot(normal) / incidence;
        return distance >= 0.0 && distance <= maxDistance
            ? origin.add(axis.scale(distance))
            : contact;
    }

    /**
     * Uses the class palette from outermost to core.
     */
    static void orb(PoseStack pose, MultiBufferSource source, Vec3 center, float radius, float alpha) {
        orb(pose, source, center, radius, alpha, VIOLET, PURPLE, PINK, WHITE);
    }

    static void orb(
        PoseStack pose,
        MultiBufferSource source,
        Vec3 center,
        float radius,
        float alpha,
        int outer,
        int middle,
        int inner,
        int core
    ) {
        // Four nested spheres: each smaller one is more opaque, so the centre reads bright while
        // the edge fades into a soft halo.
        sphere(pose, source, center, radius * 1.50F, outer, alpha * 0.045F);
        sphere(pose, source, center, radius * 1.18F, middle, alpha * 0.11F);
        sphere(pose, source, center, radius * 0.82F, inner, alpha * 0.25F);
        sphere(pose, source, center, radius * 0.48F, core, alpha * 0.80F);
    }

    private static void sphere(
        PoseStack pose,
        MultiBufferSource source,
        Vec3 center,
        float radius,
        int color,
        float alpha
    ) {
        // Zero-alpha layers are skipped individually, so an orb with very low alpha may emit fewer
        // than four spheres.
        if (radius <= 0.0F || alpha <= 0.0F) {
            return;
        }
        VertexConsumer buffer = FoxVfxRenderTypes.softBeam(source);
        Matrix4f matrix = pose.last().pose();
        // Eight latitude bands of 16 quads each; band y joins SPHERE row y to row y + 1.
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 16; x++) {
                int next = (x + 1) % 16;
                sphereVertex(buffer, pose, matrix, center, radius, SPHERE[y * 16 + x], color, alpha);
                sphereVertex(buffer, pose, matrix, center, radius, SPHERE[(y + 1) * 16 + x], color, alpha);
                sphereVertex(buffer, pose, matrix, center, radius, SPHERE[(y + 1) * 16 + next], color, alpha);
                sphereVertex(buffer, pose, matrix, center, radius, SPHERE[y * 16 + next], color, alpha);
            }
        }
    }

    private static void sphereVertex(
        VertexConsumer buffer, PoseStack pose, Matrix4f matrix, Vec3 center,
        float radius, Vec3 unit, int color, float alpha
    ) {
        // The unit sphere direction serves as the normal. No axis is passed, so this vertex gets
        // the 2.0 default in its UV slot.
        softVertex(buffer, pose, matrix, center.x + radius * unit.x, center.y + radius * unit.y,
            center.z + radius * unit.z, unit.x, unit.y, unit.z, color, alpha);
    }

    static void impact(
        PoseStack pose,
        MultiBufferSource source,
        Vec3 point,
        Vec3 normal,
        float age,
        float fade
    ) {
        // Only requires normal to be roughly unit length (squared length at least 0.5); a zero
        // normal is rejected before side is called.
        if (fade <= 0.0F || normal.lengthSqr() < 0.5) {
            return;
        }
        Vec3 u = side(normal);
        Vec3 v = normal.cross(u).normalize();
        // Raised 0.025 off the surface along normal.
        Vec3 center = point.add(normal.scale(0.025));
        VertexConsumer buffer = source.getBuffer(FoxVfxRenderTypes.GLOW);
        Matrix4f matrix = pose.last().pose();

        for (int layer = 0; layer < IMPACT_RADII.length; layer++) {
            // The whole disc pulses by 5.5% over time, and the next lines add seven ±13% lobes
            // around the rim that drift with age.
            double radius = IMPACT_RADII[layer] * fade * (1.0 + 0.055 * Math.sin(age * 0.9));
            for (int i = 0; i < 32; i++) {
                double a = Math.PI * 2.0 * i / 32.0;
                double b = Math.PI * 2.0 * (i + 1) / 32.0;
                double ra = radius * (1.0 + 0.13 * Math.sin(a * 7.0 + age * 0.24));
                double rb = radius * (1.0 + 0.13 * Math.sin(b * 7.0 + age * 0.24));
                Vec3 p = center.add(u.scale(Math.cos(a) * ra)).add(v.scale(Math.sin(a) * ra));
                Vec3 q = center.add(u.scale(Math.cos(b) * rb)).add(v.scale(Math.sin(b) * rb));
                float alpha = IMPACT_ALPHAS[layer] * fade;
                // A centre-rim-rim-centre quad collapses into a triangle whose alpha falls from
                // full at the centre to zero at the rim.
                vertex(buffer, matrix, center, IMPACT_COLORS[layer], alpha);
                vertex(buffer, matrix, p, IMPACT_COLORS[layer], 0.0F);
                vertex(buffer, matrix, q, IMPACT_COLORS[layer], 0.0F);
                vertex(buffer, matrix, center, IMPACT_COLORS[layer], alpha);
            }
        }

        for (int i = 0; i < 28; i++) {
            // Each spark's progress cycles through 0..1; its starting offset comes from i, and its
            // speed rises slightly with i % 3.
            double progress = i * 0.61803398875 + age * (0.075 + (i % 3) * 0.008);
            progress -= Math.floor(progress);
            double angle = i * 2.39996323;
            Vec3 radial = u.scale(Math.cos(angle)).add(v.scale(Math.sin(angle)));
            Vec3 head = center
                .add(radial.scale((0.12 + progress * 1.60) * fade))
                .add(normal.scale((0.04 + progress * progress * 0.70) * fade));
            Vec3 tail = head.subtract(radial.scale((0.08 + progress * 0.13) * fade));
            lightStreak(pose, source, tail, head, (0.008 + (i % 3) * 0.003) * fade,
                i % 4 == 0 ? WHITE : PINK,
                (float)Math.sin(Math.PI * progress) * fade * 0.80F);
        }
    }

    static void ring(
        PoseStack pose,
        MultiBufferSource source,
        Vec3 center,
        Vec3 axis,
        double radius,
        double width,
        int color,
        float alpha
    ) {
        // A flat band in the plane perpendicular to axis, split into 40 segments. Its total radial
        // thickness is 2·width, from radius - width to radius + width.
        Vec3 u = side(axis);
        Vec3 v = axis.cross(u).normalize();
        VertexConsumer b = source.getBuffer(FoxVfxRenderTypes.GLOW);
        Matrix4f m = pose.last().pose();
        for (int i = 0; i < 40; i++) {
            double a = Math.PI * 2.0 * i / 40.0;
            double c = Math.PI * 2.0 * (i + 1) / 40.0;
            Vec3 p = u.scale(Math.cos(a)).add(v.scale(Math.sin(a)));
            Vec3 q = u.scale(Math.cos(c)).add(v.scale(Math.sin(c)));
            quad(b, m,
                center.add(p.scale(radius - width)), center.add(p.scale(radius + width)),
                center.add(q.scale(radius + width)), center.add(q.scale(radius - width)),
                color, alpha);
        }
    }

    static void lightStreak(PoseStack pose, MultiBufferSource source, Vec3 tail, Vec3 head,
                            double width, int color, float alpha) {
        // Returns early on a near-zero length, which would otherwise leave nothing to normalise,
        // or on zero width or alpha.
        Vec3 axis = head.subtract(tail);
        if (axis.lengthSqr() < 1.0E-8 || width <= 0.0 || alpha <= 0.0F) {
            return;
        }
        Vec3 direction = axis.normalize();
        Vec3 u = side(direction);
        Vec3 v = direction.cross(u).normalize();
        VertexConsumer b = source.getBuffer(FoxVfxRenderTypes.GLOW);
        Matrix4f m = pose.last().pose();
        // Each channel becomes 0xCC plus a fifth of the original, which lightens the colour toward
        // white and can never exceed 255. Example: 0xFF → 204 + 51 = 255, and 0x00 → 204.
        int core = (0xCC + ((color >> 16) & 0xFF) / 5) << 16
            | (0xCC + ((color >> 8) & 0xFF) / 5) << 8
            | (0xCC + (color & 0xFF) / 5);
        // Two ribbons crossed at right angles keep the streak visible from any side around its
        // axis. Each has a wide faint halo, a body, and a narrow bright core.
        for (int plane = 0; plane < 2; plane++) {
            Vec3 across = plane == 0 ? u : v;
            lightRibbon(b, m, tail, head, across, width * 2.7, color, alpha * 0.10F);
            lightRibbon(b, m, tail, head, across, width, color, alpha * 0.70F);
            lightRibbon(b, m, tail, head, across, width * 0.30, core, alpha * 0.90F);
        }
    }

    static void energyBlade(
        PoseStack pose,
        MultiBufferSource source,
        Vec3 origin,
        Basis basis,
        double tail,
        double length,
        double start,
        double end,
        double angle,
        double width,
        int color,
        float alpha,
        DoubleUnaryOperator radius,
        Vec3 contact,
        Vec3 normal
    ) {
        // Returns when the blade's whole span tail..tail + length lies outside the start..end
        // window.
        if (alpha <= 0.0F || width <= 0.0 || tail >= end || tail + length <= start) {
            return;
        }
        VertexConsumer buffer = source.getBuffer(FoxVfxRenderTypes.GLOW);
        Matrix4f matrix = pose.last().pose();
        Vec3[] previous = null;
        float previousAlpha = 0.0F;
        // Offset 0.020, slightly further than the 0.012 used for shells, so the blade stays in
        // front of a shell clamped to the same wall.
        Vec3 plane = contact == null ? null : contact.add(normal.scale(0.020));
        for (int i = 0; i < BLADE_POSITIONS.length; i++) {
            double rawDistance = tail + length * BLADE_POSITIONS[i];
            // Samples are clamped into the window. Those whose raw position lay outside are given
            // alpha 0 below, so the blade fades in and out at the window's ends.
            double distance = Math.max(start, Math.min(end, rawDistance));
            double r = Math.max(0.0, radius.applyAsDouble(distance));
            // Adds a small twist of up to 0.085 radians that varies along the axis.
            double theta = angle + 0.085 * Math.sin(distance * 0.16 + angle);
            Vec3 radial = basis.u.scale(Math.cos(theta)).add(basis.v.scale(Math.sin(theta)));
            Vec3 tangent = basis.u.scale(-Math.sin(theta)).add(basis.v.scale(Math.cos(theta)));
            // Sits outside the shell radius, from 1.10·r up to 1.58·r where the blade is widest.
            Vec3 center = origin.add(basis.axis.scale(distance))
                .add(radial.scale(r * (1.10 + 0.48 * BLADE_WIDTHS[i])));
            // Narrows the blade wherever the shell radius is below 0.25, reaching zero width where
            // the radius is zero.
            double w = width * BLADE_WIDTHS[i] * Math.min(1.0, r / 0.25);
            float localAlpha = rawDistance < start || rawDistance > end ? 0.0F : alpha;
            Vec3[] rim = new Vec3[BLADE_ACROSS.length];
            for (int j = 0; j < rim.length; j++) {
                rim[j] = center.add(tangent.scale(w * BLADE_ACROSS[j]));
                if (plane != null) {
                    rim[j] = incomingSide(rim[j], plane, normal);
                }
            }
            // Joins this row of five points across the blade to the previous row with four quads;
            // the first row only seeds previous.
            if (previous != null) {
                for (int j = 0; j < rim.length - 1; j++) {
                    vertex(buffer, matrix, previous[j], color, previousAlpha * BLADE_ALPHA[j]);
                    vertex(buffer, matrix, rim[j], color, localAlpha * BLADE_ALPHA[j]);
                    vertex(buffer, matrix, rim[j + 1], color, localAlpha * BLADE_ALPHA[j + 1]);
                    vertex(buffer, matrix, previous[j + 1], color, previousAlpha * BLADE_ALPHA[j + 1]);
                }
            }
            previous = rim;
            previousAlpha = localAlpha;
        }
    }

    private static void lightRibbon(VertexConsumer b, Matrix4f m, Vec3 tail, Vec3 head,
                                    Vec3 across, double width, int color, float alpha) {
        // Delta from tail to head; each vertex is placed at tail + along·delta plus a sideways
        // offset.
        double dx = head.x - tail.x;
        double dy = head.y - tail.y;
        double dz = head.z - tail.z;
        for (int i = 0; i < RIBBON_POSITIONS.length - 1; i++) {
            double a = RIBBON_POSITIONS[i];
            double c = RIBBON_POSITIONS[i + 1];
            double aw = width * RIBBON_WIDTHS[i];
            double cw = width * RIBBON_WIDTHS[i + 1];
            // Each segment's corners go left at a, right at a, right at c, left at c. At the
            // ribbon's ends aw or cw is zero, so the ribbon narrows to a point there.
            ribbonVertex(b, m, tail, dx, dy, dz, a, across, -aw, color, alpha);
            ribbonVertex(b, m, tail, dx, dy, dz, a, across, aw, color, alpha);
            ribbonVertex(b, m, tail, dx, dy, dz, c, across, cw, color, alpha);
            ribbonVertex(b, m, tail, dx, dy, dz, c, across, -cw, color, alpha);
        }
    }

    private static void ribbonVertex(VertexConsumer b, Matrix4f m, Vec3 tail, double dx,
                                     double dy, double dz, double along, Vec3 across,
                                     double width, int color, float alpha) {
        vertex(b, m,
            tail.x + along * dx + across.x * width,
            tail.y + along * dy + across.y * width,
            tail.z + along * dz + across.z * width,
            color, alpha);
    }

    /**
     * Flat-coloured quad for the GLOW buffer, with no normal or UV.
     */
    private static void quad(VertexConsumer b, Matrix4f m, Vec3 a, Vec3 c, Vec3 d, Vec3 e, int rgb, float alpha) {
        vertex(b, m, a, rgb, alpha);
        vertex(b, m, c, rgb, alpha);
        vertex(b, m, d, rgb, alpha);
        vertex(b, m, e, rgb, alpha);
    }

    private static void softCap(
        VertexConsumer b,
        PoseStack pose,
        Matrix4f m,
        Vec3 center,
        Vec3 a,
        Vec3 c,
        Vec3 normal,
        int rgb,
        float alpha
    ) {
        // Centre-edge-edge-centre collapses into a triangle whose alpha falls to zero at the rim,
        // used to close shell ends.
        softVertex(b, pose, m, center, normal, rgb, alpha);
        softVertex(b, pose, m, a, normal, rgb, 0.0F);
        softVertex(b, pose, m, c, normal, rgb, 0.0F);
        softVertex(b, pose, m, center, normal, rgb, alpha);
    }

    private static void softVertex(
        VertexConsumer b,
        PoseStack pose,
        Matrix4f m,
        Vec3 point,
        Vec3 normal,
        int rgb,
        float alpha
    ) {
        softVertex(b, pose, m, point.x, point.y, point.z, normal.x, normal.y, normal.z, rgb, alpha);
    }

    private static void softVertex(
        VertexConsumer b,
        PoseStack pose,
        Matrix4f m,
        Vec3 point,
        Vec3 normal,
        Vec2 encodedAxis,
        int rgb,
        float alpha
    ) {
        softVertex(b, pose, m, point.x, point.y, point.z, normal.x, normal.y, normal.z,
            encodedAxis.x, encodedAxis.y, rgb, alpha);
    }

    // Octahedral encoding of the axis after the pose's normal transform.
    private static Vec2 encodeAxis(PoseStack pose, Vec3 axis) {
        Vector3f transformed = pose.last().normal().transform(
            new Vector3f((float)axis.x, (float)axis.y, (float)axis.z));
        // divisor is the L1 length, so x and y land on the octahedron |x|+|y|+|z| = 1. Example:
        // (1,0,0) encodes as (1,0).
        float divisor = Math.abs(transformed.x) + Math.abs(transformed.y) + Math.abs(transformed.z);
        float x = transformed.x / divisor;
        float y = transformed.y / divisor;
        // Folds the lower hemisphere over the diagonals. Example: (0,0,-1) first gives (0,0), then
        // folds to (1,1), since the sign test treats zero as positive.
        if (transformed.z < 0.0F) {
            float previousX = x;
            x = (1.0F - Math.abs(y)) * (x < 0.0F ? -1 : 1);
            y = (1.0F - Math.abs(previousX)) * (y < 0.0F ? -1 : 1);
        }
        return new Vec2(x, y);
    }

    private static void softVertex(
        VertexConsumer b,
        PoseStack pose,
        Matrix4f m,
        double x,
        double y,
        double z,
        double nx,
        double ny,
        double nz,
        int rgb,
        float alpha
    ) {
        // 2.0 lies outside the -1..1 range that any octahedral-encoded axis can take, so vertices
        // drawn without an axis carry a value no real axis produces.
        softVertex(b, pose, m, x, y, z, nx, ny, nz, 2.0F, 2.0F, rgb, alpha);
    }

    private static void softVertex(
        VertexConsumer b,
        PoseStack pose,
        Matrix4f m,
        double x,
        double y,
        double z,
        double nx,
        double ny,
        double nz,
        float axisX,
        float axisY,
        int rgb,
        float alpha
    ) {
        // The UV slot carries the encoded beam axis.
        vertex(b, m, x, y, z, rgb, alpha);
        b.setUv(axisX, axisY);
        // Uses the pose's normal matrix, so the stored normal follows the same rotation as the
        // position.
        b.setNormal(pose.last(), (float)nx, (float)ny, (float)nz);
    }

    private static void vertex(VertexConsumer b, Matrix4f m, Vec3 p, int rgb, float alpha) {
        vertex(b, m, p.x, p.y, p.z, rgb, alpha);
    }

    /**
     * Every vertex path ends here: the position is transformed by m, and the colour is unpacked
     * from 0xRRGGBB.
     */
    private static void vertex(VertexConsumer b, Matrix4f m, double x, double y, double z,
                               int rgb, float alpha) {
        b.addVertex(m, (float)x, (float)y, (float)z)
            .setColor((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255,
                Math.max(0, Math.min(255, (int)(alpha * 255.0F))));
    }
}
