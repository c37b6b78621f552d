/*
 * Migrates Milim's resistance skills on the server in two stages, each marked by a persistent
 * flag. Stage one runs until MIGRATED is set: it forgets two nullification skills, then makes sure
 * each skill in IDS is learned, has non-negative mastery and is toggled on. Stage two switches off
 * and forgets the skills in REMOVED, then sets PRUNED, after which every call returns at once.
 */
package dev.fenlelio.entity;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.skill.resist.ResistSkill;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/** Owns Milim's default-resistance migration. */
final class MilimResistances {
    static final String MIGRATED = "FoxBossResistancesV1";
    static final String PRUNED = "FoxBossResistancesV2";

    /**
     * Resistances withdrawn by stage two, all in the tensura namespace.
     */
    static final List<ResourceLocation> REMOVED = List.of("cold_resistance", "heat_resistance",
            "pierce_resistance", "spatial_attack_resistance", "gravity_attack_resistance",
            "corrosion_resistance").stream()
            .map(path -> ResourceLocation.fromNamespaceAndPath("tensura", path)).toList();

    /**
     * Resistances stage one grants and switches on.
     */
    static final List<ResourceLocation> IDS = List.of(
            "abnormal_condition_resistance", "darkness_attack_resistance",
            "earth_attack_resistance", "electricity_resistance", "flame_attack_resistance",
            "holy_attack_resistance", "light_attack_resistance", "magic_resistance",
            "physical_attack_resistance", "pain_resistance", "paralysis_resistance",
            "poison_resistance", "spiritual_attack_resistance", "thermal_fluctuation_resistance",
            "water_attack_resistance", "wind_attack_resistance").stream()
            .map(path -> ResourceLocation.fromNamespaceAndPath("tensura", path)).toList();

    static void migrate(MilimEntity milim) {
        // Client side, dead, demo and debug-animation entities are skipped, as is any already
        // pruned.
        if (milim.level().isClientSide || !milim.isAlive() || milim.isDemo()
                || milim.isDebugAnimation() || milim.getPersistentData().getBoolean(PRUNED)) return;
        SkillStorage storage = SkillAPI.getSkillsFrom(milim);
        if (!milim.getPersistentData().getBoolean(MIGRATED)) {
            storage.forgetSkill(ResistanceSkills.PHYSICAL_ATTACK_NULLIFICATION.get());
            storage.forgetSkill(ResistanceSkills.MAGIC_NULLIFICATION.get());
            for (ResourceLocation id : IDS) {
                ManasSkill base = SkillAPI.getSkillRegistry().get(id);
                // An id that is unregistered or not a plain RESISTANCE aborts the whole call with
                // neither flag set, so it retries later; skills handled before it keep their
                // changes.
                if (!(base instanceof ResistSkill skill)
                        || skill.getResistType() != ResistSkill.ResistType.RESISTANCE) return;
                ManasSkillInstance instance = storage.getSkill(id).orElse(null);
                if (instance == null) {
                    // A failed learn aborts the same way.
                    if (!storage.learnSkill(base.createDefaultInstance(), null)) return;
                    instance = storage.getSkill(id).orElseThrow();
                }
                // Negative mastery is raised to 0 and the learn callback fired, then the storage
                // is marked dirty.
                if (instance.getMastery() < 0.0) {
                    instance.setMastery(0.0);
                    instance.onLearnSkill(milim);
                    storage.checkAndMarkDirty(instance);
                }
                // Switching on runs the toggle-on callback so the skill's effect applies.
                if (!instance.isToggled()) {
                    instance.setToggled(true);
                    instance.onToggleOn(milim);
                    storage.checkAndMarkDirty(instance);
                }
            }
            // Set only after every id in IDS succeeded.
            milim.getPersistentData().putBoolean(MIGRATED, true);
        }
        // Pruning also runs when MIGRATED was set by an earlier call.
        for (ResourceLocation id : REMOVED) {
            ManasSkillInstance instance = storage.getSkill(id).orElse(null);
            if (instance == null) continue;
            if (instance.isToggled()) {
                instance.setToggled(false);
                instance.onToggleOff(milim);
                storage.checkAndMarkDirty(instance);
            }
            // Entries with negative mastery stay stored, only switched off.
            if (instance.getMastery() >= 0.0) storage.forgetSkill(id, null);
        }
        milim.getPersistentData().putBoolean(PRUNED, true);
    }

    private MilimResistances() {
    }
}
