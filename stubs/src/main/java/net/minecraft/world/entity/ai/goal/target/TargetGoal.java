// Stand-in for Minecraft's TargetGoal: the base of goals that pick a mob's target and keep it while valid.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

public abstract class TargetGoal extends Goal {
    protected final Mob mob;

    protected TargetGoal(Mob mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    protected boolean canAttack(LivingEntity target) {
        return target != null && target != mob && target.isAlive() && mob.canAttack(target);
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = mob.getTarget();
        double range = mob.getAttributeValue(Attributes.FOLLOW_RANGE);
        // Sight and teams are not checked here; the game's TargetGoal also drops a target on the
        // mob's own team or one unseen too long.
        return canAttack(target) && mob.distanceToSqr(target) <= range * range;
    }

    @Override public void stop() { mob.setTarget(null); }
}
