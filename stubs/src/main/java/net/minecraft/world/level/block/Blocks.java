// Stand-in for Minecraft's Blocks: the vanilla blocks of the flat test world (air, stone, an ore, bedrock, a jukebox).
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;

public class Blocks {
    public static final Block AIR = register("air", new Block().air());
    public static final Block STONE = register("stone",
            new Block().strength(1.5f).toolRequired());
    public static final Block IRON_ORE = register("iron_ore",
            new Block().strength(3.0f).ore(() -> Items.RAW_IRON));
    public static final Block BEDROCK = register("bedrock", new Block().strength(-1.0f));
    public static final Block JUKEBOX = register("jukebox",
            new JukeboxBlock().strength(2.0f).sound(SoundType.WOOD));

    private static Block register(String path, Block block) {
        BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(path), block);
        return block;
    }
}
