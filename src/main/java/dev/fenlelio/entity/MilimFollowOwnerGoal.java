/*
 * Wraps vanilla owner following with extra stop conditions and a walk-or-run choice made every
 * tick. canFollow is checked when starting, while continuing and inside tick, and sprinting is
 * cleared whenever following starts or stops.
 */
package dev.fenlelio.entity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;

/**
 * Owner following that pauses during actions and combat and switches to
 * running when she falls far behind.
 */
final class MilimFollowOwnerGoal extends FollowOwnerGoal {
    private final MilimEntity milim;

    MilimFollowOwnerGoal(MilimEntity milim) {
        // Walk speed modifier 1.15, with start and stop distances of 2 blocks.
        super(milim, 1.15, 2, 2);
        this.milim = milim;
    }

    private boolean canFollow() {
        return milim.action() == MilimEntity.NORMAL && !milim.isDebugAnimation() && !milim.isDemo()
                && !milim.isWandering() && !milim.hasCombatTarget() && !milim.isNoAi()
                && !milim.unableToMoveToOwner();
    }

    @Override public boolean canUse() {
        // needsOwnerFollowing is asked only when starting.
        return canFollow() && milim.needsOwnerFollowing() && super.canUse();
    }

    @Override public boolean canContinueToUse() {
        return canFollow() && super.canContinueToUse();
    }

    @Override public boolean requiresUpdateEveryTick() { return true; }

    @Override public void start() {
        super.start();
        milim.setSprinting(false);
    }

    @Override public void tick() {
        LivingEntity owner = milim.getOwner();
        if (!canFollow() || owner == null || !owner.isAlive()) {
            milim.setSprinting(false);
            milim.getNavigation().stop();
            return;
        }
        super.tick();
        // Once running, keep running until within three blocks so the pace does not flicker.
        double distance = milim.distanceToSqr(owner);
        boolean ownerRunning = owner.isSprinting()
                || owner.getDeltaMovement().horizontalDistanceSqr() > 0.04;
        // Distances are squared. Running starts beyond 7 blocks, or beyond 4 when the owner
        // sprints or moves faster than 0.2 blocks per tick. Once running, it continues until
        // within 3 blocks.
        boolean running = distance > 9 && (milim.isSprinting() || distance >= 49
                || (ownerRunning && distance > 16));
        milim.setSprinting(running);
        milim.getNavigation().setSpeedModifier(running ? 1.45 : 1.15);
    }

    @Override public void stop() { super.stop(); milim.setSprinting(false); }
}
