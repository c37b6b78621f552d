// Stand-in for Minecraft's Abilities: a player's invulnerable and creative-building flags.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable;
    public boolean instabuild;
}
