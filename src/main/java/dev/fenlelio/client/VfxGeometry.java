/*
 * Static helpers that draw glow shapes as quads into the GLOW render type. The shapes are
 * crossed-quad beams, four-sided shards, latitude-longitude spheres, rings built from beam
 * segments, and camera-facing stars. The layered helpers stack three passes: a wide dim blue, a
 * middle cyan and a narrow bright white core. Vertices carry only a position and a colour. Shard
 * triangles repeat their tip vertex so that all of the geometry fits a four-vertex quad format.
 */
package dev.fenlelio.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

final class VfxGeometry {
    /**
     * Colours are packed 0xRRGGBB and unpacked in vertex.
     */
    static final int CYAN = 0x29BFFF;
    static final int BLUE = 0x146BFF;
    static final int WHITE = 0xE8FCFF;
    private static final double TAU = Math.PI * 2.0;

    private VfxGeometry() {}

    static void beam(PoseStack pose, MultiBufferSource buffer, Vec3 start, Vec3 end,
                     float width, int rgb, float alpha) {
        beam(pose, buffer, start, end, width, width, rgb, alpha);
    }

    private static void beam(PoseStack pose, MultiBufferSource buffer, Vec3 start, Vec3 end,
                     float startWidth, float endWidth, int rgb, float alpha) {
        // Skipping near-zero lengths avoids normalising a zero vector.
        if (start.distanceToSqr(end) < 1.0E-10) {
            return;
        }
        Vec3 direction = end.subtract(start).normalize();
        // When the direction is close to vertical, its cross product with up is almost zero, so
        // the x axis is used instead.
        Vec3 right = direction.cross(new Vec3(0.0, 1.0, 0.0));
        if (right.lengthSqr() < 1.0E-3) {
            right = direction.cross(new Vec3(1.0, 0.0, 0.0));
        }
        right = right.normalize();
        // The second quad is crossed at 90 degrees to the first, so the beam has width from any
        // side around its axis.
        Vec3 up = direction.cross(right).normalize();
        Vec3 sideStart = right.scale(startWidth);
        Vec3 sideEnd = right.scale(endWidth);
        Vec3 verticalStart = up.scale(startWidth);
        Vec3 verticalEnd = up.scale(endWidth);
        VertexConsumer consumer = buffer.getBuffer(FoxVfxRenderTypes.GLOW);
        Matrix4f matrix = pose.last().pose();
        quad(consumer, matrix, start.add(sideStart), end.add(sideEnd), end.subtract(sideEnd),
                start.subtract(sideStart), rgb, alpha);
        quad(consumer, matrix, start.add(verticalStart), end.add(verticalEnd), end.subtract(verticalEnd),
                start.subtract(verticalStart), rgb, alpha);
    }

    static void glowBeam(PoseStack pose, MultiBufferSource buffer, Vec3 start, Vec3 end,
                         float width, float alpha) {
        glowBeam(pose, buffer, start, end, width, width, alpha);
    }

    static void glowBeam(PoseStack pose, MultiBufferSource buffer, Vec3 start, Vec3 end,
                         float startWidth, float endWidth, float alpha) {
        // Wide faint blue halo, cyan glow and a narrow bright white core
        beam(pose, buffer, start, end, startWidth * 4.0F, endWidth * 4.0F, BLUE, alpha * 0.12F);
        beam(pose, buffer, start, end, startWidth * 2.0F, endWidth * 2.0F, CYAN, alpha * 0.34F);
        beam(pose, buffer, start, end, startWidth * 0.48F, endWidth * 0.48F, WHITE, alpha * 0.92F);
    }

    static void glowSpike(PoseStack pose, MultiBufferSource buffer, Vec3 base, Vec3 tip,
                          float width, float alpha) {
        // Layered tapered shard; the width is capped relative to its length
        width = Math.min(width, (float) base.distanceTo(tip) * 0.07F);
        // A 10-block shard caps the width at 0.7, so its blue halo is at most 1.82 wide.
        spike(pose, buffer, base, tip, width * 2.6F, BLUE, alpha * 0.10F);
        spike(pose, buffer, base, tip, width * 1.5F, CYAN, alpha * 0.30F);
        spike(pose, buffer, base, tip, width * 0.48F, WHITE, alpha * 0.92F);
    }

    private static void spike(PoseStack pose, MultiBufferSource buffer, Vec3 base, Vec3 tip,
                              float width, int rgb, float alpha) {
        Vec3 delta = tip.subtract(base);
        if (delta.lengthSqr() < 1.0E-8) return;
        Vec3 axis = delta.normalize();
        Vec3 right = axis.cross(new Vec3(0.0, 1.0, 0.0));
        if (right.lengthSqr() < 1.0E-3) right = axis.cross(new Vec3(1.0, 0.0, 0.0));
        right = right.normalize().scale(width);
        // The up extent is 0.72 of the right extent, which gives a flattened diamond
        // cross-section.
        Vec3 up = axis.cross(right).normalize().scale(width * 0.72F);
        Matrix4f matrix = pose.last().pose();
        VertexConsumer consumer = buffer.getBuffer(FoxVfxRenderTypes.GLOW);
        // The shard is widest at 58% of the way from base to tip.
        Vec3 middle = base.lerp(tip, 0.58);
        Vec3[] rim = new Vec3[] {
                middle.add(right), middle.add(up), middle.subtract(right), middle.subtract(up)
        };
        for (int i = 0; i < rim.length; i++) {
            Vec3 left = rim[i];
            Vec3 next = rim[(i + 1) % rim.length];
            // Tip faces fade to 30% alpha at the tip, and base faces fade to zero at the base.
            shardTriangle(consumer, matrix, left, next, tip, rgb, alpha, alpha * 0.30F);
            shardTriangle(consumer, matrix, next, left, base, rgb, alpha, 0.0F);
        }
    }

