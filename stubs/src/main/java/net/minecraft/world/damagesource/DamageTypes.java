// Stand-in for Minecraft's DamageTypes: the vanilla damage types the stand-in hands out, registered in DAMAGE_TYPE.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class DamageTypes {
    public static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    public static final ResourceKey<DamageType> THROWN = key("thrown");
    public static final ResourceKey<DamageType> INDIRECT_MAGIC = key("indirect_magic");
    public static final ResourceKey<DamageType> GENERIC = key("generic");

    @SuppressWarnings("unchecked")
    private static ResourceKey<DamageType> key(String name) {
        // Unlike Minecraft's key-only DamageTypes, this also registers each type, with the key
        // path as its msgId.
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
        ((Registry<DamageType>) BuiltInRegistries.REGISTRY.get(Registries.DAMAGE_TYPE.location())).register(key.location(), new DamageType(name));
        return key;
    }

    private DamageTypes() {
    }
}
