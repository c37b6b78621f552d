package dev.fenlelio.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.Level;

/** Ground navigation that floats, passes doors and accepts any non-air block below as stable. */
final class MilimGroundNavigation extends GroundPathNavigation {
    MilimGroundNavigation(Mob mob, Level level) {
        super(mob, level);
        setCanFloat(true);
        setCanPassDoors(true);
    }

    @Override public boolean isStableDestination(BlockPos pos) {
        // Floating is enabled in the constructor, so any non-air block below counts, including
        // liquids.
        return canFloat() ? !level.getBlockState(pos.below()).isAir()
                : super.isStableDestination(pos);
    }
}
