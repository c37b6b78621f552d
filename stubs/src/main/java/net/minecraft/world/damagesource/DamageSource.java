// Stand-in for Minecraft's DamageSource (with Tensura's mixin fields): a damage type and its direct and causing entities.
package net.minecraft.world.damagesource;

import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.damage.TensuraDamageSource;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;

public class DamageSource implements TensuraDamageSource {
    private final Holder<DamageType> type;
    private final Entity directEntity;
    private final Entity causingEntity;
    private float barrierBypassLevel;
    private float resistanceBypassLevel;
    private Magic.MagicType magicType;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageType type() {
        return type.value();
    }

    public Entity getEntity() {
        return causingEntity;
    }

    public Entity getDirectEntity() {
        return directEntity;
    }

    @Override
    public float tensura$getBarrierBypassLevel() {
        return barrierBypassLevel;
    }

    @Override
    public void tensura$setBarrierBypassLevel(float level) {
        barrierBypassLevel = level;
    }

    @Override
    public float tensura$getResistanceBypassLevel() {
        return resistanceBypassLevel;
    }

    @Override
    public void tensura$setResistanceBypassLevel(float level) {
        resistanceBypassLevel = level;
    }

    @Override
    public void tensura$setMagicType(Magic.MagicType type) {
        magicType = type;
    }
}
