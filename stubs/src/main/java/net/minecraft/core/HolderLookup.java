// Stand-in for Minecraft's HolderLookup: a holder getter of one registry; Provider stands for the set of registries.
package net.minecraft.core;

public interface HolderLookup<T> extends HolderGetter<T> {
    interface Provider {
    }
}
