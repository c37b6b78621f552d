// Stand-in for Minecraft's Block: a block kind with the properties the world and the mod read, and its one state.
package net.minecraft.world.level.block;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.Tags;

public class Block {
    public static final int UPDATE_ALL = 3;
    private final BlockState defaultState = new BlockState(this);
    private final Set<TagKey<Block>> tags = new HashSet<>();
    private float destroyTime;
    private boolean air;
    private boolean solid = true;
    private boolean requiresCorrectToolForDrops;
    private float friction = 0.6f;
    private SoundType soundType = SoundType.STONE;
    private Supplier<Item> drop;

    Block strength(float destroyTime) {
        this.destroyTime = destroyTime;
        return this;
    }

    Block air() {
        this.air = true;
        this.solid = false;
        return this;
    }

    Block sound(SoundType soundType) {
        this.soundType = soundType;
        return this;
    }

    Block ore(Supplier<Item> drop) {
        this.tags.add(Tags.Blocks.ORES);
        this.drop = drop;
        this.requiresCorrectToolForDrops = true;
        return this;
    }

    Block toolRequired() {
        this.requiresCorrectToolForDrops = true;
        return this;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public float defaultDestroyTime() {
        return destroyTime;
    }

    public boolean isAir() {
        return air;
    }

    public boolean isSolid() {
        return solid;
    }

    public boolean requiresCorrectToolForDrops() {
        return requiresCorrectToolForDrops;
    }

    public boolean is(TagKey<Block> tag) {
        return tags.contains(tag);
    }

    public float getFriction() {
        return friction;
    }

    public SoundType getSoundType() {
        return soundType;
    }

    /**
     * Loot tables are not consulted: a block gives one item of its drop, or nothing, so stone,
     * which has no drop, yields nothing.
     */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity,
            Entity entity, ItemStack tool) {
        Block block = state.getBlock();
        if (block.drop == null || block.requiresCorrectToolForDrops && !tool.isCorrectToolForDrops(state)) {
            return List.of();
        }
        return List.of(new ItemStack(block.drop.get(), 1));
    }

    /**
     * Minecraft wraps the id as Block{...}; here it is the bare id.
     */
    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.BLOCK.getKey(this));
    }
}
