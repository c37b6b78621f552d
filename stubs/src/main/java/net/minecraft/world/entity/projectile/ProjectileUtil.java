// Stand-in for Minecraft's ProjectileUtil: the nearest entity a segment hits.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter, double maxDistSqr) {
        double best = maxDistSqr;
        Entity hit = null;
        Vec3 hitPos = null;
        for (Entity entity : shooter.level().getEntities(shooter, box, filter)) {
            // Minecraft grows each box by the entity's pick radius and treats the shooter's own
            // vehicle apart; this stub does neither.
            AABB bounds = entity.getBoundingBox();
            Optional<Vec3> clip = bounds.clip(from, to);
            if (bounds.contains(from)) {
                if (best >= 0.0) {
                    hit = entity;
                    hitPos = clip.orElse(from);
                    best = 0.0;
                }
            } else if (clip.isPresent() && (from.distanceToSqr(clip.get()) < best || best == 0.0)) {
                hit = entity;
                hitPos = clip.get();
                best = from.distanceToSqr(hitPos);
            }
        }
        return hit == null ? null : new EntityHitResult(hit, hitPos);
    }

    private ProjectileUtil() {
    }
}
