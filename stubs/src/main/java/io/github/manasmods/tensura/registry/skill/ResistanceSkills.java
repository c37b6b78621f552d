// Stand-in for Tensura's ResistanceSkills: handles on the registered resistance and nullification skills.
package io.github.manasmods.tensura.registry.skill;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class ResistanceSkills {
    public static final Supplier<ManasSkill> PHYSICAL_ATTACK_NULLIFICATION = skill("physical_attack_nullification");
    public static final Supplier<ManasSkill> MAGIC_NULLIFICATION = skill("magic_nullification");
    public static final Supplier<ManasSkill> SPIRITUAL_ATTACK_NULLIFICATION = skill("spiritual_attack_nullification");

    static Supplier<ManasSkill> skill(String path) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("tensura", path);
        return () -> SkillAPI.getSkillRegistry().get(id);
    }

    private ResistanceSkills() {
    }
}
