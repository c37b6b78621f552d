// Stand-in for NeoForge's BuildCreativeModeTabContentsEvent: posted per creative tab, collects the items mods add to it.
package net.neoforged.neoforge.event;

import java.util.List;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;

public class BuildCreativeModeTabContentsEvent extends Event {
    private final CreativeModeTab tab;
    private final List<ItemLike> entries;

    public BuildCreativeModeTabContentsEvent(CreativeModeTab tab, List<ItemLike> entries) {
        this.tab = tab;
        this.entries = entries;
    }

    public CreativeModeTab getTab() {
        return tab;
    }

    public void accept(ItemLike item) {
        entries.add(item);
    }
}
