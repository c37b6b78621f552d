/*
 * Runs Milim's block-throw action in stages. tryStart checks cooldown, state, line of sight and an
 * 8–64 block distance, picks the solid block about one block ahead at foot level, turns to the
 * target and starts THROW_BLOCK. animateTick, given the action tick, removes that block at
 * THROW_PICKUP_TICK and holds a prepared ThrownBlockEntity, then spawns it toward the target at
 * THROW_RELEASE_TICK. tick and cancel break a held block when the action ends early; save and load
 * keep the cooldown and held block.
 */
package dev.fenlelio.entity;

import dev.fenlelio.registry.FoxEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

/** Block throw: pick up the block just in front, then launch it at the target. */
final class MilimBlockThrow {
    private final MilimEntity milim;
    /**
     * Cooldown in ticks: 80 at creation or after loading without a value, 40 after a failed pickup
     * check, 160 after a start.
     */
    private int cooldown = 80;
    private BlockPos source;
    private BlockState selected;
    private ThrownBlockEntity held;

    MilimBlockThrow(MilimEntity milim) {
        this.milim = milim;
    }

    void tick() {
        if (cooldown > 0) cooldown--;
        // Leaving the action or dying while holding a block breaks it instead of keeping it held.
        if (!milim.isAlive() || milim.action() != MilimEntity.THROW_BLOCK) {
            if (held != null) cancel();
        }
    }

    boolean tryStart(LivingEntity target) {
        if (cooldown > 0 || milim.isNoAi() || milim.isOrderedToSit() || !milim.onGround()
                || milim.isDemo() || milim.isDebugAnimation() || !milim.hasLineOfSight(target)) return false;
        double distance = milim.distanceToSqr(target);
        // Squared distances: the target must be between 8 and 64 blocks away.
        if (distance < 64 || distance > 4_096) return false;
        Vec3 direction = target.position().subtract(milim.position()).multiply(1, 0, 1).normalize();
        // The target offset is flattened before normalizing, so the chosen block is one block
        // ahead horizontally and 0.2 below Milim's feet.
        BlockPos pos = BlockPos.containing(
                milim.position().add(direction.scale(1)).add(0, -0.2, 0));
        BlockState state = milim.level().getBlockState(pos);
        if (!canPickUp(milim, pos, state)) {
            // A failed check retries after 40 ticks rather than the full 160.
            cooldown = 40;
            return false;
        }
        source = pos;
        selected = state;
        cooldown = 160;
        // atan2(z, x) minus 90 converts to Minecraft yaw, where 0 faces +Z; e.g. a target due +Z
        // gives 90 − 90 = 0.
        float yaw = (float) Math.toDegrees(Math.atan2(direction.z, direction.x)) - 90;
        milim.setYRot(yaw);
        milim.setYHeadRot(yaw);
        milim.setYBodyRot(yaw);
        milim.startAction(MilimEntity.THROW_BLOCK);
        return true;
    }

    static boolean canPickUp(MilimEntity milim, BlockPos pos, BlockState state) {
        Level level = milim.level();
        float hardness = state.getDestroySpeed(level, pos);
        // Requires a solid, non-air block with no block entity or fluid, a finite hardness of at
        // least 0, a loaded chunk inside the world border, mob griefing allowed, and the block's
        // own consent to entity destruction.
        return !state.isAir() && !state.hasBlockEntity() && state.getFluidState().isEmpty()
                && !state.getCollisionShape(level, pos).isEmpty()
                && Float.isFinite(hardness) && hardness >= 0
                && level.hasChunkAt(pos)
                && level.getWorldBorder().isWithinBounds(pos)
                && EventHooks.canEntityGrief(level, milim)
                && state.canEntityDestroy(level, pos, milim);
    }

    void animateTick(int tick) {
        LivingEntity target = milim.getTarget();
        if (!milim.isAlive() || milim.isNoAi() || milim.isOrderedToSit()
                || target == null || !target.isAlive()
                || !milim.canAttack(target)) {
            cancel();
            return;
        }
        if (tick == MilimEntity.THROW_PICKUP_TICK && source != null) {
            ServerLevel level = (ServerLevel) milim.level();
            // At pickup everything is rechecked: Milim within 2.5 blocks of the block centre, the
            // block unchanged, still pickable, and the destroy event not cancelled. Any failure
            // returns without holding anything, so the release step later does nothing.
            if (milim.position().distanceToSqr(Vec3.atCenterOf(source)) > 6.25
                    || !level.getBlockState(source).equals(selected)
                    || !canPickUp(milim, source, selected)
                    || !EventHooks.onEntityDestroyBlock(milim, source, selected)) return;
            ThrownBlockEntity prepared = ThrownBlockEntity.prepare(level, milim, selected,
                    source, releasePoint(), target.getBoundingBox().getCenter());
            // Milim holds the block only once it has actually been removed; otherwise the prepared
            // entity is never spawned.
            if (prepared != null && level.removeBlock(source, false)) {
                held = prepared;
                milim.setCarriedBlockState(selected);
            }
        }
        if (tick == MilimEntity.THROW_RELEASE_TICK && held != null) {
            Vec3 from = releasePoint();
            // A target beyond 64 blocks, a failed launch or a failed spawn breaks the block at the
            // release point instead.
            if (milim.distanceToSqr(target) > 4_096
                    || !held.launchFrom(from, target.getBoundingBox().getCenter())
                    || !milim.level().addFreshEntity(held)) held.breakAt(from);
            held = null;
            milim.setCarriedBlockState(Blocks.AIR.defaultBlockState());
        }
    }

    private Vec3 releasePoint() {
        // The release point is 1.7 × scale above the feet and one scale-length ahead.
        return milim.position().add(0, 1.7 * milim.getScale(), 0)
                .add(milim.forward().scale(milim.getScale()));
    }

    void cancel() {
        if (held != null) {
            held.breakAt(milim.position().add(0, 1, 0));
            held = null;
        }
        source = null;
        selected = null;
        milim.setCarriedBlockState(Blocks.AIR.defaultBlockState());
    }

    void save(CompoundTag tag) {
        tag.putInt("BlockThrowCooldown", cooldown);
        if (held != null) tag.put("HeldThrowBlock", held.saveWithoutId(new CompoundTag()));
    }

    /**
     * A missing cooldown defaults to 80 and negative values are floored at 0. source and selected
     * are not saved, so a reloaded held block can still be released but no pending pickup can
     * happen.
     */
    void load(CompoundTag tag) {
        cooldown = tag.contains("BlockThrowCooldown")
                ? Math.max(0, tag.getInt("BlockThrowCooldown")) : 80;
        held = null;
        source = null;
        selected = null;
        if (tag.contains("HeldThrowBlock")) {
            held = FoxEntities.THROWN_BLOCK.get().create(milim.level());
            if (held != null) {
                held.load(tag.getCompound("HeldThrowBlock"));
                held.setOwner(milim);
            }
        }
    }
}
