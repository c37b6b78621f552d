// Stand-in for Tensura's TensuraEntityTypes: the aura bullet's entity type, the spawn-rate config and the spawn rolls.
package io.github.manasmods.tensura.registry.entity;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.tensura.config.entity.SpawnRateConfig;
import io.github.manasmods.tensura.entity.projectile.magic.AuraBulletProjectile;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.LevelAccessor;

public final class TensuraEntityTypes {
    public static final EntityType<AuraBulletProjectile> AURA_BULLET = EntityType.Builder
            .<AuraBulletProjectile>of(AuraBulletProjectile::new, MobCategory.MISC)
            .sized(0.5F, 0.5F)
            .build("tensura:aura_bullet");
    public static final SpawnRateConfig CONFIG = ConfigRegistry.getConfig(SpawnRateConfig.class);

    public static boolean rollSpawn(int chance, LevelAccessor level, MobSpawnType reason) {
        return rollChance(chance, level.getRandom());
    }

    public static boolean rollChance(int chance, RandomSource random) {
        return random.nextInt(100) < chance;
    }

    private TensuraEntityTypes() {
    }
}
