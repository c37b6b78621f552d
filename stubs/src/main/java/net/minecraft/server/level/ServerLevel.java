// Stand-in for Minecraft's ServerLevel: the server's one world (the overworld), with particles logged and entities by UUID.
package net.minecraft.server.level;

import host.EventLog;
import java.util.UUID;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
        server.addLevel(this);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity entity : entities.values()) {
            if (!entity.isRemoved() && entity.getUUID().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    public int sendParticles(ParticleOptions particle, double x, double y, double z, int count, double dx, double dy,
            double dz, double speed) {
        EventLog.log(String.format("particles %s x%d at %.2f %.2f %.2f", particle, count, x, y, z));
        return count;
    }

    public void tick() {
        throw new UnsupportedOperationException("issue 3: tick the entities, post the tick events, advance game time");
    }
}
