package dev.fenlelio.entity;

import io.github.manasmods.tensura.damage.TensuraDamageSource;

import java.util.function.BooleanSupplier;

import net.minecraft.world.damagesource.DamageSource;

/** Adds barrier and resistance bypass to damage sources created during a strike. */
final class MilimDragonAura {
    static final float ORDINARY_PENETRATION = .25F;
    static final float HEAVY_PENETRATION = .5F;

    private float penetration;

    /**
     * Penetration applies only while the supplied attack runs; a nested strike restores the outer
     * value afterwards.
     */
    boolean strike(boolean heavy, BooleanSupplier attack) {
        float previous = penetration;
        penetration = heavy ? HEAVY_PENETRATION : ORDINARY_PENETRATION;
        try { return attack.getAsBoolean(); }
        // Restore even if the attack throws, so later damage sources are unaffected.
        finally { penetration = previous; }
    }

    /**
     * Outside a strike the source passes through unchanged. During one it must be a
     * TensuraDamageSource, and max never lowers a stronger existing bypass.
     */
    DamageSource decorate(DamageSource source) {
        if (penetration > 0) {
            TensuraDamageSource nativeSource = (TensuraDamageSource) source;
            nativeSource.tensura$setBarrierBypassLevel(Math.max(
                    nativeSource.tensura$getBarrierBypassLevel(), penetration));
            // Full resistance bypass level.
            nativeSource.tensura$setResistanceBypassLevel(Math.max(
                    nativeSource.tensura$getResistanceBypassLevel(), 1F));
        }
        return source;
    }
}
