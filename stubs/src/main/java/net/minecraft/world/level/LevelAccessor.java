// Stand-in for Minecraft's LevelAccessor: the view of a world that spawn checks get.
package net.minecraft.world.level;

import net.minecraft.util.RandomSource;

public interface LevelAccessor {
    RandomSource getRandom();

    boolean isClientSide();
}
