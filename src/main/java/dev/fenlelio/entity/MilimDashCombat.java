/*
 * Runs a server-side dash attack: tryStart begins it, and tick advances it once per server tick
 * while a target is held. Windup holds still for eight ticks. Rush then writes a fixed horizontal
 * velocity along the direction chosen at start for up to twelve ticks. Recovery waits four ticks
 * and then passes the target to startDashMelee if the target is in punch reach. The dash cancels
 * once the entity's motion stops matching what it last wrote, and only the cooldown is saved.
 */
package dev.fenlelio.entity;

import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class MilimDashCombat {
    /**
     * Rush runs at ages 9 to 20; at age 21 the dash cancels unless the target is already in reach.
     */
    static final int WINDUP_TICKS = 8, DASH_TICKS = 12, RECOVERY_TICKS = 4;
    static final int WINDUP = 1, RUSH = 2, RECOVERY = 3;
    private static final int COOLDOWN_TICKS = 100;
    private static final double SPEED = 0.9;
    private static final ResourceLocation SPRINTING =
            ResourceLocation.withDefaultNamespace("sprinting");
    private final MilimEntity milim;
    private LivingEntity target;
    private Vec3 direction = Vec3.ZERO;
    private Vec3 writtenMotion = Vec3.ZERO;
    private double writtenDrag = 1;
    private int writtenTick, age, recoveryTicks, cooldown;
    private boolean ownsMotion;

    MilimDashCombat(MilimEntity milim) { this.milim = milim; }

    boolean busy() { return target != null; }
    void save(CompoundTag tag) { tag.putInt("DashCooldown", cooldown); }
    /**
     * Dash progress is not stored, so loading clears any running dash and keeps only the cooldown,
     * clamped to 0..100.
     */
    void load(CompoundTag tag) {
        cancel();
        cooldown = Mth.clamp(tag.getInt("DashCooldown"), 0, COOLDOWN_TICKS);
    }

    boolean tryStart(LivingEntity victim) {
        if (milim.level().isClientSide || busy() || cooldown > 0 || !canAct() || !validTarget(victim)
                || !milim.hasLineOfSight(victim)) return false;
        Vec3 offset = victim.position().subtract(milim.position());
        double distance = offset.horizontalDistance();
        // Dash only from mid range and on roughly level ground.
        if (distance < 4 || distance > 14
                || Math.abs(offset.y) > 1.25) return false;
        Vec3 aimedDirection = new Vec3(offset.x, 0, offset.z).normalize();
        if (!clearStep(aimedDirection.scale(dashSpeed()))) return false;
        target = victim;
        direction = aimedDirection;
        age = 0;
        recoveryTicks = 0;
        cooldown = COOLDOWN_TICKS;
        milim.getNavigation().stop();
        milim.setSprinting(false);
        // Writing zero motion also marks the motion as owned, which tick requires on its first
        // call.
        writeHorizontalMotion(Vec3.ZERO);
        milim.setDashPhase(WINDUP);
        faceDirection();
        milim.playSound(TensuraSoundEvents.INSTANT_MOVE.get(), 0.65F, 0.7F);
        return true;
    }

    void tick() {
        if (milim.level().isClientSide) return;
        if (cooldown > 0) cooldown--;
        if (!busy()) return;
        if (!canAct() || !validTarget(target) || milim.getTarget() != target) {
            cancel();
            return;
        }
        // A horizontal velocity this class did not write means another source moved the entity, so
        // the dash yields.
        if (!stillOwnsMotion()) { cancel(); return; }
        milim.getNavigation().stop();
        faceDirection();
        if (milim.dashPhase() == RECOVERY) {
            if (++recoveryTicks >= RECOVERY_TICKS) {
                LivingEntity victim = target;
                boolean inReach = MilimMeleeContact.canReach(
                        milim, victim, MilimEntity.MELEE)
                        && milim.hasLineOfSight(victim);
                cancel();
                if (inReach) milim.startDashMelee(victim);
            }
            return;
        }
        // Ages 1 to 8 are the windup and leave motion untouched.
        if (++age <= WINDUP_TICKS) return;
        // Do not keep sliding after the punch becomes available.
        if (MilimMeleeContact.canReach(milim, target, MilimEntity.MELEE)
                && milim.hasLineOfSight(target)) {
            stopOwnedMotion();
            writeHorizontalMotion(Vec3.ZERO);
            recoveryTicks = 0;
            milim.setDashPhase(RECOVERY);
            return;
        }
        Vec3 offset = target.position().subtract(milim.position());
        Vec3 step = direction.scale(dashSpeed());
        // Ends when the rush time is over, when the target is level with or behind the dash
        // direction, or when the next step hits a block or has no ground.
        if (age > WINDUP_TICKS + DASH_TICKS || offset.dot(direction) <= 0
                || !clearStep(step)) { cancel(); return; }
        if (milim.dashPhase() != RUSH) milim.setDashPhase(RUSH);
        milim.setSprinting(true);
        writeHorizontalMotion(step);
    }

    void cancel() {
        if (!busy()) return;
        stopOwnedMotion();
        target = null;
        direction = Vec3.ZERO;
        age = 0;
        recoveryTicks = 0;
        milim.setDashPhase(0);
    }

    private boolean canAct() {
        return milim.canActInCombat() && !milim.isPassenger() && !milim.isVehicle()
                && !milim.isInLiquid() && milim.onGround() && milim.action() == MilimEntity.NORMAL
                && milim.getAttributeValue(Attributes.MOVEMENT_SPEED) > 1.0E-6;
    }
    /**
     * Scales SPEED by current speed without sprint over base speed, clamped to 0..1. Base 0.3 and
     * current 0.39 with a 0.3 sprint modifier gives 0.39 / 1.3 = 0.3, ratio 1, dash 0.9; slowed to
     * 0.15 gives 0.45.
     */
    private double dashSpeed() {
        AttributeInstance movement = milim.getAttribute(Attributes.MOVEMENT_SPEED);
        if (movement == null) return 0;
        double speed = movement.getValue();
        AttributeModifier sprint = movement.getModifier(SPRINTING);
        // Remove the sprint modifier so the dash speed does not stack with sprinting.
        if (sprint != null) {
            speed /= 1 + sprint.amount();
        }
        double base = movement.getBaseValue() > 0 ? movement.getBaseValue() : 0.28;
        return SPEED * Mth.clamp(speed / base, 0, 1);
    }
    private boolean validTarget(LivingEntity victim) {
        return victim != null && victim.isAlive() && !victim.isSpectator()
                && victim.level() == milim.level() && milim.canAttack(victim);
    }
    /**
     * True only when the box swept along the step hits no block and the box moved by the step and
     * half a block down touches one, so there is ground ahead; the 0.01 shrink ignores merely
     * touching blocks.
     */
    private boolean clearStep(Vec3 step) {
        AABB bounds = milim.getBoundingBox().deflate(0.01);
        return !milim.level().getBlockCollisions(milim, bounds.expandTowards(step)).iterator().hasNext()
                && milim.level().getBlockCollisions(milim, bounds.move(step).move(0, -0.5, 0)).iterator().hasNext();
    }

    private void faceDirection() {
        float yaw = (float) (Mth.atan2(direction.z, direction.x) * 180 / Math.PI) - 90;
        milim.setYRot(yaw);
        milim.setYHeadRot(yaw);
        milim.setYBodyRot(yaw);
    }

    /**
     * Vertical velocity is kept. The recorded drag is 1 when friction is discarded, block friction
     * times 0.91 on ground, and 0.91 in the air.
     */
    private void writeHorizontalMotion(Vec3 motion) {
        milim.setDeltaMovement(motion.x, milim.getDeltaMovement().y, motion.z);
        milim.hasImpulse = true;
        writtenMotion = motion;
        writtenTick = milim.tickCount;
        BlockPos ground = milim.getBlockPosBelowThatAffectsMyMovement();
        writtenDrag = milim.shouldDiscardFriction() ? 1
                : milim.onGround() ? milim.level().getBlockState(ground)
                .getFriction(milim.level(), ground, milim) * 0.91F : 0.91F;
        ownsMotion = true;
    }

    /**
     * Accepts near-zero motion, the written motion, or one tick later the written motion times
     * drag with components under 0.003 zeroed. For example, 0.9 over friction 0.6 gives drag 0.546
     * and an expected 0.4914.
     */
    private boolean stillOwnsMotion() {
        if (!ownsMotion) return false;
        Vec3 current = milim.getDeltaMovement().multiply(1, 0, 1);
        if (current.horizontalDistanceSqr() < 1.0E-10) return true;

        if (current.distanceToSqr(writtenMotion) < 1.0E-8) return true;

        Vec3 afterTravel = new Vec3(Math.abs(writtenMotion.x) < .003 ? 0 : writtenMotion.x, 0,
                Math.abs(writtenMotion.z) < .003 ? 0 : writtenMotion.z).scale(writtenDrag);
        return milim.tickCount == writtenTick + 1
                && current.distanceToSqr(afterTravel) < 1.0E-8;
    }

    private void stopOwnedMotion() {
        // Zeroes only owned motion, so velocity set by another source survives the cancel.
        if (stillOwnsMotion()) {
            milim.setDeltaMovement(0, milim.getDeltaMovement().y, 0);
        }
        milim.setSprinting(false);
        ownsMotion = false;
        writtenMotion = Vec3.ZERO;
    }
}
