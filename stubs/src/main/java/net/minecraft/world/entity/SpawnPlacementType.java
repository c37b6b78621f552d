// Stand-in for Minecraft's SpawnPlacementType: where a natural spawn may be placed.
package net.minecraft.world.entity;

/**
 * The game's interface declares a spawn-position check; this one is empty.
 */
public interface SpawnPlacementType {
}
