// Stand-in for Tensura's TensuraTamableEntity: a tamable Tensura mob with the Tensura energy attributes and its ground spawn rule.
package io.github.manasmods.tensura.entity.template;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class TensuraTamableEntity extends TamableAnimal {
    protected TensuraTamableEntity(EntityType<? extends TensuraTamableEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder setAttributes() {
        AttributeSupplier.Builder builder = Mob.createMobAttributes();
        for (Holder<Attribute> attribute : List.of(TensuraAttributes.MAX_MAGICULE, TensuraAttributes.MAX_AURA,
                TensuraAttributes.LIMITED_SPIRITUAL_MAX_MAGICULE, TensuraAttributes.MAGICULE_GAIN,
                TensuraAttributes.MULTILAYER_BARRIER)) {
            builder.add(attribute, attribute.value().getDefaultValue());
        }
        return builder;
    }

    public static boolean checkTensuraMobSpawnRules(EntityType<? extends Mob> type, ServerLevelAccessor level,
            MobSpawnType reason, BlockPos pos, RandomSource random) {
        return level.getBlockState(pos.below()).getBlock().isSolid() && level.getBlockState(pos).isAir();
    }
}
