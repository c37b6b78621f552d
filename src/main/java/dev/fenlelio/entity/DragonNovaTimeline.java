/*
 * Pure functions of an age in ticks that shape the dragon nova beam. After 80 charge ticks the tip
 * grows SPEED blocks per tick up to RANGE. Full strength lasts until tick 240, then a 24-tick
 * smoothstep fade ends at FADE_END_TICKS (264). radiusAt combines the beam length, rounded end
 * caps, emergence and fade into the radius at a distance along the beam. A recovery tick can cut
 * both the fade and the end short.
 */
package dev.fenlelio.entity;

public final class DragonNovaTimeline {
    public static final int CHARGE_START_TICKS = 0;
    public static final int CHARGE_TICKS = 80;
    public static final int EMISSION_TICKS = 160;
    public static final int END_TICKS = 280;
    public static final double SPEED = 4;
    public static final double RANGE = 96;
    public static final double RADIUS = 1.8;
    public static final double CAP_LENGTH = 3;
    public static final int FADE_END_TICKS = CHARGE_TICKS + EMISSION_TICKS + 24;
    public static final int EMPTY_BEAM_GRACE_TICKS = 30;
    public static final int EARLY_FADE_TICKS = 12;
    public static final int RECOVERY_TICKS = 16;

    private DragonNovaTimeline() {
    }

    public static float chargeProgress(float age) {
        return Math.max(0, Math.min(1, (age - CHARGE_START_TICKS) / (float) CHARGE_TICKS));
    }

    public static double beamStart(float age) {
        return 0;
    }

    public static double beamEnd(float age) {
        // Example: age 90 gives (90 − 80) × 4 = 40 blocks; the 96-block cap is reached at age 104.
        return Math.min(RANGE, Math.max(0, age - CHARGE_TICKS) * SPEED);
    }

    public static boolean hasBeam(float age) {
        return age < FADE_END_TICKS && beamEnd(age) > 0;
    }

    /**
     * Stays 1 until age 240 and falls to 0 at 264; e.g. age 252 gives t 0.5 and fade 0.5.
     */
    public static float fade(float age) {
        float t = Math.max(0, Math.min(1, (age - CHARGE_TICKS - EMISSION_TICKS) / 24.0F));
        return 1 - t * t * (3 - 2 * t);
    }

    /** Fade that also ends early once recovery starts at the given tick; a negative tick means none. */
    public static float fade(float age, int recoveryStartTick) {
        if (recoveryStartTick < 0) {
            return fade(age);
        }
        float t = Math.max(0, Math.min(1, (age - recoveryStartTick) / (float) EARLY_FADE_TICKS));
        float earlyFade = t * t * (3 - 2 * t);
        // The early fade starts from the normal fade value at the recovery tick, and the min keeps
        // it from ever exceeding the normal fade. Example: recovery at 100, age 106 gives t 0.5,
        // earlyFade 0.5, result 0.5.
        return Math.min(fade(age), fade(recoveryStartTick) * (1 - earlyFade));
    }

    /**
     * Example: recovery at 100 ends at 100 + 12 + 16 = 128; recovery at 260 gives 288, capped to
     * 280.
     */
    public static int endTicks(int recoveryStartTick) {
        return recoveryStartTick < 0 ? END_TICKS
                : Math.min(END_TICKS, recoveryStartTick + EARLY_FADE_TICKS + RECOVERY_TICKS);
    }

    public static double radiusAt(double distance, float age) {
        double start = beamStart(age);
        double end = beamEnd(age);
        if (distance <= start || distance >= end) {
            return 0;
        }
        // The cap is at most half the length so the two tapered ends never overlap. sqrt(taper·(2
        // − taper)) rounds each end and reaches 1 one cap-length in. Emergence scales the beam
        // down while it is shorter than 6 blocks. Example: age 81 gives end 4 and cap 2; at
        // distance 1, taper 0.5 gives about 0.866, emergence 4/6, radius about 1.04.
        double cap = Math.min(CAP_LENGTH, (end - start) * 0.5);
        double edge = Math.min(distance - start, end - distance);
        double taper = Math.min(1, edge / cap);
        double emergence = Math.min(1, (end - start) / 6);
        return RADIUS * Math.sqrt(taper * (2 - taper)) * emergence * fade(age);
    }
}
