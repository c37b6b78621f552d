/*
 * Drives Milim's Wrath and Satanael skills each tick. When the compat upgrade yields Satanael,
 * Wrath is released and toggled off. Satanael is then toggled on only while fighting and fed
 * combat pulses. It also starts a stampede in mode 1 and a domination channel in mode 0. Without
 * Satanael, Wrath holds breeder mode 0 during a fight unless it is mastered and toggled, and is
 * released outside a fight.
 */
package dev.fenlelio.entity;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.manascore.skill.impl.TickingSkill;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ability.IAbility;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

final class MilimWrathController {
	/**
	 * Mode for Wrath's breeder hold; start() also uses it as the preset slot and the key number.
	 */
	private static final int BREEDER = 0;

	static void tick(MilimEntity milim) {
		SkillStorage skills = SkillAPI.getSkillsFrom(milim);
		ManasSkillInstance wrath = skills.getSkill(UniqueSkills.WRATH.get()).orElse(null);
		ManasSkillInstance satanael = MilimSatanaelCompat.findOrUpgrade(milim, skills, wrath);
		if (satanael != null) {
			MilimSatanaelCompat.clearStampedeWeakness(milim, skills, satanael);
			if (wrath != null) {
				release(skills, wrath, held(skills, wrath));
				toggle(milim, skills, wrath, false);
			}
			tickSatanael(milim, skills, satanael);
			return;
		}
		if (wrath == null) return;
		TickingSkill held = held(skills, wrath);
		LivingEntity target = milim.getTarget();
		boolean fighting = fighting(milim, target);
		if (!fighting || !wrath.canInteractSkill(milim)) {
			release(skills, wrath, held);
			return;
		}
		// Mastered and toggled Wrath counts as a passive breeder, so any held channel is released
		// and no new one is started.
		boolean passiveBreeder = wrath.isMastered(milim) && wrath.isToggled();
		if (held != null && (held.getMode() != BREEDER || passiveBreeder)) {
			release(skills, wrath, held);
			held = null;
		}
		if (held == null && !passiveBreeder) {
			start(milim, skills, wrath, BREEDER);
		}
	}

	private static void tickSatanael(MilimEntity milim, SkillStorage skills, ManasSkillInstance skill) {
		LivingEntity target = milim.getTarget();
		boolean fighting = fighting(milim, target) && skill.canInteractSkill(milim);
		toggle(milim, skills, skill, fighting);
		milim.tickSatanaelCombat(skills, skill, fighting);
		TickingSkill channel = held(skills, skill);
		if (!fighting) {
			release(skills, skill, channel);
			MilimSatanaelCompat.tickBetweenNativePulses(milim, skills, skill);
			return;
		}
		// Checked every 20 ticks: the target must be within 32 blocks (1024 = 32²), and either
		// Milim is at or below 60% health or the target has at least max(200, 4 × base attack)
		// health. For example, a base attack of 80 requires 320 target health.
		if (milim.tickCount % 20 == 0 && MilimSatanaelCompat.stampedeReady(skill, milim)
				&& milim.distanceToSqr(target) <= 1024.0D
				&& (milim.getHealth() <= milim.getMaxHealth() * 0.60F
				|| target.getHealth() >= Math.max(200.0D,
				milim.getAttributeBaseValue(Attributes.ATTACK_DAMAGE) * 4.0D))) {
			// The current channel is released before mode 1 starts. After a successful start, the
			// new hold is released in the same tick.
			release(skills, skill, channel);
			channel = null;
			if (start(milim, skills, skill, 1)) {
				release(skills, skill, held(skills, skill));
			}
		}
		// A channel that is not mode 0, has lasted 60 ticks, or whose group is no longer safe is
		// released. The next domination attempt is then held off for 80 game ticks through
		// persistent data.
		if (channel != null && (channel.getMode() != 0
				|| channel.getDuration() >= 60
				|| !MilimSatanaelCompat.safeDominationGroup(milim))) {
			release(skills, skill, channel);
			milim.getPersistentData().putLong("FenleLioSatanaelNextDomination",
					milim.level().getGameTime() + 80L);
		} else if (channel == null && milim.tickCount % 20 == 0
				&& milim.level().getGameTime() >= milim.getPersistentData()
				.getLong("FenleLioSatanaelNextDomination")
				&& MilimSatanaelCompat.safeDominationGroup(milim)
				&& start(milim, skills, skill, 0)) {
			// The new domination channel is wrapped so that it re-checks combat and the group
			// safety on each of its ticks.
			MilimSatanaelCompat.guardDominationChannel(skills, skill);
		}
		MilimSatanaelCompat.tickBetweenNativePulses(milim, skills, skill);
	}

	/**
	 * Also excludes invulnerable players, such as those in creative mode.
	 */
	private static boolean fighting(MilimEntity milim, LivingEntity target) {
		return milim.isAlive()
				&& !milim.isDemo()
				&& !milim.isNoAi()
				&& !milim.isDebugAnimation()
				&& !milim.isOrderedToSit()
				&& target != null
				&& target.level() == milim.level()
				&& target.isAlive()
				&& !target.isSpectator()
				&& milim.canAttack(target)
				&& (!(target instanceof Player player) || !player.getAbilities().invulnerable);
	}

	/**
	 * Returns the first held entry of the same skill, or null.
	 */
	private static TickingSkill held(SkillStorage skills, ManasSkillInstance skill) {
		return skills.getHeldSkills().stream()
				.filter(held -> held.getSkill() == skill.getSkill())
				.findFirst()
				.orElse(null);
	}

	/**
	 * Does nothing when already in the requested state; turning off always proceeds, while turning
	 * on needs a toggleable and usable skill.
	 */
	private static void toggle(MilimEntity milim, SkillStorage skills, ManasSkillInstance skill, boolean enabled) {
		if (skill.isToggled() == enabled) return;
		if (enabled && (!skill.canBeToggled(milim) || !skill.canInteractSkill(milim))) return;
		skill.setToggled(enabled);
		if (enabled) skill.onToggleOn(milim);
		else skill.onToggleOff(milim);
		skills.checkAndMarkDirty(skill);
	}

	/**
	 * mode is passed for every numeric argument. The skill is first put into that slot of the
	 * active preset when missing, then the hold is started.
	 */
	private static boolean start(MilimEntity milim, SkillStorage skills, ManasSkillInstance skill, int mode) {
		IAbility abilities = TensuraStorages.getAbilityFrom(milim);
		if (!abilities.isAbilityInActivePreset(mode, skill.getSkill(), mode)) {
			abilities.setAbilitySlot(mode, skill.getSkill(), mode);
			abilities.markDirty();
		}
		return skills.startHoldSkill(skill, mode, mode);
	}

	/**
	 * A null entry is ignored, so callers pass held() results directly.
	 */
	private static void release(SkillStorage skills, ManasSkillInstance skill, TickingSkill held) {
		if (held != null) skills.handleSkillRelease(skill, held.getKeyNumber(), held.getMode(), false);
	}

	private MilimWrathController() {}
}
