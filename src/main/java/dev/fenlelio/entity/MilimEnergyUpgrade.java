package dev.fenlelio.entity;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;

/** One-time upgrade of the maximum magicule value stored by older saves. */
final class MilimEnergyUpgrade {
    /**
     * Set even when no upgrade applies, so each entity is checked only once.
     */
    static final String MIGRATED = "FoxBossMagiculeV2";

    static void migrate(MilimEntity milim) {
        if (milim.level().isClientSide || milim.getPersistentData().getBoolean(MIGRATED)) return;
        AttributeInstance maximum = milim.getAttribute(TensuraAttributes.MAX_MAGICULE);
        if (maximum == null) return;
        double previous = maximum.getBaseValue();
        // Only base values in the old range are upgraded.
        if (previous >= 100000 && previous < 150000) {
            // The old range maps linearly: 100000 becomes 1000000, 120000 becomes 1080000.
            double upgraded = 1000000 + (previous - 100000) * 4;
            IExistence existence = TensuraStorages.getExistenceFrom(milim);
            // Scale the current magicules with the effective maximum.
            double oldEffectiveMaximum = maximum.getValue(), current = existence.getMagicule();
            maximum.setBaseValue(upgraded);
            // Current magicules keep the same fill fraction of the effective maximum; with a zero
            // old maximum they stay unchanged.
            existence.setMagicule(oldEffectiveMaximum > 0
                    ? current * (maximum.getValue() / oldEffectiveMaximum) : current);
            existence.markDirty();
        }
        milim.getPersistentData().putBoolean(MIGRATED, true);
    }

    private MilimEnergyUpgrade() {}
}
