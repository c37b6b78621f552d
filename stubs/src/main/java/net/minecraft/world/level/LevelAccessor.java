// Stand-in for Minecraft's LevelAccessor: the view of a world that spawn checks get.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor {
    RandomSource getRandom();

    boolean isClientSide();

    BlockState getBlockState(BlockPos pos);
}
