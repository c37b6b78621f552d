// Stand-in for Tensura's ResistSkill: a skill that resists or nullifies a kind of damage.
package io.github.manasmods.tensura.ability.skill.resist;

import io.github.manasmods.manascore.skill.api.ManasSkill;

public class ResistSkill extends ManasSkill {
    private final ResistType resistType;

    public ResistSkill(ResistType resistType) {
        this.resistType = resistType;
    }

    public ResistType getResistType() {
        return resistType;
    }

    public enum ResistType {
        RESISTANCE, NULLIFICATION
    }
}
