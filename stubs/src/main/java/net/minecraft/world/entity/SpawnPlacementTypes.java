// Stand-in for Minecraft's SpawnPlacementTypes: the spawn placement kinds used.
package net.minecraft.world.entity;

public interface SpawnPlacementTypes {
    SpawnPlacementType ON_GROUND = new SpawnPlacementType() {
        @Override
        public String toString() {
            return "on_ground";
        }
    };
}
