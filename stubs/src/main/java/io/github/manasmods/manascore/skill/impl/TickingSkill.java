// Stand-in for ManasCore's TickingSkill: a held skill, counting the ticks it has been held.
package io.github.manasmods.manascore.skill.impl;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.world.entity.LivingEntity;

public class TickingSkill {
    private final ManasSkill skill;
    private final int mode;
    private final int keyNumber;
    private int duration;

    public TickingSkill(ManasSkill skill, int mode, int keyNumber) {
        this.skill = skill;
        this.mode = mode;
        this.keyNumber = keyNumber;
    }

    public ManasSkill getSkill() {
        return skill;
    }

    public int getMode() {
        return mode;
    }

    public int getDuration() {
        return duration;
    }

    public int getKeyNumber() {
        return keyNumber;
    }

    public boolean tick(SkillStorage storage, LivingEntity entity) {
        ManasSkillInstance instance = storage.getSkill(skill).orElse(null);
        if (instance == null || !instance.canInteractSkill(entity)) return false;
        duration++;
        return true;
    }
}
