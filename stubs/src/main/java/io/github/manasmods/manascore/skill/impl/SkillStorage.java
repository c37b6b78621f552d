// Stand-in for ManasCore's SkillStorage: one entity's learned skills by id and the skills it is holding, ticked with the entity and saved with it.
package io.github.manasmods.manascore.skill.impl;

import host.EventLog;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillEvents;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class SkillStorage {
    private final LivingEntity owner;
    private final Map<ResourceLocation, ManasSkillInstance> skills = new LinkedHashMap<>();
    private final List<TickingSkill> heldSkills = new ArrayList<>();
    private boolean dirty;
    private boolean activeTick;

    public SkillStorage(LivingEntity owner) {
        this.owner = owner;
    }

    public Optional<ManasSkillInstance> getSkill(ResourceLocation id) {
        return Optional.ofNullable(skills.get(id));
    }

    public Optional<ManasSkillInstance> getSkill(ManasSkill skill) {
        return skills.values().stream().filter(instance -> instance.getSkill() == skill).findFirst();
    }

    public List<ManasSkillInstance> getLearnedSkills() {
        return List.copyOf(skills.values());
    }

    public boolean learnSkill(ManasSkillInstance instance, Component message) {
        ResourceLocation id = instance.getSkillId();
        if (id == null || skills.containsKey(id)) return false;
        skills.put(id, instance);
        dirty = true;
        log("learned " + id);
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
        log("forgot " + id);
        return true;
    }

    public void checkAndMarkDirty(ManasSkillInstance instance) {
        if (skills.containsValue(instance)) dirty = true;
    }

    public List<TickingSkill> getHeldSkills() {
        return heldSkills;
    }

    public boolean startHoldSkill(ManasSkillInstance instance, int keyNumber, int mode) {
        if (getSkill(instance.getSkill()).orElse(null) != instance || instance.onCoolDown(mode)
                || !instance.canInteractSkill(owner)) return false;
        for (TickingSkill held : heldSkills) {
            if (held.getKeyNumber() == keyNumber) return false;
        }
        heldSkills.add(new TickingSkill(instance.getSkill(), mode, keyNumber));
        log("holds " + instance.getSkillId() + " mode " + mode + " key " + keyNumber);
        return true;
    }

    public boolean handleSkillRelease(ManasSkillInstance instance, int keyNumber, int mode, boolean cancelled) {
        for (TickingSkill held : heldSkills) {
            if (held.getSkill() == instance.getSkill() && held.getKeyNumber() == keyNumber && held.getMode() == mode) {
                heldSkills.remove(held);
                log("released " + instance.getSkillId() + " mode " + mode + " after " + held.getDuration() + " ticks");
                return true;
            }
        }
        return false;
    }

    public void markActiveTick() {
        activeTick = true;
    }

    // The owner's server tick: cooldowns run down, toggled skills tick (pre event, onTick, post event), held skills tick and end on false.
    public void tick() {
        activeTick = false;
        for (ManasSkillInstance instance : List.copyOf(skills.values())) {
            instance.tickCoolDowns();
            if (!instance.canTick(owner) || SkillEvents.SKILL_PRE_TICK.invoker().tick(instance, owner).isFalse()) continue;
            instance.onTick(owner);
            SkillEvents.SKILL_POST_TICK.invoker().tick(instance, owner);
        }
        for (int i = 0; i < heldSkills.size(); i++) {
            TickingSkill held = heldSkills.get(i);
            if (held.tick(this, owner)) continue;
            heldSkills.remove(i--);
            log("stopped holding " + held.getSkill().getRegistryName() + " after " + held.getDuration() + " ticks");
        }
    }

    public ListTag save() {
        ListTag list = new ListTag();
        skills.values().forEach(instance -> list.add(instance.toNBT()));
        return list;
    }

    public void load(ListTag list) {
        skills.clear();
        heldSkills.clear();
        for (int i = 0; i < list.size(); i++) {
            ManasSkillInstance instance = ManasSkillInstance.fromNBT(list.getCompound(i));
            if (instance != null) skills.put(instance.getSkillId(), instance);
        }
    }

    private void log(String what) {
        EventLog.log("skill: " + EventLog.name(owner) + " " + what);
    }
}
