// Stand-in for Minecraft's LevelChunk: a 16x16 column of a level; its block entities live in the level.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk {
    private final Level level;
    private final int x;
    private final int z;

    public LevelChunk(Level level, int x, int z) {
        this.level = level;
        this.x = x;
        this.z = z;
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return pos.getX() >> 4 == x && pos.getZ() >> 4 == z ? level.getBlockEntity(pos) : null;
    }
}
