// Stand-in for Minecraft's SoundType: the sounds a block makes (only breaking is read).
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType STONE = new SoundType("block.stone.break");
    public static final SoundType WOOD = new SoundType("block.wood.break");

    private final SoundEvent breakSound;

    private SoundType(String breakSound) {
        this.breakSound = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(breakSound));
    }

    public SoundEvent getBreakSound() {
        return breakSound;
    }
}
