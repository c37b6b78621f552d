// Stand-in for Tensura's Magic: a skill cast after a casting time.
package io.github.manasmods.tensura.ability.magic;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.world.entity.LivingEntity;

public class Magic extends ManasSkill {
    private final int castingTime;

    public Magic(int castingTime) {
        this.castingTime = castingTime;
    }

    public int getCastingTime(ManasSkillInstance instance, LivingEntity caster) {
        return castingTime;
    }

    public enum MagicType {
        MISC
    }
}
