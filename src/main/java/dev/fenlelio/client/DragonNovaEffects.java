/*
 * Tracks the Dragon Nova entities present in client levels, so other client code can iterate them
 * directly. A nova is added when it joins a client level and removed when it leaves or its level
 * unloads. The set compares entries by identity.
 */
package dev.fenlelio.client;

import dev.fenlelio.FenleLio;
import dev.fenlelio.entity.DragonNovaEntity;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.client.multiplayer.ClientLevel;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

@EventBusSubscriber(modid = FenleLio.MOD_ID, value = Dist.CLIENT)
public final class DragonNovaEffects {
    private static final Set<DragonNovaEntity> ACTIVE = Collections.newSetFromMap(new IdentityHashMap<>());

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void joined(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide() && event.getEntity() instanceof DragonNovaEntity nova) ACTIVE.add(nova);
    }

    @SubscribeEvent
    public static void left(EntityLeaveLevelEvent event) {
        if (event.getLevel().isClientSide() && event.getEntity() instanceof DragonNovaEntity nova) ACTIVE.remove(nova);
    }

    @SubscribeEvent
    public static void unloaded(LevelEvent.Unload event) {
        if (event.getLevel().isClientSide())
            ACTIVE.removeIf(nova -> nova.level() == event.getLevel());
    }

    static Iterable<DragonNovaEntity> active(ClientLevel level) {
        // Before returning, drops entries that are removed, belong to another level, or are no
        // longer the entity registered under their id in the given level. The live set itself is
        // returned.
        ACTIVE.removeIf(nova -> nova.isRemoved() || nova.level() != level
            || level.getEntity(nova.getId()) != nova);
        return ACTIVE;
    }

    private DragonNovaEffects() {
    }
}
