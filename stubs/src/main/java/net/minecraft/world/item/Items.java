// Stand-in for Minecraft's Items: the vanilla items the mod and the world's drops use.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * This stub registers only these three items, where Minecraft registers every vanilla item.
 */
public class Items {
    public static final Item AIR = register("air", new Item.Properties());
    public static final Item NETHERITE_PICKAXE = register("netherite_pickaxe", pickaxe());
    public static final Item RAW_IRON = register("raw_iron", new Item.Properties());

    private static Item.Properties pickaxe() {
        Item.Properties properties = new Item.Properties();
        properties.pickaxe = true;
        return properties;
    }

    private static Item register(String path, Item.Properties properties) {
        Item item = new Item(properties);
        BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(path), item);
        return item;
    }
}
