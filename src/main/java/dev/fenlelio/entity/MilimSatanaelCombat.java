/*
 * Turns Milim's combat contact into Satanael wrath gain and magicule recovery, on the server only.
 * contact() records the level game time of a hit and stamps the skill tag with Milim's entity tick
 * count. tick() is called with the current fighting state and pulses once every 20 entity ticks
 * while the last contact is at most 40 game ticks old. Each pulse adds wrath (capped at 100)
 * unless the skill is cooling down, stampeding or weakened; when the skill is toggled, it also
 * restores magicule toward the lower of the natural and limited maxima.
 */
package dev.fenlelio.entity;

import dev.fenlelio.FenleLioConfig;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

final class MilimSatanaelCombat {
	private final MilimEntity milim;
	/**
	 * Sentinel far in the past, so now - lastContact always exceeds 40 until a real contact
	 * happens; halving Long.MIN_VALUE keeps that subtraction from wrapping around.
	 */
	private long lastContact = Long.MIN_VALUE / 2L;

	MilimSatanaelCombat(MilimEntity milim) {
		this.milim = milim;
	}

	void reset() {
		lastContact = Long.MIN_VALUE / 2L;
	}

	private boolean enabled() {
		return !milim.level().isClientSide
				&& milim.isAlive()
				&& !milim.isNoAi()
				&& !milim.isDemo()
				&& !milim.isDebugAnimation()
				&& !milim.isOrderedToSit();
	}

	/**
	 * Any failed eligibility check, or a missing or unusable Satanael skill, leaves all state
	 * untouched. Otherwise the combat and decay stamps are both set to the same entity tick.
	 */
	void contact(LivingEntity opponent) {
		if (!enabled() || opponent == null
				|| opponent.level() != milim.level()
				|| !opponent.isAlive()
				|| opponent.isSpectator()
				|| !milim.canAttack(opponent)) {
			return;
		}
		ManasSkillInstance skill = SkillAPI.getSkillsFrom(milim).getSkill(MilimSatanaelCompat.SATANAEL).orElse(null);
		if (skill == null || !skill.canInteractSkill(milim)) {
			return;
		}
		// lastContact uses level game time while the tag stamps use milim.tickCount; tick()
		// compares lastContact only against game time, so the two clocks must not be mixed.
		lastContact = milim.level().getGameTime();
		CompoundTag tag = skill.getOrCreateTag();
		int now = milim.tickCount;
		tag.putInt("SatanaelLastCombatTick", now);
		tag.putInt("SatanaelLastDecayTick", now);
		SkillAPI.getSkillsFrom(milim).checkAndMarkDirty(skill);
	}

	void tick(SkillStorage skills, ManasSkillInstance skill, boolean fighting) {
		if (!enabled() || !fighting) {
			reset();
			return;
		}
		// Example: a contact at game time 1000 allows pulses up to game time 1040, on entity ticks
		// divisible by 20; a contact time later than now is rejected.
		long now = milim.level().getGameTime();
		// Only pulse once per second while contact happened within the last two seconds
		if (now < lastContact || now - lastContact > 40L || milim.tickCount % 20 != 0) {
			return;
		}

		CompoundTag tag = skill.getOrCreateTag();
		if (!skill.onCoolDown(1) && !tag.contains("SatanaelStampedeEnd") && tag.getLong("SatanaelWeaknessEnd") <= now) {
			// The injured gain applies strictly below half health: with max health 100, health 49
			// uses the injured value and health 50 uses the combat value. Math.max clamps a
			// negative stored wrath to 0 before the gain is added.
			double gain = milim.getHealth() < milim.getMaxHealth() * 0.5F
					? FenleLioConfig.SATANAEL_INJURED_WRATH.get()
					: FenleLioConfig.SATANAEL_COMBAT_WRATH.get();
			double previous = tag.getDouble("SatanaelWrathValue");
			tag.putDouble("SatanaelWrathValue", Math.min(100.0D, Math.max(0.0D, previous) + gain));
			skills.checkAndMarkDirty(skill);
		}
		if (!skill.isToggled()) {
			return;
		}
		double naturalMaximum = milim.getAttributeValue(TensuraAttributes.MAX_MAGICULE);
		double limit = milim.getAttributeValue(TensuraAttributes.LIMITED_SPIRITUAL_MAX_MAGICULE);
		// A limit of 0 or less means there is no limited maximum. Example: natural 1000 and limit
		// 600 caps magicule at 600, while recovery is still 1000 times the fraction.
		double maximum = limit > 0.0D ? Math.min(naturalMaximum, limit) : naturalMaximum;
		IExistence existence = TensuraStorages.getExistenceFrom(milim);
		double current = existence.getMagicule();
		double recovery = naturalMaximum * MilimSatanaelCompat.combatRecoveryFraction();
		if (recovery > 0.0D && current < maximum) {
			existence.setMagicule(Math.min(maximum, current + recovery));
			existence.markDirty();
		}
	}
}
