package dev.fenlelio.entity;

import dev.fenlelio.registry.FoxEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;

/**
 * A block thrown by Milim: the block state is the entity's synced datum so the client can render
 * it, and the shard flies on a ballistic arc and shatters into particles on the first block or
 * entity it meets.
 */
public final class ThrownBlockEntity extends Projectile {

    /**
     * Squared for the eye-to-aim check in prepare and launchFrom. The horizontal travel cap in
     * tick allows 0.4 more than this.
     */
    public static final double MAX_RANGE = 64.0;
    /**
     * Taken from the vertical velocity after each tick's move. ballisticVelocity relies on that
     * order.
     */
    public static final double GRAVITY = 0.06;

    /**
     * The entity's position sits one RADIUS below the block's center. Every read of the center
     * adds it and every setPos subtracts it.
     */
    private static final double RADIUS = 0.4;
    private static final EntityDataAccessor<BlockState> BLOCK =
            SynchedEntityData.defineId(ThrownBlockEntity.class, EntityDataSerializers.BLOCK_STATE);

    private float damage;
    private Vec3 origin = Vec3.ZERO;
    /**
     * Set only by shatter or by loading a save. A shard that is broken is discarded on its next
     * tick.
     */
    private boolean broken;
    // Ore drops carried by the shard, spawned where it shatters.
    private List<ItemStack> oreDrops = List.of();

    public ThrownBlockEntity(EntityType<? extends ThrownBlockEntity> type, Level level) {
        super(type, level);
        // The shard moves by setPos and finds its own collisions with the ray sweep in tick.
        this.noPhysics = true;
    }

    /** Builds a shard for {@code state} and computes its arcing flight toward {@code aim}. */
    public static ThrownBlockEntity prepare(ServerLevel level, LivingEntity owner, BlockState state, BlockPos target,
            Vec3 eye, Vec3 aim) {
        // Returns null for air, unbreakable blocks, non-finite or over-range aims, or a failed
        // create, so callers must check for null.
        float blockHardness = state.getDestroySpeed(level, target);
        if (state.isAir() || !Float.isFinite(blockHardness) || blockHardness < 0f) {
            return null; // Air and unbreakable blocks never fly.
        }
        // These are the same bounds launchFrom checks, tested first so that the launchFrom call
        // below always returns true on this fresh shard.
        if (!Double.isFinite(eye.distanceToSqr(aim)) || eye.distanceToSqr(aim) > MAX_RANGE * MAX_RANGE) {
            return null;
        }
        ThrownBlockEntity shard = FoxEntities.THROWN_BLOCK.get().create(level);
        if (shard == null) {
            return null;
        }
        shard.setOwner(owner);
        shard.entityData.set(BLOCK, state);
        shard.launchFrom(eye, aim);
        shard.damage = damageForHardness(blockHardness);
        // Ores carry their drops as mined with a netherite pickaxe. Computed now, dropped at impact.
        ItemStack pickaxe = new ItemStack(Items.NETHERITE_PICKAXE);
        if (state.is(Tags.Blocks.ORES) && pickaxe.isCorrectToolForDrops(state)) {
            // Drops are rolled once here, with the owner and the block entity at target in the
            // loot context. The copies keep the stored stacks apart from the list getDrops
            // returned.
            shard.oreDrops = Block.getDrops(state, level, target, level.getBlockEntity(target), owner, pickaxe)
                    .stream().map(ItemStack::copy).toList();
        }
        return shard;
    }

    /** Impact damage scaled by the block's hardness, never below 10. */
    public static float damageForHardness(float destroyTime) {
        // The slope is 100/7 per hardness point. Hardness 0.6 gives 40, 1.5 gives about 52.9 and
        // 50 gives about 745.7. The floor of 10 applies only below hardness -1.5, which prepare
        // never passes.
        return Math.max(10f, 40f + (destroyTime - 0.6f) * 14.285714f);
    }

    /** Flight time in ticks for {@code origin}->{@code target}: 1.5 blocks per tick horizontally, at least 12. */
    public static int flightTicks(Vec3 origin, Vec3 target) {
        // For example, 30 blocks horizontally gives 20 ticks. Anything up to 18 blocks takes the
        // minimum of 12 ticks.
        return Math.max(12, (int) Math.ceil(target.subtract(origin).horizontalDistance() / 1.5));
    }

