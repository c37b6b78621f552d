/*
 * Runs a three-shot aura bullet volley on the server. A tryStart call checks the gates, claims the
 * target and starts the CAST action, then each tick call revalidates the target and lane and fires
 * at 10, 15 and 20 ticks before ending at 28. A non-null target is what marks the volley busy;
 * cancel clears it and hands control back through finishRangedCast. Only the cooldown is saved, so
 * a reload never resumes a volley.
 */
package dev.fenlelio.entity;

import io.github.manasmods.tensura.entity.projectile.magic.AuraBulletProjectile;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

final class MilimRangedCombat {
    /**
     * Shots land when elapsed is WINDUP, WINDUP + SHOT_INTERVAL and WINDUP + 2 * SHOT_INTERVAL,
     * i.e. 10, 15 and 20.
     */
    static final int WINDUP = 10;
    static final int SHOT_INTERVAL = 5;
    static final int END = 28;
    static final int COOLDOWN = 100;
    static final int STALLED_PURSUIT_TICKS = 40;
    /**
     * Required in the aura pool to start and consumed again for each shot.
     */
    private static final double AURA_PER_SHOT = 100.0;

    private final MilimEntity milim;
    private LivingEntity target;
    private int elapsed;
    private int cooldown;

    MilimRangedCombat(MilimEntity milim) {
        this.milim = milim;
    }

    boolean busy() {
        return target != null;
    }

    /**
     * Degraded lowers the minimum squared distance from 25 to 9.
     */
    boolean tryStart(LivingEntity liveTarget, boolean degraded) {
        return tryStart(liveTarget, degraded, false);
    }

    boolean tryStartAfterStalledPursuit(LivingEntity liveTarget, int stalledTicks) {
        // The fallback starts only after 40 stalled ticks, with the target within 1.25 blocks
        // vertically, 2 to 5 blocks away, out of melee reach even after turning, and with
        // navigation finished or Milim blocked horizontally.
        if (liveTarget == null || stalledTicks < STALLED_PURSUIT_TICKS
                || Math.abs(liveTarget.getY() - milim.getY()) > 1.25
                || milim.distanceToSqr(liveTarget) < 4.0
                || milim.distanceToSqr(liveTarget) > 25.0
                || MilimMeleeContact.canReach(milim, liveTarget, MilimEntity.MELEE)
                || !milim.getNavigation().isDone() && !milim.horizontalCollision) return false;
        return tryStart(liveTarget, false, true);
    }

    private boolean tryStart(LivingEntity liveTarget, boolean degraded, boolean stalledPursuit) {
        if (milim.level().isClientSide || busy() || cooldown > 0 || milim.action() != MilimEntity.NORMAL
                || !canContinue(liveTarget) || !milim.hasLineOfSight(liveTarget)) {
            return false;
        }
        double distance = milim.distanceToSqr(liveTarget);
        boolean coveredElevation = liveTarget.getY() > milim.getY() + 1.25;
        // Squared distances: minimum 2 blocks for a stalled pursuit, 1 when the target stands over
        // 1.25 blocks higher, 3 when degraded, else 5; maximum 784, i.e. 28 blocks.
        double minimum = stalledPursuit ? 4 : coveredElevation ? 1 : degraded ? 9 : 25;
        if (distance < minimum || distance > 784
                || TensuraStorages.getExistenceFrom(milim).getAura() < AURA_PER_SHOT) return false;
        // The turn comes before the lane test, which is measured from the muzzle as it stands
        // after turning.
        milim.faceRangedTarget(liveTarget);
        if (!clearLane(liveTarget)) return false;
        this.target = liveTarget;
        elapsed = 0;
        // The cooldown begins at launch, so it runs down during the volley itself.
        cooldown = COOLDOWN;
        milim.startAction(MilimEntity.CAST);
        milim.playSound(TensuraSoundEvents.GENERIC_CAST.get(), 0.8F, 1.3F);
        return true;
    }

