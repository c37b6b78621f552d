// Stand-in for Tensura's TensuraMobEffects: Tensura's effects, registered in the mob-effect registry.
package io.github.manasmods.tensura.registry.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;

public final class TensuraMobEffects {
    public static final Holder.Reference<MobEffect> FEAR = BuiltInRegistries.MOB_EFFECT.register(
            ResourceLocation.fromNamespaceAndPath("tensura", "fear"), new MobEffect());

    public static Holder<MobEffect> getReference(Holder.Reference<MobEffect> effect) {
        return BuiltInRegistries.MOB_EFFECT.getHolderOrThrow(effect.key());
    }

    private TensuraMobEffects() {
    }
}
