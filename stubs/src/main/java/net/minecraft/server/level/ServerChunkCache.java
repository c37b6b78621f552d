// Stand-in for Minecraft's ServerChunkCache: hands out the loaded chunks of a server level.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final ServerLevel level;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public LevelChunk getChunkNow(int x, int z) {
        if (!level.hasChunkAt(new BlockPos(x << 4, 0, z << 4))) {
            return null;
        }
        return chunks.computeIfAbsent(((long) x << 32) | (z & 0xFFFFFFFFL), key -> new LevelChunk(level, x, z));
    }
}
