// Stand-in for Tensura's TensuraCreativeTabs: Tensura's spawn-egg creative tab.
package io.github.manasmods.tensura.registry.item.misc;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;

public final class TensuraCreativeTabs {
    private static final CreativeModeTab SPAWN_EGG_TAB = new CreativeModeTab(Component.translatable("itemGroup.tensura.spawn_egg"));
    public static final Supplier<CreativeModeTab> SPAWN_EGG = () -> SPAWN_EGG_TAB;

    private TensuraCreativeTabs() {
    }
}