    void tick() {
        if (milim.level().isClientSide) return;
        // Cooldown counts down every tick, busy or not.
        if (cooldown > 0) cooldown--;
        if (!busy()) return;
        if (milim.action() != MilimEntity.CAST || !canContinue(target)
                || !milim.hasLineOfSight(target) || milim.distanceToSqr(target) > 1024) {
            cancel();
            return;
        }
        milim.faceRangedTarget(target);
        if (!clearLane(target)) {
            cancel();
            return;
        }
        // Stops pathing each tick so Milim stands still while casting.
        milim.getNavigation().stop();
        elapsed++;
        if (elapsed >= WINDUP && elapsed <= WINDUP + 2 * SHOT_INTERVAL
                && (elapsed - WINDUP) % SHOT_INTERVAL == 0) {
            // A positive result from the aura check cancels before firing, so the shot costs aura
            // first.
            if (EnergyHelper.isOutOfAuraConsuming(milim, AURA_PER_SHOT) > 0) {
                cancel();
                return;
            }
            fire();
        }
        // After the last shot at 20 the cast pose holds until 28.
        if (elapsed >= END) cancel();
    }

    private boolean canContinue(LivingEntity liveTarget) {
        // The target must still be Milim's current target, alive, in the same level and
        // attackable.
        return milim.canActInCombat() && liveTarget != null && liveTarget == milim.getTarget()
                && liveTarget.isAlive() && liveTarget.level() == milim.level()
                && !liveTarget.isSpectator() && milim.canAttack(liveTarget);
    }

    private Vec3 muzzle() {
        return MilimVolleyPose.center(milim);
    }

    private boolean clearLane(LivingEntity liveTarget) {
        Vec3 from = muzzle();
        Vec3 to = liveTarget.getBoundingBox().getCenter();
        // The muzzle, padded by 0.3, must be clear of block collisions, and both eye-to-muzzle and
        // muzzle-to-target must have clear lines.
        if (milim.level().getBlockCollisions(milim, new AABB(from, from).inflate(0.3)).iterator().hasNext()
                || !clearRay(milim.getEyePosition(), from) || !clearRay(from, to)) return false;
        // Allies are gathered in the box spanning the lane padded by 0.4; any whose padded box
        // holds the muzzle or crosses the segment blocks the shot.
        List<LivingEntity> allies = milim.level().getEntitiesOfClass(LivingEntity.class,
                new AABB(from, to).inflate(0.4),
                entity -> entity != milim && entity.isAlive() && milim.isAlliedTo(entity));
        for (LivingEntity ally : allies) {
            AABB bounds = ally.getBoundingBox().inflate(0.4);
            if (bounds.contains(from) || bounds.clip(from, to).isPresent()) return false;
        }
        return true;
    }

    private boolean clearRay(Vec3 from, Vec3 to) {
        // Only collision shapes block the ray; fluids are ignored.
        return milim.level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, milim)).getType() == HitResult.Type.MISS;
    }

    private void fire() {
        milim.faceRangedTarget(target);
        Vec3 origin = muzzle();
        AuraBulletProjectile projectile = new AuraBulletProjectile(milim.level(), milim);
        projectile.getPersistentData().putBoolean("FenleLioDragonVolley", true);
        projectile.setSize(0.45f);
        // Spawn below the muzzle by a fraction of the bullet's visual size.
        projectile.setPos(origin.add(0, -0.635 * projectile.getVisualSize(), 0));
        // Aim is taken from the lowered projectile's own center, so the shot still heads for the
        // target's center.
        Vec3 direction = target.getBoundingBox().getCenter()
                .subtract(projectile.getBoundingBox().getCenter()).normalize();
        projectile.setSpeed(1.2f);
        projectile.setDeltaMovement(direction.scale(1.2));
        projectile.setColor(0xEE8CDD);
        projectile.setLife(40);
        // Damage is attack damage clamped to 1..180, e.g. 250 gives 180 and 0.5 gives 1.
        projectile.setDamage((float) Math.min(180.0,
                Math.max(1.0, milim.getAttributeValue(Attributes.ATTACK_DAMAGE))));
        projectile.setApCost(AURA_PER_SHOT);
        projectile.setExplosionRadius(0.0f);
        projectile.setHitRadius(0.0f);
        milim.level().addFreshEntity(projectile);
        milim.playSound(TensuraSoundEvents.GENERIC_CAST.get(), 0.65F, 1.5F);
    }

    void cancel() {
        // Safe to call repeatedly; only an active volley is reset.
        if (!busy()) return;
        target = null;
        elapsed = 0;
        milim.finishRangedCast();
    }

    void save(CompoundTag tag) {
        tag.putInt("AuraVolleyCooldown", cooldown);
    }

    void load(CompoundTag tag) {
        target = null;
        elapsed = 0;
        // A saved cooldown is clamped to 0..100.
        cooldown = Math.max(0, Math.min(COOLDOWN, tag.getInt("AuraVolleyCooldown")));
    }
}
