/*
 * Keeps a beam aim that moves at most one step per game tick toward a target offset, storing the
 * previous and current yaw, pitch and turn so render code can interpolate between ticks. Each call
 * to advance computes the wanted angles, lets step limit the change by a per-tick cap and an
 * acceleration cap, and records the yaw step as a turn value. Once lock is called the aim is
 * frozen, and save and read carry every component through NBT under matching keys.
 */
package dev.fenlelio.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** Rate-limited beam aim that steps once per tick and interpolates between ticks. */
record MilimNovaAim(float previousYaw, float previousPitch, float yaw, float pitch, float previousTurn,
        float turn, long tick, boolean locked) {
    /**
     * Degrees per tick; turn is the yaw step divided by this, so it stays within -1 to 1.
     */
    static final float MAX_YAW_STEP = 9.0F;
    private static final float MAX_PITCH_STEP = 6.0F;

    static MilimNovaAim initial(float yaw, float pitch, long tick) {
        return new MilimNovaAim(yaw, pitch, yaw, pitch, 0, 0, tick, false);
    }

    MilimNovaAim advance(Vec3 offset, long now, float age) {
        // A locked aim never moves, and a second call within the same tick returns the same aim,
        // so the step happens once per tick.
        if (locked || now <= tick) return this;
        if (offset == null || offset.lengthSqr() < 1.0e-8) {
            // With no usable offset the aim holds still: previous equals current so interpolation
            // stops, and turn drops to 0 while previousTurn keeps the last value.
            return new MilimNovaAim(yaw, pitch, yaw, pitch, turn, 0, now, false);
        }
        float wantedYaw = yawOf(offset, yaw);
        float wantedPitch = pitchOf(offset);
        // The step limit fades to zero over the last ticks before age 80.
        float settle = Mth.clamp((DragonNovaTimeline.CHARGE_TICKS - age) / 4f, 0f, 1f);
        // Wrapping both differences takes the short way across the ±180 seam; the last tick's yaw
        // change acts as the current rate that acceleration limits.
        float yawStep = step(Mth.wrapDegrees(wantedYaw - yaw), Mth.wrapDegrees(yaw - previousYaw),
                MAX_YAW_STEP * settle, 1.8f);
        float pitchStep = step(wantedPitch - pitch, pitch - previousPitch, MAX_PITCH_STEP * settle, 1.2f);
        return new MilimNovaAim(yaw, pitch, Mth.wrapDegrees(yaw + yawStep),
                Mth.clamp(pitch + pitchStep, -90f, 90f), turn, yawStep / MAX_YAW_STEP, now, false);
    }

    /** Conservative convergent pursuit: fast when far, asymptotic near zero, bounded acceleration/rate. */
    private static float step(float remaining, float previous, float limit, float acceleration) {
        // Within 0.005 degrees the remainder is taken whole, still within the limit.
        if (Math.abs(remaining) < 0.005f) return Mth.clamp(remaining, -limit, limit);
        // Aims for 35% of what remains, e.g. 20 degrees left gives 7, under the 9-degree cap.
        float desired = Mth.clamp(remaining * 0.35f, -limit, limit);
        // The rate changes by at most the acceleration per tick: a yaw rate of 3 heading for 7
        // becomes 4.8.
        float next = Mth.clamp(Mth.approach(previous, desired, acceleration), -limit, limit);
        // A step in the target's direction that would pass it is cut to the exact remainder, so
        // the aim never overshoots.
        return next * remaining > 0 && Math.abs(next) > Math.abs(remaining) ? remaining : next;
    }

    MilimNovaAim lock() {
        return new MilimNovaAim(yaw, pitch, yaw, pitch, 0, 0, tick, true);
    }

    /**
     * Fraction of the current tick elapsed since the last step, clamped to 0..1.
     */
    float progress(long now, float partial) {
        return Mth.clamp(now - tick + partial, 0, 1);
    }

    float yaw(float partial) {
        return locked ? yaw : Mth.rotLerp(Mth.clamp(partial, 0, 1), previousYaw, yaw);
    }

    float pitch(float partial) {
        return locked ? pitch : Mth.lerp(Mth.clamp(partial, 0, 1), previousPitch, pitch);
    }

    float turn(float partial) {
        return locked ? 0 : Mth.lerp(Mth.clamp(partial, 0, 1), previousTurn, turn);
    }

    Vec3 direction(float partial) {
        return Vec3.directionFromRotation(pitch(partial), yaw(partial));
    }

    static float yawOf(Vec3 direction, float fallback) {
        // A vertical direction has no heading, so the fallback yaw is kept; otherwise the result
        // is a Minecraft yaw, e.g. direction (0, 0, 1) gives 90 - 90 = 0.
        return direction.horizontalDistanceSqr() < 1.0e-8
                ? fallback : (float) (Mth.atan2(direction.z, direction.x) * Mth.RAD_TO_DEG) - 90f;
    }

    static float pitchOf(Vec3 direction) {
        // Upward directions give negative pitch, straight up giving -90.
        return (float) (-Mth.atan2(direction.y, direction.horizontalDistance()) * Mth.RAD_TO_DEG);
    }

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putFloat("previousYaw", previousYaw);
        tag.putFloat("previousPitch", previousPitch);
        tag.putFloat("yaw", yaw);
        tag.putFloat("pitch", pitch);
        tag.putFloat("previousTurn", previousTurn);
        tag.putFloat("turn", turn);
        tag.putLong("tick", tick);
        tag.putBoolean("locked", locked);
        return tag;
    }

    static MilimNovaAim read(CompoundTag tag) {
        return new MilimNovaAim(tag.getFloat("previousYaw"), tag.getFloat("previousPitch"),
                tag.getFloat("yaw"), tag.getFloat("pitch"), tag.getFloat("previousTurn"),
                tag.getFloat("turn"), tag.getLong("tick"), tag.getBoolean("locked"));
    }
}
