// Stand-in for NeoForge's EventHooks: the game hooks the mod calls, each answered by posting its event on the game bus.
package net.neoforged.neoforge.event;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityMobGriefingEvent;
import net.neoforged.neoforge.event.entity.living.LivingDestroyBlockEvent;

public final class EventHooks {
    /**
     * Ignores the level's mobGriefing gamerule, which NeoForge checks.
     */
    public static boolean canEntityGrief(Level level, Entity entity) {
        return NeoForge.EVENT_BUS.post(new EntityMobGriefingEvent(entity)).canGrief();
    }

    public static boolean onEntityDestroyBlock(LivingEntity entity, BlockPos pos, BlockState state) {
        return !NeoForge.EVENT_BUS.post(new LivingDestroyBlockEvent(entity, pos, state)).isCanceled();
    }

    private EventHooks() {
    }
}
