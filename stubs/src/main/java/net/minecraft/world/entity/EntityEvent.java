// Stand-in for Minecraft's EntityEvent: the ids of the events an entity broadcasts to its watchers.
package net.minecraft.world.entity;

public class EntityEvent {
    public static final byte POOF = 60;
}
