/*
 * Runs a brief sidestep away from Milim's combat target. request arms an 18-tick window for the
 * current target. tick, given the current target each tick, does the move: on its first run it
 * asks stepPath for a short, level, dry path that keeps line of sight and sends it to navigation
 * at speed 1.45. After that it keeps her sprinting and facing the target until navigation
 * finishes. A broken condition calls stop, which halts navigation and clears the state; this
 * includes a new target, leaving the ground, being over 4 blocks away or the window running out.
 * tick returns true only while the step is running.
 */
package dev.fenlelio.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

final class MilimCombatSpacing {
    private final MilimEntity milim;
    private LivingEntity target;
    private int endsAt;
    private boolean started;

    MilimCombatSpacing(MilimEntity milim) {
        this.milim = milim;
    }

    void request() {
        if (milim.isDemo() || milim.isDebugAnimation() || milim.isNoAi() || milim.isOrderedToSit()
                || !milim.hasCombatTarget()) return;
        target = milim.getTarget();
        // endsAt is an absolute tick: a step requested at tickCount 100 is abandoned from tick 118
        // onward.
        endsAt = milim.tickCount + 18;
        started = false;
    }

    void reset() {
        target = null;
        started = false;
    }

    boolean tick(LivingEntity currentTarget) {
        if (target == null) return false;
        if (target != currentTarget || milim.tickCount >= endsAt || !milim.onGround()
                || milim.isInLiquid() || milim.isPassenger()
                || milim.distanceToSqr(target) > 16.0 || !milim.hasLineOfSight(target)) {
            stop();
            return false;
        }
        if (!started) {
            Path path = stepPath();
            if (path == null || !milim.getNavigation().moveTo(path, 1.45)) {
                stop();
                return false;
            }
            started = true;
        } else if (milim.getNavigation().isDone()) {
            stop();
            return false;
        }
        milim.setSprinting(true);
        milim.getLookControl().setLookAt(target, 60.0F, 60.0F);
        return true;
    }

    private void stop() {
        milim.getNavigation().stop();
        reset();
    }

    // Tries a short sidestep to either side, then straight back, keeping sight of the target.
    private Path stepPath() {
        Vec3 away = milim.position().subtract(target.position()).multiply(1.0, 0.0, 1.0);
        // If Milim stands over the target's horizontal spot, the direction falls back to straight
        // behind her own facing.
        if (away.lengthSqr() < 0.01) away = milim.forward().multiply(1.0, 0.0, 1.0).scale(-1.0);
        away = away.normalize();
        float side = milim.getRandom().nextBoolean() ? 1.0F : -1.0F;
        // The random side is tried first, then the other side, then straight back, and the first
        // candidate that passes every check is returned.
        for (float direction : new float[]{side, -side, 0.0F}) {
            Vec3 offset = direction == 0.0F
                    ? away.scale(1.3)
                    : away.yRot(direction * (float) Math.PI / 2.0F).scale(1.5).add(away.scale(0.4));
            BlockPos feet = BlockPos.containing(milim.position().add(offset));
            Vec3 destination = Vec3.atBottomCenterOf(feet);
            Level level = milim.level();
            AABB box = milim.getBoundingBox().move(destination.subtract(milim.position()));
            double distance = destination.distanceToSqr(target.position());
            // These limits are squared, so the destination must lie at least 0.6 blocks from Milim
            // and between 1.2 and 3.5 blocks from the target. It must also be loaded, inside the
            // border and fluid-free. It must stand on a sturdy top face, leave room for her box
            // and give her eyes a clear line to the target's eyes.
            if (destination.distanceToSqr(milim.position()) < 0.36
                    || distance < 1.44 || distance > 12.25 || !level.hasChunkAt(feet)
                    || !level.getWorldBorder().isWithinBounds(box)
                    || !level.getFluidState(feet).isEmpty()
                    || !level.getBlockState(feet.below()).isFaceSturdy(level, feet.below(), Direction.UP)
                    || !level.noCollision(milim, box)
                    || level.clip(new ClipContext(destination.add(0.0, milim.getEyeHeight(), 0.0),
                    target.getEyePosition(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, milim))
                    .getType() != HitResult.Type.MISS) continue;

            Path path = milim.getNavigation().createPath(feet, 0);
            // A path of more than 5 nodes is rejected to keep the move a short step.
            if (path == null || !path.canReach() || path.getNodeCount() > 5) continue;
            // Every node must be level, dry and on solid ground.
            boolean safe = true;
            for (int i = 0; i < path.getNodeCount(); i++) {
                Node node = path.getNode(i);
                BlockPos step = new BlockPos(node.x, node.y, node.z);
                // Comparing node.y with the destination's y rejects any stair or drop on the way,
                // and a positive cost penalty rejects nodes the pathfinder already marks as
                // costly.
                if (node.costMalus > 0.0F || node.y != feet.getY()
                        || !level.getFluidState(step).isEmpty()
                        || !level.getBlockState(step.below())
                        .isFaceSturdy(level, step.below(), Direction.UP)) {
                    safe = false;
                    break;
                }
            }
            if (safe) return path;
        }
        return null;
    }
}
