// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays, registered in BuiltInRegistries.SOUND_EVENT.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent BEACON_POWER_SELECT = register("block.beacon.power_select").value();
    public static final SoundEvent EVOKER_CAST_SPELL = register("entity.evoker.cast_spell").value();
    public static final SoundEvent PLAYER_ATTACK_KNOCKBACK = register("entity.player.attack.knockback").value();
    public static final Holder.Reference<SoundEvent> TRIDENT_THUNDER = register("item.trident.thunder");
    public static final Holder.Reference<SoundEvent> GENERIC_EXPLODE = register("entity.generic.explode");

    private static Holder.Reference<SoundEvent> register(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return BuiltInRegistries.SOUND_EVENT.register(id, SoundEvent.createVariableRangeEvent(id));
    }
}
