/*
 * Runs a charged beam that grows from an origin along a unit direction, hurts living entities
 * inside it and breaks blocks, with its launch state kept in a synced compound tag so both sides
 * rebuild the same geometry. On the server, each tick checks the owner and the timeline, keeps or
 * reacquires a target while charging, and re-aims until the charge ends. It then finds where a
 * block it may not break stops the beam, damages targets on a per-target cooldown, and clears
 * terrain under a per-tick budget. The obstruction distance goes out through a second synced tag
 * and caps the beam length. Writing a recovery tick into the path tag stops further growth and
 * damage and schedules removal.
 */
package dev.fenlelio.entity;

import dev.fenlelio.registry.FoxEntities;

import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.damage.TensuraDamageSource;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.event.EventHooks;

public final class DragonNovaEntity extends Entity {
    public static final int CHARGE_TICKS = DragonNovaTimeline.CHARGE_TICKS;
    public static final int EMISSION_TICKS = DragonNovaTimeline.EMISSION_TICKS;
    public static final int END_TICKS = DragonNovaTimeline.END_TICKS;
    public static final double SPEED = DragonNovaTimeline.SPEED;
    public static final double RANGE = DragonNovaTimeline.RANGE;
    public static final double RADIUS = DragonNovaTimeline.RADIUS;

    /**
     * All launch state lives in this tag and the fields below are rebuilt from it; writers replace
     * it with a modified copy, because SynchedEntityData only marks a value dirty when the new
     * value differs from the one held.
     */
    private static final EntityDataAccessor<CompoundTag> PATH = SynchedEntityData.defineId(DragonNovaEntity.class, EntityDataSerializers.COMPOUND_TAG);
    /**
     * An empty tag means no obstruction; otherwise it holds the stop distance plus the contact
     * position and surface normal.
     */
    private static final EntityDataAccessor<CompoundTag> IMPACT = SynchedEntityData.defineId(DragonNovaEntity.class, EntityDataSerializers.COMPOUND_TAG);
    /**
     * Caches canDestroy results by position; updateObstruction clears it first each tick, so
     * destroyTerrain later in the same tick reuses those answers.
     */
    private final Map<BlockPos, Boolean> destructionPermissions = new HashMap<>();
    /**
     * Resolved on every damage pass through registryOrThrow and getHolderOrThrow, so a missing
     * data entry throws instead of falling back.
     */
    private static final ResourceKey<DamageType> DAMAGE = ResourceKey.create(
            Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("fenlelio", "dragon_nova"));

    /**
     * Minimum ticks between hits on one target; the same value spaces target searches and sets the
     * sweep to cover the scan grid in five ticks.
     */
    private static final int HIT_INTERVAL = 5;
    private static final float HIT_DAMAGE = 125.0f;
    /**
     * Shared by the directed and sweep passes of destroyTerrain and reset at its start, so one
     * tick checks at most 8192 cells and breaks at most 1024 blocks.
     */
    private static final int MAX_BLOCK_CHECKS = 8192;
    private static final int MAX_BLOCK_BREAKS = 1024;

    /**
     * Maps a target UUID to the first age at which it may be hit again.
     */
    private final Map<UUID, Integer> nextHit = new HashMap<>();
    private Vec3 origin = Vec3.ZERO;
    private Vec3 direction = new Vec3(0.0, 0.0, 1.0);
    private UUID ownerUuid;
    private int ownerId = -1;
    private long born;
    private boolean automatic;
    /**
     * -1 means recovery has not begun; otherwise it is the age at which growth froze.
     */
    private int recoveryStart = -1;
    /**
     * Counts consecutive ticks in which an automatic beam had no target, checked against the grace
     * limit.
     */
    private int emptyTicks;

    /**
     * The scan grid slices space along the dominant axis of the direction; each slice is a square
     * of scanSide by scanSide cells centred on the beam line, and scanTotal counts the cells over
     * the full range.
     */
    private int scanAxis;
    private int scanCrossA;
    private int scanCrossB;
    private int scanRadius;
    private int scanSide;
    private int scanMin;
    private int scanTotal;
    private int sweepCursor;
    private int blockChecks;
    private int blockBreaks;
    /**
     * Shared cursor written by positionForSlice and read by the caller; anything kept past the
     * current cell must use an immutable copy.
     */
    private final BlockPos.MutableBlockPos blockCursor = new BlockPos.MutableBlockPos();

