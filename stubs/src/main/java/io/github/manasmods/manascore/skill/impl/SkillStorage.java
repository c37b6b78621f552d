// Stand-in for ManasCore's SkillStorage: one entity's learned skills by id and the skills it is holding.
package io.github.manasmods.manascore.skill.impl;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class SkillStorage {
    private final Map<ResourceLocation, ManasSkillInstance> skills = new LinkedHashMap<>();
    private final List<TickingSkill> heldSkills = new ArrayList<>();
    private boolean dirty;
    private boolean activeTick;

    public Optional<ManasSkillInstance> getSkill(ResourceLocation id) {
        return Optional.ofNullable(skills.get(id));
    }

    public Optional<ManasSkillInstance> getSkill(ManasSkill skill) {
        return skills.values().stream().filter(instance -> instance.getSkill() == skill).findFirst();
    }

    public boolean learnSkill(ManasSkillInstance instance, Component message) {
        ResourceLocation id = instance.getSkillId();
        if (id == null || skills.containsKey(id)) return false;
        skills.put(id, instance);
        dirty = true;
        return true;
    }

    public boolean forgetSkill(ManasSkill skill) {
        ResourceLocation id = skill.getRegistryName();
        return id != null && forgetSkill(id, null);
    }

    public boolean forgetSkill(ResourceLocation id, Component message) {
        ManasSkillInstance removed = skills.remove(id);
        if (removed == null) return false;
        heldSkills.removeIf(held -> held.getSkill() == removed.getSkill());
        dirty = true;
        return true;
    }

    public void checkAndMarkDirty(ManasSkillInstance instance) {
        if (skills.containsValue(instance)) dirty = true;
    }

    public List<TickingSkill> getHeldSkills() {
        return heldSkills;
    }

    public boolean startHoldSkill(ManasSkillInstance instance, int keyNumber, int mode) {
        if (getSkill(instance.getSkill()).orElse(null) != instance || instance.onCoolDown(mode)) return false;
        for (TickingSkill held : heldSkills) {
            if (held.getKeyNumber() == keyNumber) return false;
        }
        heldSkills.add(new TickingSkill(instance.getSkill(), mode, keyNumber));
        return true;
    }

    public boolean handleSkillRelease(ManasSkillInstance instance, int keyNumber, int mode, boolean cancelled) {
        return heldSkills.removeIf(held -> held.getSkill() == instance.getSkill()
                && held.getKeyNumber() == keyNumber && held.getMode() == mode);
    }

    public void markActiveTick() {
        activeTick = true;
    }
}