    /**
     * Launch velocity that reaches {@code target} after {@code n} flight ticks: straight at it, plus
     * an upward {@code g*(n-1)/2} that cancels the gravity applied over the flight.
     */
    public static Vec3 ballisticVelocity(Vec3 origin, Vec3 target) {
        int ticks = flightTicks(origin, target);
        // Gravity is applied after each move, so the drop after n ticks is g*n(n-1)/2, and
        // dividing by n gives the added term. For 20 ticks that is 0.06*19/2 = 0.57 blocks per
        // tick upward.
        return target.subtract(origin).scale(1.0 / ticks).add(0.0, GRAVITY * (ticks - 1) / 2.0, 0.0);
    }

    public BlockState blockState() {
        return this.entityData.get(BLOCK);
    }

    /** Sets flight state. */
    public boolean launchFrom(Vec3 origin, Vec3 target) {
        // A shard that has already shattered is never relaunched.
        if (this.broken || !Double.isFinite(origin.distanceToSqr(target))
                || origin.distanceToSqr(target) > MAX_RANGE * MAX_RANGE) {
            return false; // NaN/infinite aims and ranges past the cap never fly.
        }
        this.origin = origin;
        this.setPos(origin.x, origin.y - RADIUS, origin.z); // Entity position sits one radius below the block's center.
        this.setDeltaMovement(ballisticVelocity(origin, target));
        this.tickCount = 0; // Flight ticks run from here, not from the spawn tick.
        return true;
    }

    /** Forces an early shatter at {@code impact}. */
    public void breakAt(Vec3 impact) {
        if (this.broken) {
            return;
        }
        // Puts the block's center on the impact point before shatter reads it for particles and
        // drops.
        this.setPos(impact.x, impact.y - RADIUS, impact.z);
        shatter();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("ThrownState", NbtUtils.writeBlockState(this.blockState()));
        tag.putFloat("ThrownDamage", this.damage);
        // The origin is saved so that the horizontal range cap still measures from the launch
        // point after a reload.
        tag.putDouble("ThrownOriginX", this.origin.x);
        tag.putDouble("ThrownOriginY", this.origin.y);
        tag.putDouble("ThrownOriginZ", this.origin.z);
        tag.putInt("ThrownAge", this.tickCount);
        tag.putBoolean("ThrownBroken", this.broken);
        ListTag drops = new ListTag();
        for (ItemStack drop : this.oreDrops) {
            // Empty stacks are skipped here and again on load, so the list only ever holds
            // non-empty stacks.
            if (!drop.isEmpty()) {
                drops.add(drop.save(this.registryAccess()));
            }
        }
        tag.put("ThrownOreDrops", drops);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.entityData.set(BLOCK, NbtUtils
                .readBlockState(this.level().holderLookup(Registries.BLOCK),
                        tag.getCompound("ThrownState")));
        this.damage = tag.getFloat("ThrownDamage");
        this.origin = new Vec3(tag.getDouble("ThrownOriginX"), tag.getDouble("ThrownOriginY"),
                tag.getDouble("ThrownOriginZ"));
        this.tickCount = tag.getInt("ThrownAge"); // A reloaded shard keeps its arc, not a fresh one.
        this.broken = tag.getBoolean("ThrownBroken");
        ListTag drops = tag.getList("ThrownOreDrops", Tag.TAG_COMPOUND);
        var parsed = new ArrayList<ItemStack>();
        for (int i = 0; i < drops.size(); i++) {
            ItemStack drop = ItemStack.parseOptional(this.registryAccess(), drops.getCompound(i));
            if (!drop.isEmpty()) {
                parsed.add(drop);
            }
        }
        this.oreDrops = List.copyOf(parsed);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Stone until the real state is synced.
        builder.define(BLOCK, Blocks.STONE.defaultBlockState());
    }

