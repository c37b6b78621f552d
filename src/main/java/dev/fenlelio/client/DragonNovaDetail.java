/*
 * Level-of-detail presets for Dragon Nova rendering, each holding side, slice, streak and
 * wall-side counts, chosen by squared viewer distance.
 */
package dev.fenlelio.client;

enum DragonNovaDetail {
    NEAR(16, 56, 84, 48, 24),
    MEDIUM(12, 36, 56, 32, 16),
    FAR(8, 24, 28, 16, 12);

    final int sides;
    final int maxSlices;
    final int chargeStreaks;
    final int beamStreaks;
    final int wallSides;

    DragonNovaDetail(int sides, int maxSlices, int chargeStreaks, int beamStreaks, int wallSides) {
        this.sides = sides;
        this.maxSlices = maxSlices;
        this.chargeStreaks = chargeStreaks;
        this.beamStreaks = beamStreaks;
        this.wallSides = wallSides;
    }

    /**
     * Expects a squared distance: up to 32 blocks gives NEAR, up to 64 gives MEDIUM, and beyond
     * that FAR. A distance of 40 blocks, or 1600 squared, gives MEDIUM.
     */
    static DragonNovaDetail forDistanceSquared(double distance) {
        return distance <= 32d * 32d ? NEAR : distance <= 64d * 64d ? MEDIUM : FAR;
    }
}
