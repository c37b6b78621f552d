// Stand-in for Tensura's TensuraDamageSource: what Tensura mixes into every DamageSource (bypass levels, magic type).
package io.github.manasmods.tensura.damage;

import io.github.manasmods.tensura.ability.magic.Magic;

public interface TensuraDamageSource {
    float tensura$getBarrierBypassLevel();

    void tensura$setBarrierBypassLevel(float level);

    float tensura$getResistanceBypassLevel();

    void tensura$setResistanceBypassLevel(float level);

    void tensura$setMagicType(Magic.MagicType type);
}