    public DragonNovaEntity(EntityType<? extends DragonNovaEntity> type, Level level) {
        super(type, level);
        // No physics and no gravity keep the entity exactly where setPos places it.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public static DragonNovaEntity start(ServerLevel level, MilimEntity owner, Vec3 aim) {
        return start(level, owner, aim, false);
    }

    public static DragonNovaEntity start(ServerLevel level, MilimEntity owner, Vec3 aim, boolean automatic) {
        // The owner must be alive, in this level and already in its DRAGON_NOVA action; the aim
        // must be finite and longer than 0.01, since its squared length is compared with 1.0e-4.
        if (!owner.isAlive() || owner.level() != level || owner.action() != MilimEntity.DRAGON_NOVA) return null;
        if (!Double.isFinite(aim.lengthSqr()) || aim.lengthSqr() < 1.0e-4) return null;
        owner.initializeDragonNovaAim(aim);
        return createWave(level, owner, owner.novaOrigin(), aim, false, automatic);
    }

    /**
     * Debug waves may have no owner and skip the action check; their debug flag also makes tick
     * skip owner validation.
     */
    public static DragonNovaEntity startDebug(ServerLevel level, Entity owner, Vec3 origin, Vec3 aim) {
        if (owner != null && owner.level() != level) return null;
        return createWave(level, owner, origin, aim, true, false);
    }

    private static DragonNovaEntity createWave(ServerLevel level, Entity owner, Vec3 origin, Vec3 aim,
                                               boolean debug, boolean automatic) {
        // Checked again here because the debug entry reaches this point without the checks in
        // start.
        if (!Double.isFinite(origin.lengthSqr()) || !Double.isFinite(aim.lengthSqr())
                || aim.lengthSqr() < 1.0e-4) return null;
        DragonNovaEntity nova = FoxEntities.DRAGON_NOVA.get().create(level);
        if (nova == null) return null;
        CompoundTag path = new CompoundTag();
        putVec(path, "origin", origin);
        putVec(path, "direction", aim.normalize());
        if (owner != null) path.putUUID("owner", owner.getUUID());
        path.putInt("ownerId", owner == null ? -1 : owner.getId());
        // The birth game time is the zero point for every age, so the spawn tick has age 0.
        path.putLong("born", level.getGameTime());
        path.putBoolean("debug", debug);
        path.putBoolean("automatic", automatic);
        // Setting the tag calls onSyncedDataUpdated on this side too, which fills origin,
        // direction and the scan grid before the next line reads origin.
        nova.entityData.set(PATH, path);
        nova.setPos(nova.origin);
        return level.addFreshEntity(nova) ? nova : null;
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(PATH, new CompoundTag()); builder.define(IMPACT, new CompoundTag());
    }

