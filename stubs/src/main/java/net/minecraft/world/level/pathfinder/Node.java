// Stand-in for Minecraft's pathfinder Node: one block position of a path, with its extra cost.
package net.minecraft.world.level.pathfinder;

public class Node {
    public final int x, y, z;
    public float costMalus;

    public Node(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
