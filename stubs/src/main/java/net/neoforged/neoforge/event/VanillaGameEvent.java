// Stand-in for NeoForge's VanillaGameEvent: posted on the game bus whenever a level emits a game event.
package net.neoforged.neoforge.event;

import net.minecraft.core.Holder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.Event;

/**
 * Not cancellable here, unlike NeoForge's, which implements ICancellableEvent.
 */
public class VanillaGameEvent extends Event {
    private final Level level;
    private final Holder<GameEvent> vanillaEvent;
    private final Vec3 position;

    public VanillaGameEvent(Level level, Holder<GameEvent> vanillaEvent, Vec3 position) {
        this.level = level;
        this.vanillaEvent = vanillaEvent;
        this.position = position;
    }

    public Level getLevel() {
        return level;
    }

    public Holder<GameEvent> getVanillaEvent() {
        return vanillaEvent;
    }

    public Vec3 getEventPosition() {
        return position;
    }
}