    /**
     * Runs whenever PATH changes on either side; a missing vector reads as zero, which normalize
     * keeps at zero, and prepareTerrainScan then turns terrain clearing off.
     */
    @Override public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        if (!PATH.equals(key)) return;
        CompoundTag path = entityData.get(PATH);
        origin = getVec(path, "origin");
        direction = getVec(path, "direction").normalize();
        ownerUuid = path.hasUUID("owner") ? path.getUUID("owner") : null;
        ownerId = path.getInt("ownerId");
        born = path.getLong("born");
        automatic = path.getBoolean("automatic");
        // An absent key maps to -1, so a path without recovery keeps the beam growing.
        recoveryStart = path.contains("recoveryStart") ? path.getInt("recoveryStart") : -1;
        prepareTerrainScan();
    }

    /**
     * Whole ticks since birth plus the render fraction; tick passes 0 and truncates.
     */
    public float age(float partial) { return level().getGameTime() - born + partial; }
    public Vec3 origin() { return origin; }
    public Vec3 direction() { return direction; }
    /**
     * While charging, rendering follows the owner's interpolated nova origin; if the owner is not
     * found on this side or has left the action, it falls back to the stored origin.
     */
    public Vec3 visualOrigin(float partial) {
        boolean dynamicAim = !isStandaloneDebug() && isCharging(age(partial));
        return dynamicAim && level().getEntity(ownerId) instanceof MilimEntity owner
                && owner.action() == MilimEntity.DRAGON_NOVA
                ? owner.novaOrigin(partial)
                : origin;
    }
    public Vec3 visualDirection(float partial) {
        boolean dynamicAim = !isStandaloneDebug() && isCharging(age(partial));
        return dynamicAim && level().getEntity(ownerId) instanceof MilimEntity owner
                && owner.action() == MilimEntity.DRAGON_NOVA
                ? owner.novaAimDirection(partial)
                : direction;
    }
    public int ownerId() { return ownerId; }
    public boolean isStandaloneDebug() { return entityData.get(PATH).getBoolean("debug"); }
    public boolean isAutomatic() { return automatic; }
    public int recoveryStart() { return recoveryStart; }
    public float fade(float age) { return DragonNovaTimeline.fade(age, recoveryStart); }
    /**
     * Freezes growth at the recovery tick: with recovery at 30, age 40 gives 30.
     */
    public float growthAge(float age) {
        return recoveryStart < 0 ? age : Math.min(age, recoveryStart);
    }
    /**
     * Stays true for the whole life of a beam whose recovery began at or before the end of the
     * charge, so the visuals keep following the owner.
     */
    public boolean isCharging(float age) {
        return age < CHARGE_TICKS || recoveryStart >= 0 && recoveryStart <= CHARGE_TICKS;
    }
    public boolean isVisible(float age) { return age >= 0f && fade(age) > 0f; }
    public double beamStart(float age) { return DragonNovaTimeline.beamStart(age); }
    /**
     * The timeline length at the growth age, capped by the obstruction distance when one is
     * recorded and by RANGE otherwise.
     */
    public double beamEnd(float age) {
        CompoundTag impact = entityData.get(IMPACT);
        return Math.min(DragonNovaTimeline.beamEnd(growthAge(age)),
                impact.contains("distance") ? impact.getDouble("distance") : RANGE);
    }
    /**
     * True once the growing beam has reached the recorded obstruction.
     */
    public boolean hasImpact(float age) {
        CompoundTag impact = entityData.get(IMPACT);
        return hasBeam(age) && impact.contains("distance")
                && DragonNovaTimeline.beamEnd(growthAge(age)) >= impact.getDouble("distance");
    }
    public Vec3 impactNormal() { return getVec(entityData.get(IMPACT), "normal"); }
    public Vec3 impactPosition() { return getVec(entityData.get(IMPACT), "position"); }

    /**
     * Zero outside the open interval (0, end). Each end gets a rounded cap no longer than half the
     * beam, so the two caps never overlap. With t the distance to the nearer end divided by the
     * cap length, sqrt(t(2-t)) traces a quarter circle: t = 0.5 gives about 0.87 of RADIUS. Beams
     * shorter than 6 are scaled down, so an end of 3 halves the radius, and the result is then
     * multiplied by the fade.
     */
    public double radiusAt(double distance, float age) {
        double end = beamEnd(age);
        if (distance <= 0.0 || distance >= end) return 0.0;
        double cap = Math.min(DragonNovaTimeline.CAP_LENGTH, end * 0.5);
        double t = Math.min(1.0, Math.min(distance, end - distance) / cap);
        return RADIUS * Math.sqrt(t * (2.0 - t)) * Math.min(1.0, end / 6.0) * fade(age);
    }

    public boolean hasBeam(float age) { return DragonNovaTimeline.hasBeam(growthAge(age)) && fade(age) > 0f; }

    @Override public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel server)) return;
        // Damage cooldowns, recovery and the charge checks below all use these whole-tick ages.
        int age = (int) age(0f);
        Entity entity = ownerUuid == null ? null : server.getEntity(ownerUuid);
        // Removes the beam outside ages 0 to END_TICKS, and for non-debug beams when the owner,
        // looked up by UUID, is gone, dead, in another level or no longer in the DRAGON_NOVA
        // action.
        if (age < 0 || age >= END_TICKS || !isStandaloneDebug()
                && !(entity instanceof MilimEntity owner && owner.isAlive()
                && owner.level() == server && owner.action() == MilimEntity.DRAGON_NOVA)) {
            discard(); return;
        }
        // During recovery nothing is damaged or broken; the beam only waits for the end tick that
        // the timeline derives from the recovery start, then notifies the owner and removes
        // itself.
        if (recoveryStart >= 0) {
            if (age >= DragonNovaTimeline.endTicks(recoveryStart)) {
                if (entity instanceof MilimEntity owner) owner.finishAutomaticNova();
                discard();
            }
            return;
        }
        if (automatic && entity instanceof MilimEntity owner && !owner.canActInCombat()) {
            beginRecovery(owner, age);
            return;
        }
        // While charging, an automatic beam keeps its target if it is within RANGE, or else tries
        // to reacquire one. Reacquiring only runs every fifth tick and returns false in between,
        // so those ticks count towards the grace limit.
        if (automatic && age <= CHARGE_TICKS && entity instanceof MilimEntity owner) {
            if (hasChargeTarget(owner) || reacquireChargeTarget(server, owner, age)) {
                emptyTicks = 0;
            } else if (++emptyTicks >= DragonNovaTimeline.EMPTY_BEAM_GRACE_TICKS) {
                beginRecovery(owner, age);
                return;
            }
        }
        // The owner re-aims through the charge; PATH is only rewritten when origin or direction
        // moved by more than 1e-5 blocks, so a still aim sends no updates.
        if (!isStandaloneDebug() && age <= CHARGE_TICKS && entity instanceof MilimEntity owner) {
            Vec3 nextDirection = owner.refreshDragonNovaAim();
            Vec3 nextOrigin = owner.novaOrigin();
            if (nextOrigin.distanceToSqr(origin) > 1.0e-10
                    || nextDirection.distanceToSqr(direction) > 1.0e-10) {
                CompoundTag path = entityData.get(PATH).copy();
                putVec(path, "origin", nextOrigin);
                putVec(path, "direction", nextDirection);
                entityData.set(PATH, path);
                setPos(nextOrigin);
            }
        }
        // At age CHARGE_TICKS both blocks run, so the last refreshed aim is the one that gets
        // locked.
        if (!isStandaloneDebug() && age >= CHARGE_TICKS && entity instanceof MilimEntity owner) {
            owner.lockDragonNovaAim();
        }
        if (!hasBeam(age)) return;
        // Debug beams without an owner use the beam itself as the actor for block permissions,
        // while damage keeps the possibly null owner.
        Entity actor = entity == null ? this : entity;
        // Obstruction runs first so that damage and terrain clearing in this tick use the new
        // capped length.
        updateObstruction(server, actor, age);
        boolean hasTargetInBeam = damageTargets(server, entity, age);
        // During emission, an automatic beam with no attackable target in it for the grace number
        // of ticks goes into recovery.
        if (automatic && age < CHARGE_TICKS + EMISSION_TICKS
                && entity instanceof MilimEntity owner) {
            if (hasTargetInBeam) emptyTicks = 0;
            else if (++emptyTicks >= DragonNovaTimeline.EMPTY_BEAM_GRACE_TICKS) {
                beginRecovery(owner, age);
                return;
            }
        }
        destroyTerrain(server, actor, age);
    }

    /**
     * The aim is locked before the recovery tick is published, so no later refresh can move the
     * frozen beam; copying the tag lets clients see recoveryStart through onSyncedDataUpdated.
     */
    private void beginRecovery(MilimEntity owner, int age) {
        owner.lockDragonNovaAim();
        CompoundTag path = entityData.get(PATH).copy();
        path.putInt("recoveryStart", age);
        entityData.set(PATH, path);
        owner.beginAutomaticNovaRecovery(age);
    }

    private boolean hasChargeTarget(MilimEntity owner) {
        // Compared in squared form, so a target exactly RANGE away still counts.
        return owner.hasCombatTarget()
                && owner.distanceToSqr(owner.getTarget()) <= RANGE * RANGE;
    }

    private boolean reacquireChargeTarget(ServerLevel server, MilimEntity owner, int age) {
        // Searches only on multiples of HIT_INTERVAL to limit entity queries.
        if (age % HIT_INTERVAL != 0) return false;
        LivingEntity closest = null;
        // Starting at 64 squared rejects candidates in the corners of the inflated box that are
        // farther than 64 blocks.
        double closestDistance = 64.0 * 64.0;
        for (LivingEntity candidate : server.getEntitiesOfClass(LivingEntity.class,
                owner.getBoundingBox().inflate(64.0))) {
            // Only mobs hunting the owner or the owner's last attacker qualify
            if (!(candidate instanceof Mob mob && mob.getTarget() == owner)
                    && candidate != owner.getLastHurtByMob()) continue;
            // Candidates must also pass the victim rules, be attackable by the owner and be in the
            // owner's line of sight; the nearest one becomes the owner's target.
            if (!isValidVictim(candidate, owner) || !owner.canAttack(candidate)
                    || !owner.hasLineOfSight(candidate)) continue;
            double distance = owner.distanceToSqr(candidate);
            if (distance < closestDistance) {
                closest = candidate;
                closestDistance = distance;
            }
        }
        if (closest == null) return false;
        owner.setTarget(closest);
        return true;
    }

    /**
     * Finds the nearest distance along the beam at which a sphere of the faded full radius touches
     * a block the beam may not break, and publishes it through IMPACT.
     */
    private void updateObstruction(ServerLevel server, Entity owner, int age) {
        destructionPermissions.clear();
        // Looks one step past the current end so the front is stopped before it passes into a
        // solid block, without going past RANGE.
        double limit = Math.min(RANGE, DragonNovaTimeline.beamEnd(age) + SPEED);
        double radius = RADIUS * DragonNovaTimeline.fade(age);
        double nearest = limit; CompoundTag result = new CompoundTag();
        int planeSize = scanSide * scanSide;
        double mainOrigin = coordinate(origin, scanAxis);
        double mainDirection = coordinate(direction, scanAxis);
        // The slices cover the main-axis span from the origin to the limit point, padded by the
        // radius plus one block.
        int min = Mth.floor(Math.min(
                mainOrigin,
                mainOrigin + mainDirection * limit) - radius - 1.0);
        int max = Mth.floor(Math.max(
                mainOrigin,
                mainOrigin + mainDirection * limit) + radius + 1.0);
        for (int main = min; main <= max; main++) {
            for (int cross = 0; cross < planeSize; cross++) {
                positionForSlice(main, cross);
                // Cells below or above the build limits, in unloaded chunks or outside the world
                // border are skipped.
                if (blockCursor.getY() < server.getMinBuildHeight()
                        || blockCursor.getY() >= server.getMaxBuildHeight()
                        || !server.hasChunkAt(blockCursor)
                        || !server.getWorldBorder().isWithinBounds(blockCursor)) continue;
                // The block grown by the radius must contain the origin or be crossed by the
                // segment up to the current nearest hit; otherwise the sphere centre never comes
                // close enough, and blocks beyond a hit already found are dropped cheaply.
                AABB block = new AABB(blockCursor); AABB swept = block.inflate(radius);
                if (!swept.contains(origin) && swept.clip(origin, point(nearest)).isEmpty()) continue;
                BlockState state = server.getBlockState(blockCursor); if (state.isAir()) continue;
                // Ternary search for the beam distance closest to the block
                double low = 0.0;
                double high = nearest;
                // The distance from a line to a box is convex along the line, so 24 ternary steps
                // shrink the interval to about 6e-5 of its length around the closest approach.
                for (int i = 0; i < 24; i++) {
                    double a = (low * 2.0 + high) / 3.0;
                    double b = (low + high * 2.0) / 3.0;
                    if (distanceSquared(block, point(a)) < distanceSquared(block, point(b))) high = b;
                    else low = a;
                }
                double impact = (low + high) * 0.5;
                // Only blocks the beam cannot destroy stop it
                if (distanceSquared(block, point(impact)) > radius * radius
                        || canDestroy(server, owner, blockCursor, state)) continue;
                // Bisect for the first distance at which the beam touches the block
                low = 0.0; high = impact;
                // Before the closest approach the distance does not increase, so the touching
                // point is a single boundary; 24 halvings find it within about 6e-8 of impact, and
                // an origin already within the radius converges to 0.
                for (int i = 0; i < 24; i++) {
                    double center = (low + high) * 0.5;
                    if (distanceSquared(block, point(center)) > radius * radius) low = center;
                    else high = center;
                }
                // Only a nearer hit replaces the current one, and the shorter segment then prunes
                // later cells.
                if (high > nearest) continue; nearest = high;
                Vec3 center = point(nearest); Vec3 contact = closestPoint(block, center);
                Vec3 normal = center.subtract(contact).normalize();
                // The normal points from the contact towards the sphere centre; if the centre lies
                // on or inside the block it has no length, and the reversed beam direction is used
                // instead.
                if (normal.lengthSqr() < .5) normal = direction.scale(-1); result.putDouble("distance", nearest); putVec(result, "position", contact); putVec(result, "normal", normal);
            }
        }
        // Written every tick, so an empty result clears an obstruction that has been removed.
        entityData.set(IMPACT, result);
    }

    private boolean canDestroy(ServerLevel server, Entity owner, BlockPos position, BlockState state) {
        // Non-living owners, including the beam itself, act through the server's fake player.
        LivingEntity actor = owner instanceof LivingEntity living ? living : FakePlayerFactory.getMinecraft(server);
        return destructionPermissions.computeIfAbsent(position.immutable(), key -> {
            float hardness = state.getDestroySpeed(server, key);
            // Blocks with infinite or negative hardness are refused before the block's own check
            // and the NeoForge entity-destroy hook are asked.
            return Float.isFinite(hardness) && hardness >= 0f
                    && state.canEntityDestroy(server, key, actor)
                    && EventHooks.onEntityDestroyBlock(actor, key, state);
        });
    }

    /**
     * Clamping each axis gives the point of the box nearest to the given point, so distanceSquared
     * is zero inside the box.
     */
    private static Vec3 closestPoint(AABB box, Vec3 point) {
        return new Vec3(
                Mth.clamp(point.x, box.minX, box.maxX),
                Mth.clamp(point.y, box.minY, box.maxY),
                Mth.clamp(point.z, box.minZ, box.maxZ));
    }

    private static double distanceSquared(AABB box, Vec3 point) {
        return point.distanceToSqr(closestPoint(box, point));
    }

    private boolean damageTargets(ServerLevel server, Entity owner, int age) {
        // A coarse box around the current beam segment, grown by the full radius, gathers
        // candidates for the exact test in intersects.
        AABB bounds = new AABB(point(beamStart(age)), point(beamEnd(age))).inflate(RADIUS);
        // The beam is the direct entity and the owner, which may be null, is the cause; the magic
        // type is set through the library's damage-source interface.
        DamageSource source = new DamageSource(
                server.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(DAMAGE),
                this, owner);
        ((TensuraDamageSource) source).tensura$setMagicType(Magic.MagicType.MISC);
        boolean hasTargetInBeam = false;
        for (LivingEntity target : server.getEntitiesOfClass(LivingEntity.class, bounds)) {
            if (!isValidVictim(target, owner)
                    || !intersects(target.getBoundingBox(), age)) continue;
            // Any valid victim inside the beam counts as present, except that a MilimEntity owner
            // counts only targets it may attack; the cooldown does not affect this.
            if (!(owner instanceof MilimEntity milim) || milim.canAttack(target)) {
                hasTargetInBeam = true;
            }
            // A target hit at age 10 cannot be hit again before age 15.
            if (age < nextHit.getOrDefault(target.getUUID(), 0)) continue;
            nextHit.put(target.getUUID(), age + HIT_INTERVAL);
            // The contact is recorded only when hurt reports that damage was dealt.
            if (target.hurt(source, HIT_DAMAGE) && owner instanceof MilimEntity milim) {
                milim.recordSatanaelContact(target);
            }
        }
        // Every 20 ticks, entries whose next-hit age lies more than 20 ticks back are dropped; at
        // age 60 any value below 40 is removed.
        if (age % 20 == 0) {
            nextHit.entrySet().removeIf(entry -> entry.getValue() < age - 20);
        }
        return hasTargetInBeam;
    }

    /**
     * A victim must be alive, not the owner, not allied to a present owner, not a spectator, and
     * not a player with invulnerable abilities.
     */
    private static boolean isValidVictim(LivingEntity target, Entity owner) {
        return target.isAlive()
                && target != owner
                && (owner == null || !owner.isAlliedTo(target))
                && !target.isSpectator()
                && (!(target instanceof Player player) || !player.getAbilities().invulnerable);
    }

    private boolean intersects(AABB block, float age) {
        return intersects(block.minX, block.minY, block.minZ, block.maxX, block.maxY, block.maxZ, age);
    }

    /**
     * Projects the box centre onto the beam axis and adds half the box's extent along that axis,
     * giving the span of beam distances the box covers, clipped to the beam. That span is sampled
     * every quarter block with both ends included: an overlap of 1.3 gives 6 steps and 7 samples.
     * The box is hit if any sample lies within the local radius.
     */
    private boolean intersects(double minX, double minY, double minZ, double maxX, double maxY, double maxZ, float age) {
        double center = ((minX + maxX) * .5 - origin.x) * direction.x
                + ((minY + maxY) * .5 - origin.y) * direction.y
                + ((minZ + maxZ) * .5 - origin.z) * direction.z;
        double extent = ((maxX - minX) * Math.abs(direction.x)
                + (maxY - minY) * Math.abs(direction.y)
                + (maxZ - minZ) * Math.abs(direction.z)) * .5;
        double from = Math.max(beamStart(age), center - extent), to = Math.min(beamEnd(age), center + extent);
        if (to <= from) return false;
        int steps = Math.max(1, (int) Math.ceil((to - from) * 4.0));
        for (int i = 0; i <= steps; i++) {
            double distance = from + (to - from) * i / steps;
            double x = origin.x + direction.x * distance, y = origin.y + direction.y * distance, z = origin.z + direction.z * distance;
            double dx = x - Mth.clamp(x, minX, maxX), dy = y - Mth.clamp(y, minY, maxY), dz = z - Mth.clamp(z, minZ, maxZ);
            double r = radiusAt(distance, age);
            if (r > 0.0 && dx * dx + dy * dy + dz * dz <= r * r) return true;
        }
        return false;
    }

    /**
     * Two passes share the budget: a directed pass over the slices near the advancing front, then
     * a slice of the full-grid sweep.
     */
    private void destroyTerrain(ServerLevel server, Entity owner, int age) {
        if (scanTotal == 0) return;
        blockBreaks = blockChecks = 0;
        // The directed pass starts 3 blocks plus one step of SPEED behind the previous end, so the
        // region the front crossed since last tick is covered.
        double from = Math.max(beamStart(age), beamEnd(age - 1) - 3.0 - SPEED);
        double mainOrigin = coordinate(origin, scanAxis);
        double mainDirection = coordinate(direction, scanAxis);
        double first = mainOrigin + mainDirection * from;
        double last = mainOrigin + mainDirection * beamEnd(age);
        int min = Mth.floor(Math.min(first, last) - RADIUS - 1.0);
        int max = Mth.floor(Math.max(first, last) + RADIUS + 1.0);
        int planeSize = scanSide * scanSide;
        for (int main = min; main <= max && hasBlockBudget(); main++) {
            for (int cross = 0; cross < planeSize && hasBlockBudget(); cross++) {
                positionForSlice(main, cross);
                destroyCell(server, owner, age);
            }
        }
        // Sweep a fifth of the whole beam volume each tick to catch missed blocks
        int sweepChecks = (scanTotal + HIT_INTERVAL - 1) / HIT_INTERVAL;
        // Checking ceil(scanTotal / 5) cells per tick lets the persistent cursor cover the whole
        // grid in five ticks when the budget allows; with 12,000 cells that is 2,400 per tick.
        for (int i = 0; i < sweepChecks && hasBlockBudget(); i++) {
            // The cursor decodes into a slice offset from scanMin and a cell within that slice,
            // and wraps at scanTotal.
            positionForSlice(scanMin + sweepCursor / planeSize, sweepCursor % planeSize);
            sweepCursor = (sweepCursor + 1) % scanTotal;
            destroyCell(server, owner, age);
        }
    }

    private void prepareTerrainScan() {
        // A zero direction sets scanTotal to 0, which makes destroyTerrain return at once.
        if (direction.lengthSqr() < .5) {
            scanTotal = 0;
            return;
        }
        // Picks the dominant axis, preferring x and then y on ties, so for a unit direction that
        // component is at least about 0.577 and never zero.
        scanAxis = Math.abs(direction.x) >= Math.abs(direction.y)
                && Math.abs(direction.x) >= Math.abs(direction.z) ? 0
                : Math.abs(direction.y) >= Math.abs(direction.z) ? 1 : 2;
        scanCrossA = (scanAxis + 1) % 3;
        scanCrossB = (scanAxis + 2) % 3;
        double mainOrigin = coordinate(origin, scanAxis);
        double mainDirection = coordinate(direction, scanAxis);
        // The half width grows as the beam tilts away from the axis so the square still holds the
        // 2.667 perpendicular reach that destroyCell allows: an axis-aligned beam gives 3 and a
        // fully diagonal one gives 5.
        scanRadius = (int) Math.ceil(2.667
                / Math.abs(mainDirection));
        scanSide = scanRadius * 2 + 1;
        // The grid covers the whole RANGE, padded by RADIUS plus one block at both ends of the
        // main axis.
        double end = mainOrigin + mainDirection * RANGE;
        scanMin = Mth.floor(Math.min(mainOrigin, end) - RADIUS - 1.0);
        int scanMax = Mth.floor(Math.max(mainOrigin, end) + RADIUS + 1.0);
        scanTotal = (scanMax - scanMin + 1) * scanSide * scanSide;
        sweepCursor = 0;
    }

    /**
     * For slice main, the beam distance at which the main axis reaches the slice centre is found,
     * the beam's cross coordinates there are floored, and the cell is offset by its row and
     * column. With scanRadius 3, cell 0 is offset by (-3, -3) and cell 24 by (0, 0). The last
     * lines put main, a and b back onto x, y and z for each axis.
     */
    private void positionForSlice(int main, int cross) {
        double distance = (main + 0.5 - coordinate(origin, scanAxis))
                / coordinate(direction, scanAxis);
        int a = Mth.floor(coordinate(origin, scanCrossA)
                + coordinate(direction, scanCrossA) * distance)
                - scanRadius + cross / scanSide;
        int b = Mth.floor(coordinate(origin, scanCrossB)
                + coordinate(direction, scanCrossB) * distance)
                - scanRadius + cross % scanSide;
        if (scanAxis == 0) blockCursor.set(main, a, b);
        else if (scanAxis == 1) blockCursor.set(b, main, a);
        else blockCursor.set(a, b, main);
    }

    private boolean hasBlockBudget() {
        return blockChecks < MAX_BLOCK_CHECKS && blockBreaks < MAX_BLOCK_BREAKS;
    }

    /**
     * Each call counts against the check budget, including cells rejected as being out of the
     * world.
     */
    private void destroyCell(ServerLevel server, Entity owner, int age) {
        blockChecks++;
        int x = blockCursor.getX(), y = blockCursor.getY(), z = blockCursor.getZ();
        if (y < server.getMinBuildHeight() || y >= server.getMaxBuildHeight()
                || !server.hasChunkAt(blockCursor)
                || !server.getWorldBorder().isWithinBounds(blockCursor)) return;
        double dx = x + .5 - origin.x, dy = y + .5 - origin.y, dz = z + .5 - origin.z;
        double distance = dx * direction.x + dy * direction.y + dz * direction.z;
        // Cells whose centre projects more than one block outside the current beam span are
        // skipped.
        if (distance < beamStart(age) - 1.0 || distance > beamEnd(age) + 1.0) return;
        // Since the direction has unit length, this is the squared distance from the cell centre
        // to the beam axis.
        double perpendicular = dx * dx + dy * dy + dz * dz - distance * distance;
        if (perpendicular > 2.667 * 2.667) return;
        BlockState state = server.getBlockState(blockCursor); if (state.isAir()) return;
        if (!intersects(x, y, z, x + 1, y + 1, z + 1, age)) return;
        // Only a block whose setBlock to air succeeds counts against the break budget.
        if (canDestroy(server, owner, blockCursor, state)
                && server.setBlock(blockCursor, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL)) blockBreaks++;
    }

    private static double coordinate(Vec3 vector, int axis) {
        return axis == 0 ? vector.x : axis == 1 ? vector.y : vector.z;
    }

    /**
     * Assumes a unit direction, so distance is measured in blocks.
     */
    private Vec3 point(double distance) { return origin.add(direction.scale(distance)); }
    /**
     * A vector is stored as three doubles under the key with X, Y and Z suffixes; a missing key
     * reads back as 0.
     */
    private static void putVec(CompoundTag tag, String key, Vec3 value) {
        tag.putDouble(key + "X", value.x); tag.putDouble(key + "Y", value.y); tag.putDouble(key + "Z", value.z);
    }
    private static Vec3 getVec(CompoundTag tag, String key) {
        return new Vec3(tag.getDouble(key + "X"), tag.getDouble(key + "Y"), tag.getDouble(key + "Z"));
    }
    /**
     * Nothing extra is saved, so a reloaded beam has empty tags and a birth time of 0; its age is
     * then the world's game time, and tick removes it once that reaches END_TICKS.
     */
    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}
}
