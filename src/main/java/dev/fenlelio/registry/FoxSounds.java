/*
 * Registers two sound events under "fenlelio" through a shared helper. Each event's id path equals
 * its registry name.
 */
package dev.fenlelio.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class FoxSounds {
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT,
            "fenlelio");

    public static final DeferredHolder<SoundEvent, SoundEvent> NOVA_CHARGE = register("dragon_nova_charge");
    public static final DeferredHolder<SoundEvent, SoundEvent> NOVA_BEAM = register("dragon_nova_beam");

    /**
     * Builds a variable-range event, whose audible distance grows with the volume it is played at,
     * using the same name for the registry key and the sound id.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> register(String name) {
        return SOUNDS.register(name,
                () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("fenlelio", name)));
    }

    private FoxSounds() {
    }
}
