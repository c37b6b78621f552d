/*
 * Boots a host over a config file that already holds an old pair of burst cooldowns, then checks
 * what loading produced. The checks cover the four entity types, the spawn egg and two sounds in
 * the registries, Milim's default attributes, the egg in the Tensura spawn-egg tab and the
 * boss-bar payload registered for clients. They also check that the cooldowns were rewritten, both
 * in memory and in the file.
 */
package dev.fenlelio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.fenlelio.registry.FoxEntities;
import dev.fenlelio.registry.FoxItems;

import host.Host;

import io.github.manasmods.tensura.registry.item.misc.TensuraCreativeTabs;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoadTest {
    @TempDir
    Path gameDir;

    @Test
    void loadRegistersTheModAndMigratesTheOldBurstCooldowns() throws Exception {
        Path config = gameDir.resolve("config/fenlelio-common.toml");
        Files.createDirectories(config.getParent());
        // The file is written before boot so that loading reads the old 3600/6000 values.
        Files.writeString(config, "[milim]\nburstCooldownMinTicks = 3600\nburstCooldownMaxTicks = 6000\n");
        Host.boot(gameDir);

        for (String id : new String[] {"milim", "dragon_star", "dragon_nova", "thrown_block"}) {
            assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(ResourceLocation.fromNamespaceAndPath("fenlelio", id)), id);
        }
        assertTrue(BuiltInRegistries.ITEM.containsKey(ResourceLocation.fromNamespaceAndPath("fenlelio", "milim_spawn_egg")));
        assertTrue(BuiltInRegistries.SOUND_EVENT.containsKey(ResourceLocation.fromNamespaceAndPath("fenlelio", "dragon_nova_charge")));
        assertTrue(BuiltInRegistries.SOUND_EVENT.containsKey(ResourceLocation.fromNamespaceAndPath("fenlelio", "dragon_nova_beam")));
        // The attribute lookups create fresh instances from her registered defaults, so they read
        // base values and no live entity's modifiers.
        var attributes = LivingEntity.DEFAULT_ATTRIBUTES.get(FoxEntities.MILIM.get());
        assertEquals(4000, attributes.createInstance(Attributes.MAX_HEALTH).getBaseValue());
        assertEquals(16, attributes.createInstance(Attributes.ARMOR).getBaseValue());
        assertEquals(150, attributes.createInstance(Attributes.ATTACK_DAMAGE).getBaseValue());
        assertEquals(0.28, attributes.createInstance(Attributes.MOVEMENT_SPEED).getBaseValue(), 1e-9);
        assertEquals(48, attributes.createInstance(Attributes.FOLLOW_RANGE).getBaseValue());
        assertTrue(ModLoader.creativeTabContents().get(TensuraCreativeTabs.SPAWN_EGG.get()).contains(FoxItems.MILIM_SPAWN_EGG.get()));
        // The boss bar is found by its payload id among the server-to-client payload types.
        assertTrue(PayloadRegistrar.toClient().keySet().stream()
                .anyMatch(type -> type.id().toString().equals("fenlelio:milim_boss_bar")));

        // The old pair 3600/6000 comes out as 1200/3600, the range takes its default of 48, and
        // the file is saved with the new maximum.
        assertEquals(1200, FenleLioConfig.BURST_COOLDOWN_MIN.get());
        assertEquals(3600, FenleLioConfig.BURST_COOLDOWN_MAX.get());
        assertEquals(48.0, FenleLioConfig.BURST_RANGE.get());
        assertTrue(Files.readString(config).contains("burstCooldownMaxTicks = 3600"));
    }
}
