// Stand-in for Minecraft's BlockState: a block's single state; every question goes to its block.
package net.minecraft.world.level.block.state;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean isAir() {
        return block.isAir();
    }

    public float getDestroySpeed(Level level, BlockPos pos) {
        return block.defaultDestroyTime();
    }

    /**
     * Always true here; NeoForge's default refuses the ender dragon on dragon-immune blocks and
     * the wither on wither-immune ones.
     */
    public boolean canEntityDestroy(Level level, BlockPos pos, Entity entity) {
        return true;
    }

    public boolean hasBlockEntity() {
        return block instanceof EntityBlock;
    }

    public boolean requiresCorrectToolForDrops() {
        return block.requiresCorrectToolForDrops();
    }

    public FluidState getFluidState() {
        // Always empty here; Minecraft's returns the state's fluid, such as water in a waterlogged
        // block.
        return FluidState.EMPTY;
    }

    public VoxelShape getCollisionShape(Level level, BlockPos pos) {
        return block.isSolid() ? BLOCK : EMPTY;
    }

    public boolean isFaceSturdy(Level level, BlockPos pos, Direction face) {
        return block.isSolid();
    }

    public float getFriction(Level level, BlockPos pos, Entity entity) {
        return block.getFriction();
    }

    public boolean is(TagKey<Block> tag) {
        return block.is(tag);
    }

    public SoundType getSoundType() {
        return block.getSoundType();
    }

    @Override
    public String toString() {
        return String.valueOf(block);
    }
}
