// Stand-in for Tensura's TensuraStorages: one existence (aura, magicule, saved with the entity) and one ability-preset storage per entity.
package io.github.manasmods.tensura.storage;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.ability.IAbility;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;

public final class TensuraStorages {
    private static final Map<LivingEntity, IExistence> EXISTENCES = new WeakHashMap<>();
    private static final Map<LivingEntity, IAbility> ABILITIES = new WeakHashMap<>();

    public static synchronized IExistence getExistenceFrom(LivingEntity entity) {
        return EXISTENCES.computeIfAbsent(entity, Existence::new);
    }

    public static synchronized IAbility getAbilityFrom(LivingEntity entity) {
        return ABILITIES.computeIfAbsent(entity, owner -> new Abilities());
    }

    // Saved with the entity: the current aura and magicules.
    public static void save(LivingEntity entity, CompoundTag tag) {
        IExistence existence = getExistenceFrom(entity);
        tag.putDouble("TensuraMagicule", existence.getMagicule());
        tag.putDouble("TensuraAura", existence.getAura());
    }

    public static void load(LivingEntity entity, CompoundTag tag) {
        if (!tag.contains("TensuraMagicule")) return;
        getExistenceFrom(entity).setMagicule(tag.getDouble("TensuraMagicule"));
        getExistenceFrom(entity).setAura(tag.getDouble("TensuraAura"));
    }

    private static final class Existence implements IExistence {
        private double magicule;
        private double aura;
        private boolean dirty;

        Existence(LivingEntity entity) {
            magicule = maximum(entity, TensuraAttributes.MAX_MAGICULE);
            aura = maximum(entity, TensuraAttributes.MAX_AURA);
        }

        private static double maximum(LivingEntity entity, Holder<Attribute> attribute) {
            return entity.getAttribute(attribute) == null ? 0.0 : entity.getAttributeValue(attribute);
        }

        @Override
        public double getMagicule() {
            return magicule;
        }

        @Override
        public void setMagicule(double magicule) {
            this.magicule = magicule;
        }

        @Override
        public double getAura() {
            return aura;
        }

        @Override
        public void setAura(double aura) {
            this.aura = aura;
        }

        @Override
        public double getEP() {
            return magicule + aura;
        }

        @Override
        public void markDirty() {
            dirty = true;
        }
    }

    private static final class Abilities implements IAbility {
        private final Map<Integer, Slot> slots = new HashMap<>();
        private boolean dirty;

        @Override
        public boolean isAbilityInActivePreset(int slot, ManasSkill skill, int mode) {
            return new Slot(skill, mode).equals(slots.get(slot));
        }

        @Override
        public void setAbilitySlot(int slot, ManasSkill skill, int mode) {
            slots.put(slot, new Slot(skill, mode));
        }

        @Override
        public boolean removeSkillFromPresets(ManasSkill skill) {
            return slots.values().removeIf(slot -> slot.skill() == skill);
        }

        @Override
        public void markDirty() {
            dirty = true;
        }

        private record Slot(ManasSkill skill, int mode) {
        }
    }

    private TensuraStorages() {
    }
}
