/*
 * Fixed tick marks and easing helpers for the burst attack. The charge eases in from CHARGE_START
 * to RELEASE, volleys fire every interval ticks from FIRST_VOLLEY to LAST_VOLLEY inclusive, and
 * isInFront tests targets.
 */
package dev.fenlelio.entity;

/**
 * Tick boundaries of the burst attack timeline.
 */
public final class BurstTimeline {
    public static final float CHARGE_START = 24;
    public static final float RELEASE = 88.6F;
    public static final int FIRST_VOLLEY = 89;
    public static final int LAST_VOLLEY = 216;
    public static final int RECOVER = 234;
    public static final int END = 250;

    /**
     * Smoothstep 3x² − 2x³ after clamping to [0,1]; e.g. 0.25 gives 0.15625 and 0.5 gives 0.5.
     */
    public static float smooth(float x) {
        x = Math.max(0, Math.min(1, x));
        return x * x * (3 - 2 * x);
    }

    public static float charge(float tick) {
        return smooth((tick - CHARGE_START) / (RELEASE - CHARGE_START));
    }

    /**
     * With interval 4 this fires at 89, 93, … 213, since 216 − 89 = 127 is not a multiple of 4;
     * interval 0 would throw on the modulo.
     */
    public static boolean shouldFire(int tick, int interval) {
        return tick >= FIRST_VOLLEY && tick <= LAST_VOLLEY && (tick - FIRST_VOLLEY) % interval == 0;
    }

    /** Within range and on the forward side, judged on the XZ plane only. */
    public static boolean isInFront(double dx, double dy, double dz,
                                    double forwardX, double forwardZ, double range) {
        // Range uses all three axes; the forward vector need not be unit length because only the
        // dot product's sign matters.
        return dx * dx + dy * dy + dz * dz <= range * range
                && dx * forwardX + dz * forwardZ > 0;
    }

    private BurstTimeline() {
    }
}
