// Stand-in for Minecraft's Item: an item kind; a pickaxe is the right tool for blocks that need one.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;

public class Item implements ItemLike {
    private final boolean pickaxe;

    public Item(Properties properties) {
        this.pickaxe = properties.pickaxe;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        return pickaxe && state.requiresCorrectToolForDrops();
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    public static class Properties {
        boolean pickaxe;
    }
}
