// Stand-in for Minecraft's MinecraftServer: holds the server's levels, its tick count and its registries.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;

public class MinecraftServer {
    private final List<ServerLevel> levels = new ArrayList<>();
    private final RegistryAccess registryAccess = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
    private int tickCount;

    public void addLevel(ServerLevel level) {
        levels.add(level);
    }

    public int getTickCount() {
        return tickCount;
    }

    public void tickServer() {
        tickCount++;
        levels.forEach(ServerLevel::tick);
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }
}
