// Stand-in for Tensura's TensuraAttributes: the Tensura attribute holders (energy pools, barrier).
package io.github.manasmods.tensura.registry.attribute;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;

public final class TensuraAttributes {
    public static final Holder<Attribute> MAX_MAGICULE = attribute("max_magicule", 1000.0);
    public static final Holder<Attribute> MAX_AURA = attribute("max_aura", 1000.0);
    public static final Holder<Attribute> LIMITED_SPIRITUAL_MAX_MAGICULE = attribute("limited_spiritual_max_magicule", 0.0);
    public static final Holder<Attribute> MAGICULE_GAIN = attribute("magicule_gain", 1.0);
    public static final Holder<Attribute> MULTILAYER_BARRIER = attribute("multilayer_barrier", 0.0);

    private static Holder<Attribute> attribute(String name, double defaultValue) {
        return Holder.direct(new Attribute("tensura.attribute." + name, defaultValue));
    }

    private TensuraAttributes() {
    }
}
