// Stand-in for Minecraft's RegistryFriendlyByteBuf: the play-phase packet buffer, a FriendlyByteBuf.
package net.minecraft.network;

/**
 * Carries no RegistryAccess here, unlike Minecraft's.
 */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
