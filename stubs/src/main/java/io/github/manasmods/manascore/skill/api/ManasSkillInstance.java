// Stand-in for ManasCore's ManasSkillInstance: one entity's copy of a skill with its tag, mastery, toggle and cooldowns.
package io.github.manasmods.manascore.skill.api;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class ManasSkillInstance {
    private final ManasSkill skill;
    private final Map<Integer, Integer> cooldowns = new HashMap<>();
    private CompoundTag tag;
    private double mastery;
    private boolean toggled;

    public ManasSkillInstance(ManasSkill skill) {
        this.skill = skill;
    }

    public ManasSkill getSkill() {
        return skill;
    }

    public ResourceLocation getSkillId() {
        return skill.getRegistryName();
    }

    public CompoundTag getTag() {
        return tag;
    }

    public CompoundTag getOrCreateTag() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public boolean onCoolDown(int mode) {
        return cooldowns.getOrDefault(mode, 0) > 0;
    }

    public boolean canTick(LivingEntity entity) {
        return toggled && entity.isAlive();
    }

    public boolean canInteractSkill(LivingEntity entity) {
        return mastery >= 0.0 && entity.isAlive();
    }

    public void onTick(LivingEntity entity) {
        skill.onTick(this, entity);
    }

    // Each tick of the owner's storage: every cooldown goes down by one.
    public void tickCoolDowns() {
        cooldowns.replaceAll((mode, ticks) -> Math.max(0, ticks - 1));
    }

    public boolean isToggled() {
        return toggled;
    }

    public void setToggled(boolean toggled) {
        this.toggled = toggled;
    }

    public boolean canBeToggled(LivingEntity entity) {
        return mastery >= 0.0 && entity.isAlive();
    }

    public void onToggleOn(LivingEntity entity) {
        skill.onToggleOn(this, entity);
    }

    public void onToggleOff(LivingEntity entity) {
        skill.onToggleOff(this, entity);
    }

    public boolean isMastered(LivingEntity entity) {
        return mastery >= 100.0;
    }

    public double getMastery() {
        return mastery;
    }

    public void setMastery(double mastery) {
        this.mastery = mastery;
    }

    public void onLearnSkill(LivingEntity entity) {
    }

    public CompoundTag toNBT() {
        CompoundTag entry = new CompoundTag();
        entry.putString("Skill", getSkillId().toString());
        entry.putDouble("Mastery", mastery);
        entry.putBoolean("Toggled", toggled);
        if (tag != null) entry.put("Tag", tag.copy());
        return entry;
    }

    // The instance a saved entry describes; null when its skill is no longer registered.
    public static ManasSkillInstance fromNBT(CompoundTag entry) {
        ManasSkill skill = SkillAPI.getSkillRegistry().get(ResourceLocation.parse(entry.getString("Skill")));
        if (skill == null) return null;
        ManasSkillInstance instance = skill.createDefaultInstance();
        instance.mastery = entry.getDouble("Mastery");
        instance.toggled = entry.getBoolean("Toggled");
        if (entry.contains("Tag")) instance.tag = entry.getCompound("Tag").copy();
        return instance;
    }
}
