/*
 * Links Milim to a Satanael skill from another mod, reaching it only through its registry name and
 * through reflection on that mod's config. It grants Satanael once, tracked by a persistent flag,
 * to a Milim holding Wrath. It strips the stampede weakness after every Satanael post-tick event,
 * decides when a stampede or domination channel may start, and on exact matching mod versions runs
 * an extra skill tick between native pulses. Settings are re-read on every query; one reflective
 * failure disables them, after which stampede readiness and domination are false and combat
 * recovery is zero.
 */
package dev.fenlelio.entity;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.manascore.skill.impl.TickingSkill;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;

import org.slf4j.LoggerFactory;

public final class MilimSatanaelCompat {
	/**
	 * Registry name shared with the combat and controller classes for skill lookups and matching.
	 */
	static final ResourceLocation SATANAEL = ResourceLocation.fromNamespaceAndPath("foxablazeultimate", "satanael");
	private static final ResourceLocation WEAKNESS_EFFECT = ResourceLocation.fromNamespaceAndPath("foxablazeultimate", "satanael_weakness");
	private static final ResourceLocation WEAKNESS_ATTACK = ResourceLocation.fromNamespaceAndPath("foxablazeultimate", "satanael_stampede_weakness");
	/**
	 * Persistent-data key recording that Satanael was present once, so a Milim that later loses
	 * the skill is not granted it again.
	 */
	private static final String GRANTED = "FenleLioSatanaelGranted";
	/**
	 * Set after a reflective failure and never cleared, so settings() stops retrying.
	 */
	private static boolean settingsUnavailable;

	// Extra ticking between native pulses only for the exact mod versions it was checked against
	private static final class AuditedTiming {
		/**
		 * Holder class, so the mod list is queried only when ENABLED is first read. Both version
		 * strings must match exactly.
		 */
		private static final boolean ENABLED =
				version("foxablazeultimate", "1.0.6.3") && version("manascore_skill", "4.0.0.0");
	}

	private record Settings(
			double radius,
			double requiredWrath,
			double recoveryFraction
	) {}

	public static void registerEvents() {
		// The weakness is cleared right after Satanael's own tick on Milim, so weakness applied
		// during that tick does not stay on her.
		SkillEvents.SKILL_POST_TICK.register((instance, owner) -> {
			if (owner instanceof MilimEntity milim && SATANAEL.equals(instance.getSkill().getRegistryName())) {
				clearStampedeWeakness(milim, SkillAPI.getSkillsFrom(milim), instance);
			}
		});
	}

	static void clearStampedeWeakness(
			MilimEntity milim,
			SkillStorage skills,
			ManasSkillInstance skill
	) {
		if (milim.level().isClientSide) {
			return;
		}
		// getTag can return null, in which case only the effect and the attack modifier are
		// removed. Dropping the end time also stops the wrath pulse and stampedeReady from
		// treating Milim as weakened.
		CompoundTag tag = skill.getTag();
		if (tag != null && tag.contains("SatanaelWeaknessEnd")) {
			tag.remove("SatanaelWeaknessEnd");
			skills.checkAndMarkDirty(skill);
		}
		BuiltInRegistries.MOB_EFFECT.getHolder(WEAKNESS_EFFECT).ifPresent(milim::removeEffect);
		AttributeInstance attack = milim.getAttribute(Attributes.ATTACK_DAMAGE);
		if (attack != null) attack.removeModifier(WEAKNESS_ATTACK);
	}

	static ManasSkillInstance findOrUpgrade(
			MilimEntity milim,
			SkillStorage skills,
			ManasSkillInstance wrath
	) {
		// An existing Satanael, however it was obtained, sets the flag, so Milim is not upgraded
		// again after losing it.
		ManasSkillInstance existing = skills.getSkill(SATANAEL).orElse(null);
		if (existing != null) {
			milim.getPersistentData().putBoolean(GRANTED, true);
			return existing;
		}
		if (wrath == null
				|| milim.getPersistentData().getBoolean(GRANTED)
				|| !milim.isAlive()
				|| milim.isDemo()
				|| milim.isDebugAnimation()) {
			return null;
		}
		ManasSkill registered = SkillAPI.getSkillRegistry().get(SATANAEL);
		if (registered == null) {
			return null;
		}
		// If learning fails, the flag stays unset and the grant is retried on the next call.
		boolean granted = skills.learnSkill(registered.createDefaultInstance(), null);
		if (!granted) {
			return null;
		}
		milim.getPersistentData().putBoolean(GRANTED, true);
		return skills.getSkill(SATANAEL).orElse(null);
	}

	static boolean stampedeReady(ManasSkillInstance skill, MilimEntity milim) {
		CompoundTag tag = skill.getTag();
		// Ready needs a tag, no active stampede, no cooldown in mode 1 and an expired weakness.
		// With the epsilon, stored wrath 49.99995 against a required 50 still counts as ready.
		if (tag == null || tag.contains("SatanaelStampedeEnd")
				|| skill.onCoolDown(1)
				|| tag.getLong("SatanaelWeaknessEnd") > milim.level().getGameTime()) {
			return false;
		}
		Settings settings = settings();
		return settings != null
				&& tag.getDouble("SatanaelWrathValue") + 0.0001D >= settings.requiredWrath;
	}

