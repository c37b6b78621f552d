/*
 * Decides when Milim opens the burst attack and starts it. wantsBurst needs no cooldown, no
 * pursuit preference, and a live, attackable target in the same level and in sight. The squared
 * distance must be above 144 (12 blocks) and below the configured burst range squared. tick then
 * faces the target and starts BURST.
 */
package dev.fenlelio.entity;

import dev.fenlelio.FenleLioConfig;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/** Decides when the burst attack should start and turns to face the target. */
final class MilimBurstPlanner {
    private final MilimEntity milim;

    MilimBurstPlanner(MilimEntity milim) {
        this.milim = milim;
    }

    boolean wantsBurst(LivingEntity target, int cooldown, boolean prefersPursuit) {
        if (cooldown > 0 || prefersPursuit || target == null || !target.isAlive()
                || target.level() != milim.level() || !milim.canAttack(target)
                || !milim.hasLineOfSight(target)) return false;
        double distance = milim.distanceToSqr(target);
        double range = FenleLioConfig.BURST_RANGE.get();
        return distance > 144 && distance < range * range;
    }

    boolean tick(LivingEntity target, int cooldown, boolean prefersPursuit) {
        if (!wantsBurst(target, cooldown, prefersPursuit)) return false;
        // The same yaw conversion as the block throw: atan2 of the Z and X offsets in degrees,
        // minus 90.
        float yaw = (float) Math.toDegrees(Mth.atan2(
                target.getZ() - milim.getZ(), target.getX() - milim.getX())) - 90;
        milim.setYRot(yaw);
        milim.setYHeadRot(yaw);
        milim.setYBodyRot(yaw);
        milim.startAction(MilimEntity.BURST);
        return true;
    }
}
