package dev.fenlelio.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Shared Milim melee-contact geometry for the live hitbox and the spacing/scheduling logic. */
public final class MilimMeleeContact {
    private MilimMeleeContact() {
    }

    private static final Vec3 FIST = new Vec3(-0.2711595422, 1.2813512639, -0.5589736996);

    private static final Vec3 HEAVY_FIST = new Vec3(0.11358353, 1.32486600, -1.07309120);

    private static final Vec3 BOOT = new Vec3(0.62699451, 0.69726691, 0.19435870);

    /** Contact point relative to the feet, before scaling and body rotation. */
    private static Vec3 localCenter(int action) {
        // KICK uses the boot point, HEAVY the heavy fist, and every other action falls back to the
        // plain fist.
        return action == MilimEntity.KICK ? BOOT : action == MilimEntity.HEAVY ? HEAVY_FIST : FIST;
    }

    private static Vec3 localCenter(MilimEntity milim, int action) {
        Vec3 point = localCenter(action);
        // Only the ordinary MELEE punch is mirrored across x for a left punch; kick and heavy
        // always use the same side.
        return action == MilimEntity.MELEE && milim.isLeftPunch()
                ? new Vec3(-point.x, point.y, point.z) : point;
    }

    /** Contact sphere radius before scaling; the center makes it directional. */
    private static double radius(int action) {
        return action == MilimEntity.KICK ? 0.22 : 0.14;
    }

    /** Body-ray angle needed to bring this attack's center onto the target direction. */
    public static float yawOffset(int action) {
        Vec3 point = localCenter(action);
        // Angle of the contact point around the feet, measured from -z; FIST gives atan2(0.271,
        // 0.559), about 25.9 degrees.
        return (float) Math.toDegrees(Math.atan2(-point.x, -point.z));
    }

    public static float yawOffset(MilimEntity milim, int action) {
        Vec3 point = localCenter(milim, action);
        return (float) Math.toDegrees(Math.atan2(-point.x, -point.z));
    }

    public static double reach(int action) {
        // Horizontal reach before scaling, ignoring height; FIST gives about 0.621 + 0.14 = 0.761.
        // Mirroring does not change it.
        return localCenter(action).horizontalDistance() + radius(action);
    }

    public static Vec3 center(MilimEntity milim, int action) {
        return center(milim, action, milim.yBodyRot);
    }

    private static Vec3 center(MilimEntity milim, int action, float bodyYaw) {
        Vec3 point = localCenter(milim, action).scale(milim.getScale());
        // At body yaw 180 the angle is zero, so the local point maps onto world axes unchanged.
        double angle = Math.toRadians(180f - bodyYaw);
        return milim.position().add(Math.cos(angle) * point.x + Math.sin(angle) * point.z,
                point.y, -Math.sin(angle) * point.x + Math.cos(angle) * point.z);
    }

    /**
     * Confirmation uses the live 3D contact position at the current body rotation, not yaw alone,
     * so a sphere that missed the box does no damage.
     */
    public static boolean hits(MilimEntity milim, LivingEntity target, int action) {
        return target != null && target.isAlive() && touches(center(milim, action), target.getBoundingBox(),
                radius(action) * milim.getScale());
    }

    /**
     * Tests contact as if the body were already turned so the attack's center faces the target.
     */
    public static boolean canReach(MilimEntity milim, LivingEntity target, int action) {
        if (target != null && target.isAlive()) {
            // World yaw that faces the target, with +z as 0 degrees.
            float targetYaw = (float) (Mth.atan2(
                    target.getZ() - milim.getZ(), target.getX() - milim.getX()) * 180.0 / Math.PI) - 90f;
            // Adding the offset turns the body so the contact center, not the body's forward ray,
            // lines up with the target.
            return touches(center(milim, action, targetYaw + yawOffset(milim, action)),
                    target.getBoundingBox(), radius(action) * milim.getScale());
        }
        return false;
    }

    private static boolean touches(Vec3 center, AABB box, double radius) {
        // Per-axis gap from the center to the nearest face of the box; it is zero on an axis where
        // the center lies inside the box.
        double dx = Math.max(box.minX - center.x, Math.max(0, center.x - box.maxX));
        double dy = Math.max(box.minY - center.y, Math.max(0, center.y - box.maxY));
        double dz = Math.max(box.minZ - center.z, Math.max(0, center.z - box.maxZ));
        // Squared distance avoids a square root; exactly touching counts as contact.
        return dx * dx + dy * dy + dz * dz <= radius * radius;
    }
}
