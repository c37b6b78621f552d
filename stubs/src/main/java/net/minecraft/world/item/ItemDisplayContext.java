// Stand-in for Minecraft's ItemDisplayContext: how a held or shown item is posed.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    NONE, THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND
}
