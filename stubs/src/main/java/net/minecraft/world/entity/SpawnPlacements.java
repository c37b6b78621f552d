// Stand-in for Minecraft's SpawnPlacements: the natural-spawn rule of an entity type.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;

public final class SpawnPlacements {
    @FunctionalInterface
    public interface SpawnPredicate<T extends Entity> {
        /**
         * The game's predicate takes a ServerLevelAccessor, not a ServerLevel.
         */
        boolean test(EntityType<T> type, ServerLevel level, MobSpawnType reason, BlockPos pos, RandomSource random);
    }

    private SpawnPlacements() {
    }
}
