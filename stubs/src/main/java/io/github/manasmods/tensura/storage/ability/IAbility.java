// Stand-in for Tensura's IAbility: an entity's ability preset slots (skill and mode per slot).
package io.github.manasmods.tensura.storage.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;

public interface IAbility {
    boolean isAbilityInActivePreset(int slot, ManasSkill skill, int mode);

    void setAbilitySlot(int slot, ManasSkill skill, int mode);

    boolean removeSkillFromPresets(ManasSkill skill);

    void markDirty();
}
