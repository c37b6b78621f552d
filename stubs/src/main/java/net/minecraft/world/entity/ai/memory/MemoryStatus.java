// Stand-in for Minecraft's MemoryStatus: what a brain memory check asks for.
package net.minecraft.world.entity.ai.memory;

/**
 * Lacks the game's VALUE_PRESENT and VALUE_ABSENT.
 */
public enum MemoryStatus {
    REGISTERED
}
