// Stand-in for Minecraft's FollowOwnerGoal: walks a tamed mob to its owner when it falls behind.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

public class FollowOwnerGoal extends Goal {
    private final TamableAnimal tamable;
    private final double speedModifier;
    private final float startDistance, stopDistance;
    private LivingEntity owner;
    private int timeToRecalcPath;

    public FollowOwnerGoal(TamableAnimal tamable, double speedModifier, float startDistance, float stopDistance) {
        this.tamable = tamable;
        this.speedModifier = speedModifier;
        this.startDistance = startDistance;
        this.stopDistance = stopDistance;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity owner = tamable.getOwner();
        if (owner == null || tamable.isOrderedToSit() || tamable.unableToMoveToOwner()
                || tamable.distanceToSqr(owner) < startDistance * startDistance) return false;
        this.owner = owner;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return !tamable.getNavigation().isDone() && !tamable.isOrderedToSit() && !tamable.unableToMoveToOwner()
                && tamable.distanceToSqr(owner) > stopDistance * stopDistance;
    }

    @Override public void start() { timeToRecalcPath = 0; }

    @Override
    public void stop() {
        owner = null;
        tamable.getNavigation().stop();
    }

    @Override
    public void tick() {
        tamable.getLookControl().setLookAt(owner, 10.0F, 40.0F);
        if (--timeToRecalcPath > 0) return;
        timeToRecalcPath = 10;
        // This only ever paths to the owner; the game's goal teleports the pet next to its owner
        // instead when it has fallen far enough behind.
        tamable.getNavigation().moveTo(owner, speedModifier);
    }
}
