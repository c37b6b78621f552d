/*
 * Closes a small gap once navigation is done, toward a target within 3 blocks but outside punch
 * reach. tick returns true only when it took over movement on that call.
 */
package dev.fenlelio.entity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Short step toward a target that is just out of punch reach. */
final class MilimMeleeApproach {
    private final MilimEntity milim;

    MilimMeleeApproach(MilimEntity milim) { this.milim = milim; }

    boolean tick(LivingEntity target) {
        if (milim.level().isClientSide || !milim.canActInCombat() || !milim.onGround()
                || milim.isInLiquid() || milim.isPassenger() || milim.isVehicle()
                || !milim.getNavigation().isDone() || target == null || !target.isAlive()
                || target.level() != milim.level() || !milim.canAttack(target)
                || !milim.hasLineOfSight(target)
                || MilimMeleeContact.canReach(milim, target, MilimEntity.MELEE)) return false;
        Vec3 offset = target.position().subtract(milim.position());
        double distance = offset.horizontalDistance();
        // The lower bound keeps the division below off a zero distance.
        if (distance < 0.01 || distance > 3) return false;
        double fistY = MilimMeleeContact.center(milim, MilimEntity.MELEE).y;
        // Stepping closer is pointless if the fist height lies outside the target's vertical
        // extent.
        if (fistY < target.getBoundingBox().minY || fistY > target.getBoundingBox().maxY) return false;
        // Check collisions and ground for a step of at most a quarter block.
        Vec3 step = new Vec3(offset.x, 0, offset.z).scale(Math.min(.25, distance) / distance);
        AABB bounds = milim.getBoundingBox().deflate(.01);
        if (milim.level().getBlockCollisions(milim, bounds.expandTowards(step)).iterator().hasNext()
                || !milim.level().getBlockCollisions(milim, bounds.move(step).move(0, -.5, 0))
                .iterator().hasNext()) return false;
        milim.getNavigation().stop();
        // Keeps the entity's own height and moves at speed modifier 1.45 toward the target.
        milim.getMoveControl().setWantedPosition(target.getX(), milim.getY(),
                target.getZ(), 1.45);
        milim.setSprinting(true);
        return true;
    }
}
