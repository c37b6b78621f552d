/*
 * Mod entry point that wires registries, event listeners and the common config onto the mod event
 * bus during construction. Entity, item and sound registers are attached first. Listeners for
 * attribute creation, creative tab contents, boss bar registration and cooldown migration follow.
 * The COMMON spec is registered last, and its loading event is what reaches the migration
 * listener.
 */
package dev.fenlelio;

import dev.fenlelio.entity.MilimEntity;
import dev.fenlelio.entity.MilimSatanaelCompat;
import dev.fenlelio.network.MilimBossBars;
import dev.fenlelio.registry.FoxEntities;
import dev.fenlelio.registry.FoxItems;
import dev.fenlelio.registry.FoxSounds;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;

@Mod(FenleLio.MOD_ID)
public final class FenleLio {
    public static final String MOD_ID = "fenlelio";

    public FenleLio(IEventBus modBus, ModContainer container) {
        FoxEntities.TYPES.register(modBus);
        FoxItems.ITEMS.register(modBus);
        FoxSounds.SOUNDS.register(modBus);
        MilimSatanaelCompat.registerEvents();
        modBus.addListener(FenleLio::attributes);
        modBus.addListener(FoxItems::creativeTabContents);
        modBus.addListener(MilimBossBars::register);
        modBus.addListener(FenleLioConfig::migrateDefaultCooldowns);
        container.registerConfig(ModConfig.Type.COMMON, FenleLioConfig.SPEC);
    }

    private static void attributes(EntityAttributeCreationEvent event) {
        // Supplies the attribute set for the Milim entity type, built from MilimEntity's attribute
        // builder.
        event.put(FoxEntities.MILIM.get(), MilimEntity.createAttributes().build());
    }
}
