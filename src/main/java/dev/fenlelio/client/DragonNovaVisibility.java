/*
 * Geometry helpers for Dragon Nova culling and level of detail: the far reach of the wall impact,
 * a bounding box around the beam or charge sphere, and the squared distance from a point to the
 * beam segment.
 */
package dev.fenlelio.client;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class DragonNovaVisibility {
    static double wallLimit(double beamEnd, float fade) {
        // For example, beamEnd 10 with fade 1 gives 16.22.
        return beamEnd + 5.22 * fade + 1.0;
    }

    static AABB bounds(
            Vec3 origin,
            Vec3 direction,
            double beamEnd,
            boolean charging,
            boolean blocked,
            float fade) {
        if (charging) {
            // While charging, only a 5.1-block cube around the origin is used, which covers the
            // 4.5-block streak reach plus the core.
            return new AABB(origin, origin).inflate(5.1);
        }

        double farthest = blocked ? wallLimit(beamEnd, fade) : beamEnd;
        double radius = 4.33;
        return new AABB(origin, origin.add(direction.scale(farthest))).inflate(radius);
    }

    static double distanceSquared(
            Vec3 camera,
            Vec3 origin,
            Vec3 direction,
            double beamEnd) {
        // The camera is projected onto the beam and clamped to the segment, so positions before
        // the origin or past the end measure to the nearer endpoint.
        double projected = Mth.clamp(camera.subtract(origin).dot(direction), 0.0, beamEnd);
        return camera.distanceToSqr(origin.add(direction.scale(projected)));
    }

    private DragonNovaVisibility() {
    }
}
