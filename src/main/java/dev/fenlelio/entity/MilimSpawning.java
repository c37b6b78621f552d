/*
 * Registers Milim's ground spawn placement with the Tensura mob rule, replacing any earlier rule,
 * and gates natural and chunk-generation spawns. checkSpawnChance rolls the Tensura otherworlder
 * spawn chance first, then rollVariant, which reuses the Shizu or Hinata special-variant chance
 * selected by config.
 */
package dev.fenlelio.entity;

import dev.fenlelio.FenleLioConfig;
import dev.fenlelio.registry.FoxEntities;

import io.github.manasmods.tensura.config.entity.SpawnRateConfig;
import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;
import io.github.manasmods.tensura.registry.entity.TensuraEntityTypes;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

@EventBusSubscriber(modid = "fenlelio", bus = EventBusSubscriber.Bus.MOD)
public final class MilimSpawning {
	@SubscribeEvent
	public static void register(RegisterSpawnPlacementsEvent event) {
		event.register(
				FoxEntities.MILIM.get(),
				SpawnPlacementTypes.ON_GROUND,
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				TensuraTamableEntity::checkTensuraMobSpawnRules,
				RegisterSpawnPlacementsEvent.Operation.REPLACE);
	}

	public static boolean checkSpawnChance(LevelAccessor level, MobSpawnType reason) {
		// Every other spawn reason is allowed without a roll.
		if (reason != MobSpawnType.NATURAL && reason != MobSpawnType.CHUNK_GENERATION) return true;
		SpawnRateConfig config = TensuraEntityTypes.CONFIG;
		return TensuraEntityTypes.rollSpawn(config.SpawnChance.otherworlder, level, reason)
				&& rollVariant(FenleLioConfig.NATURAL_SPAWN_REFERENCE.get(),
				config.SpecialVariant.shizuChance,
				config.SpecialVariant.hinataChance,
				level.getRandom());
	}

	/**
	 * The Shizu chance is always rolled first. For any reference other than SHIZU, Milim passes
	 * only when the Shizu roll fails and the Hinata roll succeeds, so both rolls succeeding yields
	 * false.
	 */
	static boolean rollVariant(FenleLioConfig.SpawnReference reference, int shizu, int hinata, RandomSource random) {
		boolean shizuRoll = TensuraEntityTypes.rollChance(shizu, random);
		if (reference == FenleLioConfig.SpawnReference.SHIZU) return shizuRoll;
		return !shizuRoll && TensuraEntityTypes.rollChance(hinata, random);
	}

	private MilimSpawning() {
	}
}
