// Stand-in for Minecraft's EntityDimensions: an entity type's width, height and eye height.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public record EntityDimensions(float width, float height, float eyeHeight) {
    public AABB makeBoundingBox(Vec3 pos) {
        double half = width / 2.0;
        return new AABB(new Vec3(pos.x - half, pos.y, pos.z - half), new Vec3(pos.x + half, pos.y + height, pos.z + half));
    }
}
