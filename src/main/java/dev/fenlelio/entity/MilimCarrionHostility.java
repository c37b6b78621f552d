/*
 * Makes Milim mobs and carrion mobs choose each other as attack targets on the server side. For
 * each eligible mob, tick first returns if the mob already has a live, attackable target.
 * Otherwise it scans a box around the mob, sized by its follow range capped at 32 blocks, for
 * rival mobs, and keeps the nearest one that canEngage accepts. engage then stores that mob as the
 * target. isRival accepts a pair only when one mob is a MilimEntity and the other has the carrion
 * entity type key.
 */
package dev.fenlelio.entity;

import io.github.manasmods.tensura.entity.template.subclass.ISubordinate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "fenlelio")
public final class MilimCarrionHostility {
    private static final ResourceLocation CARRION =
            ResourceLocation.fromNamespaceAndPath("tensura_neb", "carrion");

    @SubscribeEvent
    public static void tick(EntityTickEvent.Post event) {
        // Only checked once per second per mob, staggered by entity id.
        if (!(event.getEntity() instanceof Mob mob)
                || mob.level().isClientSide
                || (mob.tickCount + mob.getId()) % 20 != 0
                || (!(mob instanceof MilimEntity) && !isCarrion(mob))
                || !available(mob)) {
            return;
        }

        LivingEntity current = mob.getTarget();
        // A target that is still alive and attackable is kept, and rivals are searched for only
        // when the mob has no usable target.
        if (current != null && current.isAlive() && mob.canAttack(current)) {
            return;
        }

        // A follow range of 48 becomes a 32-block box with a squared limit of 1024, while a follow
        // range of 16 stays 16 with a limit of 256.
        double range = Math.min(32.0, mob.getAttributeValue(Attributes.FOLLOW_RANGE));
        Mob nearest = null;
        double closest = range * range;
        for (Mob candidate : mob.level().getEntitiesOfClass(Mob.class,
                mob.getBoundingBox().inflate(range),
                entity -> isRival(mob, entity))) {
            double distance = mob.distanceToSqr(candidate);
            // Comparing with <= against the running minimum keeps the closest accepted candidate,
            // and on a tie the later one in the list wins.
            if (distance <= closest && canEngage(mob, candidate)) {
                nearest = candidate;
                closest = distance;
            }
        }
        if (nearest != null) {
            engage(mob, nearest);
        }
    }

    static boolean isCarrion(LivingEntity entity) {
        return CARRION.equals(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()));
    }

    static boolean isRival(Mob first, Mob second) {
        return first instanceof MilimEntity && isCarrion(second)
                || isCarrion(first) && second instanceof MilimEntity;
    }

    private static boolean available(Mob mob) {
        if (!mob.isAlive() || mob.isNoAi() || mob.isSpectator()) {
            return false;
        }
        if (mob instanceof MilimEntity milim && (milim.isDemo() || milim.isDebugAnimation())) {
            return false;
        }
        // A subordinate is unavailable while ordered to sit or when its behaviour value is 1, and
        // mobs that are not subordinates pass this last check.
        return !(mob instanceof ISubordinate subordinate)
                || !subordinate.isOrderedToSit() && subordinate.getBehaviour() != 1;
    }

    static boolean canEngage(Mob mob, Mob candidate) {
        // isAlliedTo is checked in both directions so an alliance on either side blocks the match,
        // and a subordinate's shouldStopTarget gets the final veto.
        return available(mob) && available(candidate)
                && mob != candidate
                && mob.level() == candidate.level()
                && !mob.isAlliedTo(candidate)
                && !candidate.isAlliedTo(mob)
                && mob.canAttack(candidate)
                && mob.hasLineOfSight(candidate)
                && (!(mob instanceof ISubordinate subordinate)
                || !subordinate.shouldStopTarget(mob, candidate));
    }

    static void engage(Mob mob, Mob target) {
        mob.setTarget(target);
        // Setting the brain memory as well as the plain target covers mobs whose AI reads either
        // one, and the memory is written only when the brain has that module registered.
        if (mob.getBrain().checkMemory(MemoryModuleType.ATTACK_TARGET, MemoryStatus.REGISTERED)) {
            mob.getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, target);
        }
    }

    private MilimCarrionHostility() {
    }
}
