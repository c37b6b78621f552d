// Stand-in for NeoForge's EntityMobGriefingEvent: asks whether an entity may change the world; allowed unless a listener denies it.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;

public class EntityMobGriefingEvent extends Event {
    private final Entity entity;
    /**
     * Always true, unlike NeoForge.
     */
    private boolean canGrief = true;

    public EntityMobGriefingEvent(Entity entity) {
        this.entity = entity;
    }

    public boolean canGrief() {
        return canGrief;
    }
}
