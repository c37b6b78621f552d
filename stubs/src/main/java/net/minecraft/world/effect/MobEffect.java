// Stand-in for Minecraft's MobEffect: a status effect type, the value behind a Holder<MobEffect>.
package net.minecraft.world.effect;

/**
 * Empty here, unlike vanilla's effect with category and colour.
 */
public class MobEffect {
}
