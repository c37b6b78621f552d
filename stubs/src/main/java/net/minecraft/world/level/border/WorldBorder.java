// Stand-in for Minecraft's WorldBorder: a square border around a centre (vanilla's default size).
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

public class WorldBorder {
    private final double centerX = 0.0;
    private final double centerZ = 0.0;
    /**
     * Fixed here, as is the centre; Minecraft's border can be moved and resized while the game
     * runs.
     */
    private final double size = 5.9999968E7;

    private double getMinX() {
        return centerX - size / 2;
    }

    private double getMaxX() {
        return centerX + size / 2;
    }

    private double getMinZ() {
        return centerZ - size / 2;
    }

    private double getMaxZ() {
        return centerZ + size / 2;
    }

    public boolean isWithinBounds(BlockPos pos) {
        return pos.getX() >= getMinX() && pos.getX() < getMaxX() && pos.getZ() >= getMinZ() && pos.getZ() < getMaxZ();
    }

    public boolean isWithinBounds(AABB box) {
        return box.maxX > getMinX() && box.minX < getMaxX() && box.maxZ > getMinZ() && box.minZ < getMaxZ();
    }
}
