// Stand-in for Minecraft's MobEffectInstance: an effect applied to a living entity for some ticks.
package net.minecraft.world.effect;

/**
 * Empty here, unlike vanilla, which holds effect, duration and amplifier.
 */
public class MobEffectInstance {
}
