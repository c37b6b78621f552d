// Stand-in for Minecraft's FluidState: the fluid in a cell; the test world has none, so every cell holds EMPTY.
package net.minecraft.world.level.material;

public class FluidState {
    public static final FluidState EMPTY = new FluidState();

    public boolean isEmpty() {
        return this == EMPTY;
    }
}
