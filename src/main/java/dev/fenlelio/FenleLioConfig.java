/*
 * Holds the mod's COMMON config values under a "milim" section and upgrades one older cooldown
 * default pair. The static block defines every value on one builder and only then builds SPEC, so
 * each field is bound to SPEC before any code reads it. Values are read with get() once the config
 * has loaded.
 */
package dev.fenlelio;

import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class FenleLioConfig {
    /**
     * Selects whose spawn settings natural spawns follow, through naturalSpawnReference, which
     * defaults to HINATA.
     */
    public enum SpawnReference {
        HINATA, SHIZU
    }

    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.DoubleValue BURST_RANGE;
    public static final ModConfigSpec.DoubleValue STAR_DAMAGE;
    public static final ModConfigSpec.IntValue VOLLEY_INTERVAL;
    public static final ModConfigSpec.IntValue BURST_COOLDOWN_MIN;
    public static final ModConfigSpec.IntValue BURST_COOLDOWN_MAX;
    public static final ModConfigSpec.IntValue NOVA_COOLDOWN_MIN;
    public static final ModConfigSpec.IntValue NOVA_COOLDOWN_MAX;
    public static final ModConfigSpec.DoubleValue SATANAEL_COMBAT_WRATH;
    public static final ModConfigSpec.DoubleValue SATANAEL_INJURED_WRATH;
    public static final ModConfigSpec.EnumValue<SpawnReference> NATURAL_SPAWN_REFERENCE;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.push("milim");
        NATURAL_SPAWN_REFERENCE = b.comment("Natural spawn rarity follows the selected Tensura otherworlder and its current spawn_rate_config values.")
            .defineEnum("naturalSpawnReference", SpawnReference.HINATA);
        BURST_RANGE = b.comment("Dragon Star searches every living target in the forward half-space within this distance.")
            .defineInRange("burstRange", 48.0, 4.0, 96.0);
        STAR_DAMAGE = b.comment("Damage per star hit. Gameplay default, not a canonical Tensura power value.")
            .defineInRange("dragonStarDamage", 300.0, 0.0, 1_000_000.0);
        VOLLEY_INTERVAL = b.comment("Ticks between volleys during the 4.43-10.8 second release phase.")
            .defineInRange("volleyIntervalTicks", 20, 10, 60);
        BURST_COOLDOWN_MIN = b.comment("Minimum recovery ticks after Dragon Star; default 1 minute.")
            .defineInRange("burstCooldownMinTicks", 1200, 20, 72_000);
        BURST_COOLDOWN_MAX = b.comment("Maximum recovery ticks after Dragon Star; default 3 minutes.")
            .defineInRange("burstCooldownMaxTicks", 3600, 20, 72_000);
        NOVA_COOLDOWN_MIN = b.comment("Minimum recovery ticks after Dragon Nova; default 1 minute.")
            .defineInRange("novaCooldownMinTicks", 1200, 20, 72_000);
        NOVA_COOLDOWN_MAX = b.comment("Maximum recovery ticks after Dragon Nova; default 3 minutes.")
            .defineInRange("novaCooldownMaxTicks", 3600, 20, 72_000);
        SATANAEL_COMBAT_WRATH = b.comment("Satanael wrath gained per second of recent hostile contact by Milim; no gain during Stampede, weakness or cooldown.")
            .defineInRange("satanaelCombatWrathPerSecond", 4.0, 0.0, 100.0);
        SATANAEL_INJURED_WRATH = b.comment("Satanael contact wrath per second while Milim is below half health.")
            .defineInRange("satanaelInjuredWrathPerSecond", 6.0, 0.0, 100.0);
        b.pop();
        SPEC = b.build();
    }

    // Replaces the older 3600/6000 Dragon Star cooldown defaults with the current ones.
    static void migrateDefaultCooldowns(ModConfigEvent.Loading event) {
        // Loading events for other config specs are ignored, because only SPEC holds these values.
        if (event.getConfig().getSpec() != SPEC) return;
        // Only the exact old pair 3600/6000 is rewritten, so a user who changed either value keeps
        // it; for example 3600/5000 stays untouched.
        if (BURST_COOLDOWN_MIN.get() == 3600 && BURST_COOLDOWN_MAX.get() == 6000) {
            BURST_COOLDOWN_MIN.set(1200);
            BURST_COOLDOWN_MAX.set(3600);
            // Writes the migrated values back so they persist, and the old pair no longer matches
            // on the next load.
            SPEC.save();
        }
    }

    private FenleLioConfig() {
    }
}
