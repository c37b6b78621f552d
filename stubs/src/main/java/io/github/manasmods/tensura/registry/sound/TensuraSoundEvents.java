// Stand-in for Tensura's TensuraSoundEvents: handles on Tensura's sound events.
package io.github.manasmods.tensura.registry.sound;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public final class TensuraSoundEvents {
    public static final Supplier<SoundEvent> INSTANT_MOVE = sound("instant_move");
    public static final Supplier<SoundEvent> GENERIC_CAST = sound("generic_cast");

    private static Supplier<SoundEvent> sound(String path) {
        SoundEvent event = SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura", path));
        return () -> event;
    }

    private TensuraSoundEvents() {
    }
}
