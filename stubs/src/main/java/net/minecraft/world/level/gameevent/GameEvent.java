// Stand-in for Minecraft's GameEvent: a kind of world event, registered so holders can be matched by key.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class GameEvent {
    public static final Holder.Reference<GameEvent> JUKEBOX_PLAY = register("jukebox_play");
    public static final Holder.Reference<GameEvent> JUKEBOX_STOP_PLAY = register("jukebox_stop_play");

    private static Holder.Reference<GameEvent> register(String path) {
        return BuiltInRegistries.GAME_EVENT.register(ResourceLocation.withDefaultNamespace(path), new GameEvent());
    }
}
