// Stand-in for Minecraft's NbtUtils: saves a block state by its block's registry id and reads it back.
package net.minecraft.nbt;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class NbtUtils {
    /**
     * Only a block's default state is matched, so any other state throws here. Minecraft writes
     * any state and adds a Properties compound.
     */
    public static CompoundTag writeBlockState(BlockState state) {
        for (Block block : BuiltInRegistries.BLOCK) {
            if (block.defaultBlockState().equals(state)) {
                CompoundTag tag = new CompoundTag();
                tag.putString("Name", BuiltInRegistries.BLOCK.getKey(block).toString());
                return tag;
            }
        }
        throw new IllegalArgumentException("Block state of no registered block: " + state);
    }

    public static BlockState readBlockState(HolderGetter<Block> blocks, CompoundTag tag) {
        if (!tag.contains("Name", Tag.TAG_STRING)) return Blocks.AIR.defaultBlockState();
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, ResourceLocation.parse(tag.getString("Name")));
        return blocks.get(key).map(holder -> holder.value().defaultBlockState()).orElse(Blocks.AIR.defaultBlockState());
    }
}
