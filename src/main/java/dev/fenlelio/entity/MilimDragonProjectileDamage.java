/*
 * Handles each incoming-damage event on the server at highest priority and, for Aura Bullets owned
 * by a Milim entity and flagged in their data, raises the source's bypass levels.
 */
package dev.fenlelio.entity;

import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.entity.projectile.magic.AuraBulletProjectile;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/** Marked Aura Bullets fired by Milim bypass resistances and a quarter of barriers. */
@EventBusSubscriber(modid = "fenlelio")
public final class MilimDragonProjectileDamage {
    /**
     * Bullets are affected only when their persistent data holds true under this key; a missing
     * key reads as false.
     */
    public static final String MARKER = "FenleLioDragonVolley";

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void incomingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide
                || !(event.getSource().getDirectEntity() instanceof AuraBulletProjectile bullet)
                || !(bullet.getOwner() instanceof MilimEntity)
                || !bullet.getPersistentData().getBoolean(MARKER)) return;
        // The cast assumes the damage source implements TensuraDamageSource; Math.max keeps any
        // higher level already set.
        TensuraDamageSource source = (TensuraDamageSource) event.getSource();
        source.tensura$setResistanceBypassLevel(Math.max(
                source.tensura$getResistanceBypassLevel(), 1F));
        source.tensura$setBarrierBypassLevel(Math.max(
                source.tensura$getBarrierBypassLevel(), MilimDragonAura.ORDINARY_PENETRATION));
    }

    private MilimDragonProjectileDamage() {}
}
