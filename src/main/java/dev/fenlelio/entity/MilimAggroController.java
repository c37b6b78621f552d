/*
 * Decides when Milim drops its current target for another attacker. Hits are logged per attacker
 * UUID as game-time stamps. An attacker who lands three hits spaced at least 10 ticks apart within
 * a 200-tick window becomes the priority through prioritizeAttacker. The log is wiped when the
 * current target changes, while the controller is disabled, and after a switch; tick also prunes
 * stale stamps once per second.
 */
package dev.fenlelio.entity;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/** Switches to a new attacker only after repeated spaced hits within a time window. */
final class MilimAggroController {
    private static final int WINDOW_TICKS = 10 * 20;
    private static final int HIT_SPACING_TICKS = 10;
    private static final int REQUIRED_HITS = 3;
    private final MilimEntity milim;
    private final Map<UUID, ArrayDeque<Long>> attacks = new HashMap<>();
    private UUID fighting;

    MilimAggroController(MilimEntity milim) {
        this.milim = milim;
    }

    void tick() {
        // A disabled controller or a missing combat target clears all history, so hits never carry
        // over between fights.
        if (!enabled() || !milim.hasCombatTarget()) {
            reset();
            return;
        }
        observe(milim.getTarget());
        if (milim.tickCount % 20 == 0) {
            long now = milim.level().getGameTime();
            attacks.values().forEach(hits -> expire(hits, now));
            attacks.values().removeIf(ArrayDeque::isEmpty);
        }
    }

    void attacked(DamageSource source, float amount, LivingEntity previousTarget) {
        // Only positive damage from a living, alive attacker that Milim can attack counts; the
        // negated comparison also rejects NaN.
        if (!enabled() || !(amount > 0.0F)
                || !(source.getEntity() instanceof LivingEntity attacker)
                || !attacker.isAlive() || !milim.canAttack(attacker)) {
            return;
        }
        // Without a valid current target, the attacker is prioritised at once, with no hit count.
        if (previousTarget == null || !previousTarget.isAlive() || !milim.canAttack(previousTarget)) {
            reset();
            milim.prioritizeAttacker(attacker);
            return;
        }
        observe(previousTarget);
        // Hits from the current target never count toward a switch.
        if (attacker == previousTarget) {
            return;
        }
        long now = milim.level().getGameTime();
        ArrayDeque<Long> hits = attacks.computeIfAbsent(attacker.getUUID(), ignored -> new ArrayDeque<>());
        expire(hits, now);
        // Example: hits at 0, 5, 12 and 25 log 0, skip 5 (under 10 ticks after 0), then log 12 and
        // 25; the third logged hit at 25 triggers the switch.
        if (!hits.isEmpty() && now - hits.getLast() < HIT_SPACING_TICKS) {
            return;
        }
        hits.addLast(now);
        if (hits.size() >= REQUIRED_HITS) {
            reset();
            milim.prioritizeAttacker(attacker);
        }
    }

    private boolean enabled() {
        return !milim.level().isClientSide && milim.isAlive() && !milim.isInvulnerable()
                && !milim.isNoAi() && !milim.isDemo() && !milim.isDebugAnimation()
                && !milim.isOrderedToSit();
    }

    private void observe(LivingEntity target) {
        if (!target.getUUID().equals(fighting)) {
            attacks.clear();
            fighting = target.getUUID();
        }
    }

    private static void expire(ArrayDeque<Long> hits, long now) {
        // Stamps more than 200 ticks old are dropped from the front, since stamps are appended in
        // time order.
        while (!hits.isEmpty() && now - hits.getFirst() > WINDOW_TICKS) {
            hits.removeFirst();
        }
    }

    private void reset() {
        attacks.clear();
        fighting = null;
    }
}
