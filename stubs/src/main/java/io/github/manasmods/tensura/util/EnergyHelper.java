// Stand-in for Tensura's EnergyHelper: spending an entity's aura.
package io.github.manasmods.tensura.util;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.world.entity.LivingEntity;

public final class EnergyHelper {
    public static double isOutOfAuraConsuming(LivingEntity entity, double amount) {
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        double lacking = amount - existence.getAura();
        if (lacking > 0) return lacking;
        existence.setAura(-lacking);
        existence.markDirty();
        return lacking;
    }

    private EnergyHelper() {
    }
}
