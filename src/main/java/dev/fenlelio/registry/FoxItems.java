/*
 * Registers a spawn egg for the Milim entity and adds it to the spawn egg creative tab from the
 * Tensura library.
 */
package dev.fenlelio.registry;

import io.github.manasmods.tensura.registry.item.misc.TensuraCreativeTabs;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class FoxItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("fenlelio");

    /**
     * Passing the holder instead of the resolved type lets the egg find its entity type lazily.
     * The two hex values are the egg's base and spot colours.
     */
    public static final DeferredItem<DeferredSpawnEggItem> MILIM_SPAWN_EGG = ITEMS.register("milim_spawn_egg",
            () -> new DeferredSpawnEggItem(FoxEntities.MILIM, 0xF3B3D5, 0x28263D, new Item.Properties()));

    /**
     * Runs once per creative tab being built, and only the spawn-egg tab matches the identity
     * check.
     */
    public static void creativeTabContents(BuildCreativeModeTabContentsEvent event) {
        if (event.getTab() == TensuraCreativeTabs.SPAWN_EGG.get()) {
            event.accept(MILIM_SPAWN_EGG.get());
        }
    }

    private FoxItems() {
    }
}
