/*
 * The owner calls tick each game tick. A change of target, or a move of more than 0.2 blocks from
 * the stored checkpoint (0.04 squared), restarts the count. After STALL_TICKS still ticks it calls
 * recoverCombatPursuit and starts a cooldown of the same length.
 */
package dev.fenlelio.entity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/** Retries pursuit when Milim keeps the same target but stops moving for too long. */
final class MilimCombatRecovery {
    static final int STALL_TICKS = 60;

    private final MilimEntity milim;
    private LivingEntity target;
    private Vec3 checkpoint = Vec3.ZERO;
    private int inactiveTicks;
    private int retryCooldown;

    MilimCombatRecovery(MilimEntity milim) {
        this.milim = milim;
    }

    void reset() {
        target = null;
        checkpoint = Vec3.ZERO;
        inactiveTicks = 0;
        retryCooldown = 0;
    }

    void tick(boolean abilityActive) {
        if (retryCooldown > 0) retryCooldown--;
        LivingEntity current = milim.getTarget();
        // When pursuit is not expected, the tracked target is cleared, so the next eligible tick
        // takes a fresh checkpoint instead of counting stale stillness.
        if (!milim.canActInCombat() || !milim.hasCombatTarget()
                || abilityActive || milim.action() != MilimEntity.NORMAL || milim.isPassenger()
                || milim.getAttributeValue(Attributes.MOVEMENT_SPEED) <= 0.0) {
            target = null;
            inactiveTicks = 0;
            return;
        }
        if (current != target || milim.position().distanceToSqr(checkpoint) > 0.04) {
            target = current;
            checkpoint = milim.position();
            inactiveTicks = 0;
            return;
        }
        // With STALL_TICKS at 60, the first retry comes after 60 still ticks, and the counter and
        // cooldown then both start again from 60, so a stuck Milim is retried at most once per 60
        // ticks.
        if (++inactiveTicks < STALL_TICKS || retryCooldown > 0) return;
        milim.recoverCombatPursuit(current);
        inactiveTicks = 0;
        retryCooldown = STALL_TICKS;
    }
}
