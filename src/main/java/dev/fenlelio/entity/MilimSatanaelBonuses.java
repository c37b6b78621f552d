/*
 * Scales two damage values by additive modifiers read by id from Milim's attributes, and only when
 * she is neither demo nor debug-animation and has the Satanael skill; otherwise the base is
 * returned. dragonStarDamage multiplies by one plus a clamped output bonus, while kickDamage adds
 * a weighted sum of three attack modifiers. Any missing attribute or modifier, a non-additive
 * operation or a non-finite amount counts as 0.
 */
package dev.fenlelio.entity;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Damage scaling from the additive Satanael attribute modifiers, applied only while Milim has the skill.
 */
final class MilimSatanaelBonuses {
    private static final ResourceLocation MAGICULE_OUTPUT = id("satanael_stampede_magicule_output");
    private static final ResourceLocation RAMPAGE = id("satanael_rampage");
    private static final ResourceLocation STAMPEDE_ATTACK = id("satanael_stampede_attack");
    private static final ResourceLocation STAMPEDE_WEAKNESS = id("satanael_stampede_weakness");

    static float dragonStarDamage(MilimEntity milim, float base) {
        if (!enabled(milim)) {
            return base;
        }
        double output = additiveAmount(milim.getAttribute(TensuraAttributes.MAGICULE_GAIN), MAGICULE_OUTPUT);
        // Output is clamped to 0..2, e.g. 0.5 gives base × 1.5, 3 gives base × 3 and -1 gives
        // base.
        return (float) (base * (1.0 + Math.min(2.0, Math.max(0.0, output))));
    }

    static float kickDamage(MilimEntity milim, float base) {
        if (!enabled(milim)) {
            return base;
        }
        AttributeInstance attack = milim.getAttribute(Attributes.ATTACK_DAMAGE);
        double bonus = additiveAmount(attack, RAMPAGE)
                + additiveAmount(attack, STAMPEDE_ATTACK)
                + additiveAmount(attack, STAMPEDE_WEAKNESS);
        // Example: modifiers of 5, 3 and 2 add 10 × 2.2 = 22 to base; a negative sum can lower the
        // result.
        double damage = base + bonus * 2.2;
        // NaN becomes 0; other results are clamped to 0..Float.MAX_VALUE.
        return Double.isNaN(damage) ? 0F : (float) Math.max(0.0, Math.min(Float.MAX_VALUE, damage));
    }

    private static boolean enabled(MilimEntity milim) {
        return !milim.isDemo() && !milim.isDebugAnimation()
                && SkillAPI.getSkillsFrom(milim).getSkill(MilimSatanaelCompat.SATANAEL).isPresent();
    }

    private static double additiveAmount(AttributeInstance attribute, ResourceLocation id) {
        AttributeModifier modifier = attribute == null ? null : attribute.getModifier(id);
        // Only ADD_VALUE modifiers with finite amounts count; anything else yields 0.
        return modifier == null || modifier.operation() != AttributeModifier.Operation.ADD_VALUE
                || !Double.isFinite(modifier.amount()) ? 0.0 : modifier.amount();
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("foxablazeultimate", path);
    }

    private MilimSatanaelBonuses() {
    }
}
