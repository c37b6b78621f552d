// Stand-in for Minecraft's OwnerHurtTargetGoal: a tamed mob targets whatever its owner last hurt.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

/**
 * The game's class extends TargetGoal, not OwnerHurtByTargetGoal.
 */
public class OwnerHurtTargetGoal extends OwnerHurtByTargetGoal {
    public OwnerHurtTargetGoal(TamableAnimal tamable) {
        super(tamable);
    }

    @Override
    LivingEntity recorded(LivingEntity owner) {
        return owner.getLastHurtMob();
    }

    @Override
    int recordedAt(LivingEntity owner) {
        return owner.getLastHurtMobTimestamp();
    }
}
