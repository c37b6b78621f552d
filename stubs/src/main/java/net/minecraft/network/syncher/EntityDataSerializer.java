// Stand-in for Minecraft's EntityDataSerializer: the type of one synced value and how to copy it.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    T copy(T value);
}