    @Override
    public void tick() {
        super.tick();
        // A shard is only seen here if it was loaded with ThrownBroken set, because shatter
        // discards at once.
        if (this.broken) {
            this.discard();
            return;
        }
        Vec3 start = this.position().add(0.0, RADIUS, 0.0);
        Vec3 velocity = this.getDeltaMovement();
        Vec3 end = start.add(velocity);
        // Only the server detects impacts and shatters the shard. The client just follows the same
        // arc.
        if (!this.level().isClientSide) {
            // Sweep the block's volume with a 3x3x3 grid of rays rather than a single center ray,
            // so the shard breaks on walls it would otherwise slip past at the edges.
            Vec3 best = end;
            double bestDist = Double.POSITIVE_INFINITY;
            for (double sx : new double[] {-RADIUS, 0.0, RADIUS}) {
                for (double sy : new double[] {-RADIUS, 0.0, RADIUS}) {
                    for (double sz : new double[] {-RADIUS, 0.0, RADIUS}) {
                        Vec3 off = new Vec3(sx, sy, sz);
                        BlockHitResult hit = this.level().clip(new ClipContext(
                                start.add(off), end.add(off), ClipContext.Block.COLLIDER,
                                ClipContext.Fluid.NONE, this));
                        if (hit.getType() != HitResult.Type.MISS) {
                            // Subtracting the offset turns an edge ray's hit into where the
                            // block's center is at contact. The nearest of all 27 hits wins, by
                            // squared distance.
                            Vec3 candidate = hit.getLocation().subtract(off);
                            double d = candidate.distanceToSqr(start);
                            if (d < bestDist) {
                                bestDist = d;
                                best = candidate;
                            }
                        }
                    }
                }
            }
            EntityHitResult entityHit = null;
            AABB sweep = new AABB(start, end).inflate(RADIUS);
            for (Entity candidate : this.level().getEntities(this, sweep, this::canHitEntity)) {
                // Inflating the target by RADIUS lets the center point stand in for the shard's
                // whole box.
                AABB box = candidate.getBoundingBox().inflate(RADIUS);
                // Starting inside a hitbox counts as a hit at distance zero; otherwise the first
                // forward-swept crossing wins.
                Vec3 at = box.contains(start) ? start : box.clip(start, end).orElse(null);
                // bestDist already holds the nearest block hit, so an entity wins only if it is
                // reached before any wall.
                if (at != null && at.distanceToSqr(start) < bestDist) {
                    bestDist = at.distanceToSqr(start);
                    best = at;
                    entityHit = new EntityHitResult(candidate, at);
                }
            }
            // bestDist is finite only when some ray or entity was hit this tick.
            if (Double.isFinite(bestDist)) {
                this.setPos(best.x, best.y - RADIUS, best.z);
                if (entityHit != null) {
                    boolean struck = entityHit.getEntity().hurt(
                            this.damageSources().thrown(this, this.getOwner()), this.damage);
                    // Only a hit that actually dealt damage to a living target counts as contact.
                    if (struck && entityHit.getEntity() instanceof LivingEntity living
                            && this.getOwner() instanceof MilimEntity milim) {
                        milim.recordSatanaelContact(living);
                    }
                }
                shatter();
                return;
            }
            // A shot that hits nothing shatters after 100 ticks, past the range cap, or below the world.
            if (this.tickCount >= 100
                    || end.subtract(this.origin).horizontalDistance() > MAX_RANGE + 0.4
                    || end.y < this.level().getMinBuildHeight()) {
                shatter();
                return;
            }
        }
        // The shard moves first and gravity is applied after, which matches the arc computed by
        // ballisticVelocity.
        this.setPos(end.x, end.y - RADIUS, end.z);
        this.setDeltaMovement(velocity.add(0.0, -GRAVITY, 0.0));
    }

    /** Skips the owner, dead, unpickable, spectating or invulnerable entities, and the owner's allies. */
    protected boolean canHitEntity(Entity entity) {
        Entity owner = this.getOwner();
        return entity != owner
                && entity.isAlive()
                && entity.isPickable()
                && !entity.isSpectator()
                && !(entity instanceof Player player && player.getAbilities().invulnerable)
                && !(owner != null && owner.isAlliedTo(entity));
    }

    private void shatter() {
        // Runs only on the server and only once. Later calls from breakAt or tick return here.
        if (this.broken || !(this.level() instanceof ServerLevel level)) {
            return;
        }
        this.broken = true;
        Vec3 at = this.position().add(0.0, RADIUS, 0.0);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, this.blockState()),
                at.x, at.y, at.z, 28, 0.3, 0.3, 0.3, 0.15);
        var sound = this.blockState().getSoundType();
        // A null player sends the sound to everyone nearby, the thrower included.
        level.playSound(null, this.getX(), this.getY(), this.getZ(), sound.getBreakSound(),
                SoundSource.HOSTILE, 1.0f, 0.9f);
        for (ItemStack drop : this.oreDrops) {
            if (!drop.isEmpty()) {
                // Each spawned item gets its own copy.
                level.addFreshEntity(new ItemEntity(level, at.x, at.y, at.z, drop.copy()));
            }
        }
        // The list is emptied before discard, so a save taken afterwards holds no drops.
        this.oreDrops = List.of();
        this.discard();
    }
}
