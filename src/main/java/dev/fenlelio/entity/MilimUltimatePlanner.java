/*
 * Tracks whether Milim's target is moving sideways, to gate aimed nova attacks and favour spread
 * attacks. tick() must run every tick. It measures the target's per-tick movement across the line
 * toward Milim and holds a 10-tick crossing window after fast sideways motion. canAimNova and
 * prefersSpread read that state.
 */
package dev.fenlelio.entity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

final class MilimUltimatePlanner {
	private final MilimEntity milim;
	private LivingEntity observed;
	private Vec3 previous = Vec3.ZERO;
	private int crossingTicks;

	MilimUltimatePlanner(MilimEntity milim) {
		this.milim = milim;
	}

	void reset() {
		observed = null;
		previous = Vec3.ZERO;
		crossingTicks = 0;
	}

	void tick() {
		LivingEntity target = milim.getTarget();
		if (!milim.canActInCombat() || !milim.hasCombatTarget()) {
			reset();
			return;
		}
		// A newly observed target has no previous position yet, so its delta movement stands in
		// for the position change on that first tick.
		Vec3 movement = target == observed ? target.position().subtract(previous) : target.getDeltaMovement();
		observed = target;
		previous = target.position();
		Vec3 toward = target.position().subtract(milim.position()).multiply(1.0D, 0.0D, 1.0D).normalize();
		// Movement sideways relative to the line towards Milim
		Vec3 lateral = movement.subtract(toward.scale(movement.dot(toward)));
		// 0.0144 is 0.12 squared: sideways speed above 0.12 blocks per tick restarts the 10-tick
		// window.
		if (lateral.lengthSqr() > 0.0144D) {
			crossingTicks = 10;
		} else if (crossingTicks > 0) {
			crossingTicks--;
		}
	}

	boolean canAimNova(LivingEntity target) {
		return target == observed && crossingTicks == 0;
	}

	/**
	 * True when the target is not the observed one or is still crossing. Otherwise true when at
	 * least two attackable, visible entities within 12 blocks are the target or are engaged with
	 * Milim.
	 */
	boolean prefersSpread(LivingEntity target) {
		if (!canAimNova(target)) return true;
		return milim.level().getEntitiesOfClass(LivingEntity.class, milim.getBoundingBox().inflate(12.0D),
				enemy -> enemy.isAlive()
						&& enemy != milim
						&& milim.distanceToSqr(enemy) <= 12.0D * 12.0D
						&& milim.canAttack(enemy)
						&& milim.hasLineOfSight(enemy)
						&& (enemy == target || enemy.getLastHurtMob() == milim
						|| enemy instanceof Mob mob && mob.getTarget() == milim))
				.size() >= 2;
	}
}
