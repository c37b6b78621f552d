/*
 * A projectile whose flight is computed from a curve rather than simulated. launch stores a
 * quadratic Bézier path (start, a bent control point, end), the birth game time and a travel
 * duration in one synced tag. Both sides rebuild their curve fields from that tag in
 * onSyncedDataUpdated, and point samples the curve with an endpoint that follows a live target
 * until impact. On the server, tick resolves the hit once when age reaches duration, freezes the
 * endpoint by rewriting the tag and setting IMPACT, and discards the entity 10 ticks later.
 */
package dev.fenlelio.entity;

import dev.fenlelio.FenleLioConfig;
import dev.fenlelio.registry.FoxEntities;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Server-authoritative dragon-star projectile flying along a quadratic curve. */
public final class DragonStarEntity extends Entity {
    /**
     * PATH carries the whole curve and timing; TARGET holds an entity id, with -1 meaning none;
     * IMPACT marks that the endpoint is frozen.
     */
    private static final EntityDataAccessor<CompoundTag> PATH =
            SynchedEntityData.defineId(DragonStarEntity.class, EntityDataSerializers.COMPOUND_TAG);
    private static final EntityDataAccessor<Integer> TARGET =
            SynchedEntityData.defineId(DragonStarEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> IMPACT =
            SynchedEntityData.defineId(DragonStarEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Local copies filled from PATH on both sides; until PATH is set they stay at zero with a
     * 20-tick duration.
     */
    private Vec3 origin = Vec3.ZERO, control = Vec3.ZERO, destination = Vec3.ZERO;
    private long born;
    private int duration = 20;
    /**
     * These are set only in launch on the server instance and are neither synced nor saved.
     */
    private LivingEntity owner;
    private boolean decorative, hit;
    private float damage;

    public DragonStarEntity(EntityType<? extends DragonStarEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public static void launch(ServerLevel level, LivingEntity owner, LivingEntity target,
                              Vec3 from, Vec3 to, int seed, boolean decorative) {
        // If create returns null, nothing is spawned.
        DragonStarEntity star = FoxEntities.DRAGON_STAR.get().create(level);
        if (star == null) return;
        star.owner = owner;
        star.decorative = decorative;
        star.damage = FenleLioConfig.STAR_DAMAGE.get().floatValue();
        if (owner instanceof MilimEntity milim) {
            star.damage = MilimSatanaelBonuses.dragonStarDamage(milim, star.damage);
        }
        star.setPos(from);
        Vec3 direction = to.subtract(from);
        Vec3 side = new Vec3(-direction.z, 0, direction.x).normalize();
        // The spread swings with the seed through a sine and is scaled by 38% of the flight
        // length, capped at 10 blocks.
        double spread = Math.sin(seed * 2.39996323) * Math.min(10, direction.length() * 0.38);
        // The control point sits 45% of the way along, offset sideways by the spread and raised
        // 2.8 + (seed % 5) blocks; e.g. seed 7 lifts it 4.8.
        Vec3 bend = from.lerp(to, 0.45).add(side.scale(spread))
                .add(0, 2.8 + seed % 5 * 1.0, 0);
        CompoundTag path = new CompoundTag();
        putVec(path, "from", from);
        putVec(path, "control", bend);
        putVec(path, "to", to);
        path.putLong("born", level.getGameTime());
        // Roughly one tick per 1.7 blocks plus 9, clamped to 12..38; e.g. a 20-block flight gives
        // 11 + 9 = 20 ticks.
        path.putInt("duration", Mth.clamp((int) (direction.length() / 1.7) + 9, 12, 38));
        star.entityData.set(PATH, path);
        star.entityData.set(TARGET, target == null ? -1 : target.getId());
        level.addFreshEntity(star);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(PATH, new CompoundTag());
        builder.define(TARGET, -1);
        builder.define(IMPACT, false);
    }

    /**
     * Runs on each side whenever PATH changes, including the impact rewrite in tick; duration is
     * floored at 1.
     */
    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        if (PATH.equals(key)) {
            CompoundTag path = entityData.get(PATH);
            origin = getVec(path, "from");
            control = getVec(path, "control");
            destination = getVec(path, "to");
            born = path.getLong("born");
            duration = Math.max(1, path.getInt("duration"));
        }
    }

    /**
     * Age comes from world game time rather than tickCount, and the partial tick lets rendering
     * interpolate between ticks.
     */
    public float age(float partial) { return level().getGameTime() - born + partial; }
    public int travelDuration() { return duration; }
    public Vec3 origin() { return origin; }

    /**
     * Before impact this tracks the target's mid-height at the partial tick; after impact, or once
     * the target is gone or dead, it falls back to the stored destination.
     */
    public Vec3 endpoint(float partial) {
        if (!entityData.get(IMPACT)) {
            Entity target = level().getEntity(entityData.get(TARGET));
            if (target instanceof LivingEntity living && living.isAlive())
                return living.getPosition(partial).add(0, living.getBbHeight() * 0.5, 0);
        }
        return destination;
    }

    /**
     * Quadratic Bézier (1−t)²·P0 + 2(1−t)t·P1 + t²·P2; e.g. t 0.5 weights origin 0.25, control 0.5
     * and end 0.25.
     */
    public Vec3 point(float progress, float partial) {
        double t = Mth.clamp(progress, 0, 1);
        double inv = 1 - t;
        return origin.scale(inv * inv).add(control.scale(2 * inv * t))
                .add(endpoint(partial).scale(t * t));
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) return;
        int age = (int) age(0);
        // The hit flag makes the impact resolve once even though age stays past duration for
        // several more ticks.
        if (!hit && age >= duration) {
            hit = true;
            Entity target = level().getEntity(entityData.get(TARGET));
            Vec3 impact = endpoint(1);
            // A copy is edited because set only marks the value for sync when it differs from the
            // stored one, so changing the stored tag in place would send nothing.
            CompoundTag path = entityData.get(PATH).copy();
            putVec(path, "to", impact);
            entityData.set(PATH, path);
            // Setting IMPACT stops endpoint from following the target, so both sides end the curve
            // at the frozen impact point.
            entityData.set(IMPACT, true);
            // Damage, particles and sound all need a non-decorative star and a living target that
            // is not allied with the owner, not a spectator, and not a player with invulnerable
            // abilities.
            if (!decorative && target instanceof LivingEntity living && living.isAlive()
                    && (owner == null || !owner.isAlliedTo(living))
                    && !living.isSpectator() && !(living instanceof Player player
                    && player.getAbilities().invulnerable)) {
                boolean damaged = living.hurt(damageSources().indirectMagic(this, owner), damage);
                // Satanael contact is recorded only when hurt reports that damage was applied.
                if (damaged && owner instanceof MilimEntity milim) {
                    milim.recordSatanaelContact(living);
                }
                ServerLevel server = (ServerLevel) level();
                server.sendParticles(ParticleTypes.EXPLOSION_EMITTER,
                        impact.x, impact.y, impact.z, 1, 0, 0, 0, 0);
                server.playSound(null, impact.x, impact.y, impact.z,
                        SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1, 1);
            }
        }
        // The star lingers 10 ticks past impact; a negative age, meaning a birth time ahead of
        // world time, discards it at once.
        if (age >= duration + 10 || age < 0) discard();
    }

    private static void putVec(CompoundTag tag, String prefix, Vec3 vec) {
        tag.putDouble(prefix + "X", vec.x);
        tag.putDouble(prefix + "Y", vec.y);
        tag.putDouble(prefix + "Z", vec.z);
    }

    private static Vec3 getVec(CompoundTag tag, String prefix) {
        return new Vec3(tag.getDouble(prefix + "X"), tag.getDouble(prefix + "Y"),
                tag.getDouble(prefix + "Z"));
    }

    /**
     * No fields are written or read here, so owner, damage and path are not kept across a save.
     */
    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}
}
