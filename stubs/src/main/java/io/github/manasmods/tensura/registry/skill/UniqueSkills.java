// Stand-in for Tensura's UniqueSkills: handles on the registered unique skills.
package io.github.manasmods.tensura.registry.skill;

import io.github.manasmods.manascore.skill.api.ManasSkill;

import java.util.function.Supplier;

public final class UniqueSkills {
    public static final Supplier<ManasSkill> WRATH = ResistanceSkills.skill("wrath");

    private UniqueSkills() {
    }
}