    static void sphere(PoseStack pose, MultiBufferSource buffer, Vec3 center, float radius,
                       int rgb, float alpha) {
        VertexConsumer consumer = buffer.getBuffer(FoxVfxRenderTypes.GLOW);
        Matrix4f matrix = pose.last().pose();
        // 8 by 16 gives 128 quads per sphere, so an orb draws 384.
        int latitudes = 8;
        int longitudes = 16;
        for (int y = 0; y < latitudes; y++) {
            // Latitude runs from -pi/2 at the bottom pole to pi/2 at the top pole.
            double v0 = -Math.PI / 2.0 + Math.PI * y / latitudes;
            double v1 = -Math.PI / 2.0 + Math.PI * (y + 1) / latitudes;
            for (int x = 0; x < longitudes; x++) {
                double u0 = TAU * x / longitudes;
                double u1 = TAU * (x + 1) / longitudes;
                quad(consumer, matrix, spherical(center, radius, v0, u0), spherical(center, radius, v1, u0),
                        spherical(center, radius, v1, u1), spherical(center, radius, v0, u1), rgb, alpha);
            }
        }
    }

    static void orb(PoseStack pose, MultiBufferSource buffer, Vec3 center, float radius, float alpha) {
        // Three shells: 1.5 times the radius in faint blue, the base radius in cyan, and 0.6 times
        // the radius in bright white.
        sphere(pose, buffer, center, radius * 1.5F, BLUE, alpha * 0.055F);
        sphere(pose, buffer, center, radius, CYAN, alpha * 0.12F);
        sphere(pose, buffer, center, radius * 0.60F, WHITE, alpha * 0.70F);
    }

    static void ring(PoseStack pose, MultiBufferSource buffer, Vec3 center, Vec3 normal,
                     float radius, float ribbon, float phase, float alpha) {
        // u and v form a basis in the ring's plane, perpendicular to the normal, with the x axis
        // as the fallback when the normal is near vertical.
        Vec3 u = normal.cross(new Vec3(0.0, 1.0, 0.0));
        if (u.lengthSqr() < 0.01) u = normal.cross(new Vec3(1.0, 0.0, 0.0));
        u = u.normalize();
        Vec3 v = normal.cross(u).normalize();
        // Each of the 48 segments is a three-layer glow beam of 6 quads, so one ring draws 288
        // quads.
        int steps = 48;
        for (int i = 0; i < steps; i++) {
            double a0 = TAU * i / steps + phase;
            double a1 = TAU * (i + 1) / steps + phase;
            Vec3 start = center.add(u.scale(Math.cos(a0) * radius)).add(v.scale(Math.sin(a0) * radius));
            Vec3 end = center.add(u.scale(Math.cos(a1) * radius)).add(v.scale(Math.sin(a1) * radius));
            // The alpha factor swings between 0.30 and 1.00 in three bumps around the ring, and
            // phase shifts both the segment positions and the pulse.
            glowBeam(pose, buffer, start, end, ribbon, alpha * (0.65F + 0.35F * (float) Math.sin(a0 * 3.0 + phase)));
        }
    }

    static void star(PoseStack pose, MultiBufferSource buffer, Vec3 center, Quaternionf camera,
                     float radius, float alpha) {
        // Rotating by the camera orientation after the translation makes the star's quads face the
        // camera.
        pose.pushPose();
        pose.translate(center.x, center.y, center.z);
        pose.mulPose(camera);
        VertexConsumer consumer = buffer.getBuffer(FoxVfxRenderTypes.GLOW);
        Matrix4f matrix = pose.last().pose();
        // A thin vertical diamond 2r tall and 0.26r wide, crossed by a horizontal one 1.6r wide
        // and 0.2r tall.
        quad(consumer, matrix, new Vec3(0.0, radius, 0.0), new Vec3(radius * 0.13, 0.0, 0.0),
                new Vec3(0.0, -radius, 0.0), new Vec3(-radius * 0.13, 0.0, 0.0), WHITE, alpha);
        quad(consumer, matrix, new Vec3(radius * 0.8, 0.0, 0.0), new Vec3(0.0, radius * 0.10, 0.0),
                new Vec3(-radius * 0.8, 0.0, 0.0), new Vec3(0.0, -radius * 0.10, 0.0), WHITE, alpha);
        pose.popPose();
    }

    private static Vec3 spherical(Vec3 center, float radius, double v, double u) {
        return center.add(radius * Math.cos(v) * Math.cos(u), radius * Math.sin(v),
                radius * Math.cos(v) * Math.sin(u));
    }

    private static void quad(VertexConsumer consumer, Matrix4f matrix, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                             int rgb, float alpha) {
        vertex(consumer, matrix, a, rgb, alpha);
        vertex(consumer, matrix, b, rgb, alpha);
        vertex(consumer, matrix, c, rgb, alpha);
        vertex(consumer, matrix, d, rgb, alpha);
    }

    private static void shardTriangle(VertexConsumer consumer, Matrix4f matrix, Vec3 a, Vec3 b, Vec3 tip,
                                      int rgb, float baseAlpha, float tipAlpha) {
        vertex(consumer, matrix, a, rgb, baseAlpha);
        vertex(consumer, matrix, b, rgb, baseAlpha);
        vertex(consumer, matrix, tip, rgb, tipAlpha);
        // The tip is sent twice so the triangle fills the four vertices of a quad.
        vertex(consumer, matrix, tip, rgb, tipAlpha);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Vec3 point,
                               int rgb, float alpha) {
        consumer.addVertex(matrix, (float) point.x, (float) point.y, (float) point.z)
                .setColor(rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF, Math.max(0, Math.min(255, (int) (alpha * 255.0F))));
    }
}
