// Stand-in for Tensura's ISubordinate: a mob that obeys an owner's orders.
package io.github.manasmods.tensura.entity.template.subclass;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public interface ISubordinate {
    boolean isOrderedToSit();

    int getBehaviour();

    boolean shouldStopTarget(Mob self, LivingEntity target);
}
