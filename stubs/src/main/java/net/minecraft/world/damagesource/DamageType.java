// Stand-in for Minecraft's DamageType: a damage kind, the value of the DAMAGE_TYPE registry.
package net.minecraft.world.damagesource;

/**
 * Holds only msgId, unlike vanilla's fuller record.
 */
public record DamageType(String msgId) {
}
