// Stand-in for Minecraft's Heightmap: only the kinds of surface a spawn placement can name.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types {
        MOTION_BLOCKING_NO_LEAVES
    }
}
