// Stand-in for Minecraft's ServerLevel: the server's one world (the overworld), ticked by the host, with particles logged and entities by UUID.
package net.minecraft.server.level;

import host.EventLog;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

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

    /**
     * This stub only logs the call and returns count. Minecraft sends the particles to nearby
     * players and returns how many received them.
     */
    public int sendParticles(ParticleOptions particle, double x, double y, double z, int count, double dx, double dy,
            double dz, double speed) {
        EventLog.log(String.format("particles %s%s x%d at %.2f %.2f %.2f", BuiltInRegistries.PARTICLE_TYPE.getKey(particle.getType()),
                particle instanceof BlockParticleOption block ? " " + block.getState() : "", count, x, y, z));
        return count;
    }

    // One tick: advances game time, runs each entity (then EntityTickEvent.Post), drops the removed, ticks the block entities, posts LevelTickEvent.Post.
    public void tick() {
        gameTime++;
        for (Entity entity : List.copyOf(entities.values())) {
            if (entity.isRemoved()) continue;
            entity.setOldPosAndRot();
            entity.tickCount++;
            entity.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
        entities.values().removeIf(entity -> {
            if (entity.isRemoved()) EventLog.log("removed " + EventLog.name(entity) + " at tick " + gameTime);
            return entity.isRemoved();
        });
        tickBlockEntities();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(this));
    }
}
