// Stand-in for ManasCore's SkillAPI: the skill registry, pre-filled with the Tensura skills the mod looks up, and one skill storage per entity.
package io.github.manasmods.manascore.skill.api;

import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.ability.skill.resist.ResistSkill;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public final class SkillAPI {
    private static final Registry<ManasSkill> SKILLS = new Registry<>(
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("manascore", "skills")));
    private static final Map<LivingEntity, SkillStorage> STORAGES = new WeakHashMap<>();

    static {
        for (String path : List.of("abnormal_condition_resistance", "darkness_attack_resistance",
                "earth_attack_resistance", "electricity_resistance", "flame_attack_resistance",
                "holy_attack_resistance", "light_attack_resistance", "magic_resistance",
                "physical_attack_resistance", "pain_resistance", "paralysis_resistance", "poison_resistance",
                "spiritual_attack_resistance", "thermal_fluctuation_resistance", "water_attack_resistance",
                "wind_attack_resistance", "cold_resistance", "heat_resistance", "pierce_resistance",
                "spatial_attack_resistance", "gravity_attack_resistance", "corrosion_resistance")) {
            tensura(path, new ResistSkill(ResistSkill.ResistType.RESISTANCE));
        }
        for (String path : List.of("physical_attack_nullification", "magic_nullification",
                "spiritual_attack_nullification")) {
            tensura(path, new ResistSkill(ResistSkill.ResistType.NULLIFICATION));
        }
        for (String path : List.of("wrath", "magic_sense", "dragon_ear", "infinite_regeneration",
                "demon_lord_haki", "multilayer_barrier", "spatial_motion")) {
            tensura(path, new ManasSkill());
        }
        tensura("flight", new Magic(20));
        tensura("magic_bullet", new Magic(0));
    }

    private static void tensura(String path, ManasSkill skill) {
        SKILLS.register(ResourceLocation.fromNamespaceAndPath("tensura", path), skill);
    }

    public static Registry<ManasSkill> getSkillRegistry() {
        return SKILLS;
    }

    public static synchronized SkillStorage getSkillsFrom(LivingEntity entity) {
        return STORAGES.computeIfAbsent(entity, SkillStorage::new);
    }

    private SkillAPI() {
    }
}
