// Stand-in for Minecraft's ParticleOptions: what a particle send carries; its type names it.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