	/**
	 * Example: two hostile zombies next to a villager that targets nobody gives false. An enemy
	 * player is allowed but is not counted, because only mobs are controllable.
	 */
	static boolean safeDominationGroup(MilimEntity milim) {
		Settings settings = settings();
		if (settings == null || settings.radius <= 0.0D) return false;
		int controllableEnemies = 0;
		for (LivingEntity entity : milim.level().getEntitiesOfClass(
				LivingEntity.class,
				milim.getBoundingBox().inflate(settings.radius))) {
			if (entity == milim
					|| !entity.isAlive()
					|| entity.isSpectator()
					|| entity.isAlliedTo(milim)
					|| milim.isAlliedTo(entity)
					|| entity instanceof Player player && player.isCreative()) {
				continue;
			}
			// One non-allied bystander that is not an enemy returns false at once, however many
			// enemies were already counted.
			if (!isEnemy(milim, entity)) {
				return false;
			}
			if (!(entity instanceof Mob) || SkillUtils.isSkillToggled(entity,
					ResistanceSkills.SPIRITUAL_ATTACK_NULLIFICATION.get())) {
				continue;
			}
			controllableEnemies++;
		}
		return controllableEnemies >= 2;
	}

	static double combatRecoveryFraction() {
		Settings settings = settings();
		return settings == null ? 0.0D : settings.recoveryFraction;
	}

	/**
	 * Non-mobs count as enemies only when they are Milim's own target; mobs also count when they
	 * are Enemy-typed or target Milim or one of her allies.
	 */
	private static boolean isEnemy(MilimEntity milim, LivingEntity entity) {
		if (entity == milim.getTarget()) return true;
		if (entity instanceof Mob mob) {
			if (entity instanceof Enemy) return true;
			LivingEntity victim = mob.getTarget();
			return victim == milim || victim != null && milim.isAlliedTo(victim);
		}
		return false;
	}

	/**
	 * Replaces each held entry of this skill with mode 0 and zero duration by a TickingSkill with
	 * the same skill and key number. Its tick re-checks Milim's combat state and the domination
	 * group first, and any failed check returns false without running the original tick.
	 */
	static void guardDominationChannel(SkillStorage skills, ManasSkillInstance instance) {
		for (int i = 0; i < skills.getHeldSkills().size(); i++) {
			TickingSkill channel = skills.getHeldSkills().get(i);
			if (channel.getSkill() != instance.getSkill()
					|| channel.getMode() != 0
					|| channel.getDuration() != 0) {
				continue;
			}
			skills.getHeldSkills().set(i, new TickingSkill(
					channel.getSkill(), 0, channel.getKeyNumber()) {
				@Override
				public boolean tick(SkillStorage storage, LivingEntity entity) {
					return entity instanceof MilimEntity channelMilim
							&& channelMilim.hasCombatTarget()
							&& !channelMilim.isNoAi()
							&& !channelMilim.isDemo()
							&& !channelMilim.isDebugAnimation()
							&& !channelMilim.isOrderedToSit()
							&& safeDominationGroup(channelMilim)
							&& super.tick(storage, entity);
				}
			});
		}
	}

	/**
	 * Runs one additional skill tick with the pre-tick and post-tick events, then marks the skill
	 * dirty. Server ticks that are multiples of 100 are skipped, so the extra tick lands only
	 * between them.
	 */
	static void tickBetweenNativePulses(
			MilimEntity milim,
			SkillStorage skills,
			ManasSkillInstance skill
	) {
		if (!AuditedTiming.ENABLED
				|| milim.level().getServer() == null
				|| milim.level().getServer().getTickCount() % 100 == 0
				|| !skill.canTick(milim)
				|| !skill.canInteractSkill(milim)) {
			return;
		}
		// A false pre-tick answer skips the tick and the post-tick event; the post-tick event also
		// triggers the weakness clearing registered above.
		if (SkillEvents.SKILL_PRE_TICK.invoker().tick(skill, milim).isFalse()) return;
		skill.onTick(milim);
		SkillEvents.SKILL_POST_TICK.invoker().tick(skill, milim);
		skills.checkAndMarkDirty(skill);
		if (skill.onCoolDown(1)) skills.markActiveTick();
	}

	private static Settings settings() {
		if (settingsUnavailable) return null;
		try {
			Class<?> configClass = Class.forName("com.foxablazeultimate.config.SatanaelConfig");
			Object config = configClass.getMethod("get").invoke(null);
			if (config == null) return null;
			Object settings = configClass.getField("Satanael").get(config);
			// Radius and recovery are floored at 0 and wrath is clamped to 0–100, so a configured
			// wrath of 150 becomes 100. A null config returns null without disabling later reads.
			Class<?> type = settings.getClass();
			double radius = type.getField("dominationRadius").getDouble(settings);
			double wrath = type.getField("stampedeRequiredWrath").getDouble(settings);
			double recovery = type.getField("combatMagiculeRecoveryFraction").getDouble(settings);
			return new Settings(Math.max(0.0D, radius),
					Math.max(0.0D, Math.min(100.0D, wrath)),
					Math.max(0.0D, recovery));
		} catch (ReflectiveOperationException | LinkageError exception) {
			settingsUnavailable = true;
			LoggerFactory.getLogger(MilimSatanaelCompat.class).warn(
					"Could not read optional Satanael settings; Milim will use its passive reactor only",
					exception);
			return null;
		}
	}

	private MilimSatanaelCompat() {
	}

	/**
	 * An absent mod yields false; otherwise the version string must equal the expected one
	 * exactly.
	 */
	private static boolean version(String modId, String expected) {
		return ModList.get().getModContainerById(modId)
				.map(container -> expected.equals(container.getModInfo().getVersion().toString()))
				.orElse(false);
	}
}
