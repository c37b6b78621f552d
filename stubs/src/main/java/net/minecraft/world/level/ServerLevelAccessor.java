// Stand-in for Minecraft's ServerLevelAccessor: a server-side world view, given to spawn placement checks.
package net.minecraft.world.level;

public interface ServerLevelAccessor extends LevelAccessor {
}
