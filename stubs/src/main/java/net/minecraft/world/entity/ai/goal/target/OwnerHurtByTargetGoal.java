// Stand-in for Minecraft's OwnerHurtByTargetGoal: a tamed mob targets whoever last hurt its owner.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

public class OwnerHurtByTargetGoal extends TargetGoal {
    private final TamableAnimal tamable;
    private LivingEntity ownerRecord;
    private int timestamp;

    public OwnerHurtByTargetGoal(TamableAnimal tamable) {
        super(tamable);
        this.tamable = tamable;
    }

    // The owner's record this goal follows: who last hurt the owner, and when.
    LivingEntity recorded(LivingEntity owner) {
        return owner.getLastHurtByMob();
    }

    int recordedAt(LivingEntity owner) {
        return owner.getLastHurtByMobTimestamp();
    }

    @Override
    public boolean canUse() {
        LivingEntity owner = tamable.getOwner();
        if (!tamable.isTame() || tamable.isOrderedToSit() || owner == null) return false;
        ownerRecord = recorded(owner);
        // The game also asks the mob's wantsToAttack; no such check here.
        return recordedAt(owner) != timestamp && ownerRecord != owner && canAttack(ownerRecord);
    }

    @Override
    public void start() {
        mob.setTarget(ownerRecord);
        LivingEntity owner = tamable.getOwner();
        if (owner != null) timestamp = recordedAt(owner);
    }
}
