/*
 * Tests the debug Dragon Nova in a fixed scene built by scene(): a stone wall 20 blocks ahead of
 * the player, bedrock on the beam axis 40 ahead, and a frozen Milim 10 ahead. The first test steps
 * through 80 ticks of charging with no harm done, then checks the beam's growth, a steady
 * 125-damage hit every five ticks and which blocks it carves or spares. The second test checks
 * where the beam stops: at the bedrock face, or at the wall when a listener cancels block
 * destruction there.
 */
package dev.fenlelio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.fenlelio.entity.DragonNovaEntity;
import dev.fenlelio.entity.MilimEntity;

import host.Host;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDestroyBlockEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DebugNovaTest {
    /**
     * The box covers the player, Milim at z 10.5, the wall at z 20, the bedrock at z 40 and the
     * ground up to z 50, so both entity lookups find their targets.
     */
    private static final AABB AREA = new AABB(-8, 60, -8, 8, 70, 50);

    @TempDir
    Path gameDir;

    // The player at 0.5 64 0.5 faces +Z: a stone wall 20 ahead, bedrock on the axis 40 ahead, Milim 10 ahead.
    private Host scene() throws Exception {
        Host host = Host.boot(gameDir);
        host.run("tp 0.5 64 0.5 0 0");
        host.run("fill -4 64 20 4 68 20 minecraft:stone");
        host.run("setblock 0 65 40 minecraft:bedrock");
        host.run("summon fenlelio:milim 0.5 64 10.5");
        host.level.getEntitiesOfClass(MilimEntity.class, AREA).get(0).setNoAi(true); // she stays in the beam
        // The debug command must report 1, so a scene where it failed stops the test here.
        assertEquals(1, host.run("fenlelio debug"));
        return host;
    }

    @Test
    void debugNovaChargesThenBreaksStoneStopsAtBedrockAndHitsEveryFiveTicks() throws Exception {
        Host host = scene();
        MilimEntity milim = host.level.getEntitiesOfClass(MilimEntity.class, AREA).get(0);
        DragonNovaEntity nova = host.level.getEntitiesOfClass(DragonNovaEntity.class, AREA).get(0);
        // The 80 ticks are the charge: Milim keeps her full 4000 health and the ground under the
        // beam at z 3 is still stone.
        host.run("tick step 80");
        assertEquals(4000, milim.getHealth());
        assertEquals(Blocks.STONE, host.level.getBlockState(new BlockPos(0, 63, 3)).getBlock());

        List<Long> hits = new ArrayList<>();
        float health = milim.getHealth();
        // Ticks 81 to 280 are 200 steps, and the nova must still be alive before each one.
        for (int tick = 81; tick <= 280; tick++) {
            assertTrue(nova.isAlive(), "alive at " + tick);
            host.run("tick step");
            // During the first five beam ticks the end grows 4 blocks per tick: tick 81 gives 4.0
            // and tick 85 gives 20.0.
            if (tick <= 85) assertEquals(4.0 * (tick - 80), nova.beamEnd(nova.age(0)), 1e-9);
            if (milim.getHealth() < health) {
                // Each drop must be exactly 125, and its game time is kept to check the spacing.
                assertEquals(125, health - milim.getHealth());
                hits.add(host.level.getGameTime());
                health = milim.getHealth();
            }
        }
        assertTrue(nova.isRemoved());
        assertEquals(null, host.level.getEntity(nova.getId()));
        assertTrue(hits.size() > 20);
        // More than 20 hits, each 5 ticks after the last, means the beam hit on a fixed period for
        // over 100 ticks.
        for (int i = 1; i < hits.size(); i++) assertEquals(5, hits.get(i) - hits.get(i - 1));

        // The wall's centre on the axis is cut through while its edge at x 4 stands, the bedrock
        // survives, the ground at z 30 is dug out, and the ground at z 45 beyond the bedrock is
        // untouched.
        assertEquals(Blocks.AIR, host.level.getBlockState(new BlockPos(0, 65, 20)).getBlock());
        assertEquals(Blocks.STONE, host.level.getBlockState(new BlockPos(4, 65, 20)).getBlock());
        assertEquals(Blocks.BEDROCK, host.level.getBlockState(new BlockPos(0, 65, 40)).getBlock());
        assertEquals(Blocks.AIR, host.level.getBlockState(new BlockPos(0, 63, 30)).getBlock());
        assertEquals(Blocks.STONE, host.level.getBlockState(new BlockPos(0, 63, 45)).getBlock());
    }

    @Test
    void beamEndsAtTheBedrockFaceOrAtAWallAListenerKeeps() throws Exception {
        Host host = scene();
        DragonNovaEntity nova = host.level.getEntitiesOfClass(DragonNovaEntity.class, AREA).get(0);
        host.run("tick step 100");
        assertTrue(nova.hasImpact(nova.age(0)));
        // The bedrock block at z 40 spans 40 to 41, so an impact at z 40 with normal -z is its
        // near face, turned toward the player.
        assertEquals(40.0, nova.impactPosition().z, 1e-6);
        assertEquals(-1.0, nova.impactNormal().z, 1e-6);
        // The beam's length stops 1.8 short of the impact face, measured from the nova's origin;
        // with an origin at z 2.0 it would be 36.2.
        assertEquals(40.0 - 1.8 - nova.origin().z, nova.beamEnd(nova.age(0)), 1e-4);

        // Registering the class subscribes its static keep method; the finally block unregisters
        // it so the listener does not leak into other tests.
        NeoForge.EVENT_BUS.register(KeepWall.class);
        try {
            host = scene();
            nova = host.level.getEntitiesOfClass(DragonNovaEntity.class, AREA).get(0);
            host.run("tick step 100");
            // With the wall kept, the impact moves to z 20, the ground before the wall at z 10 is
            // still carved, and the ground behind it at z 30 stays solid.
            assertEquals(20.0, nova.impactPosition().z, 1e-6);
            assertEquals(Blocks.STONE, host.level.getBlockState(new BlockPos(0, 65, 20)).getBlock());
            assertTrue(host.level.getBlockState(new BlockPos(0, 63, 10)).isAir());
            assertFalse(host.level.getBlockState(new BlockPos(0, 63, 30)).isAir());
        } finally {
            NeoForge.EVENT_BUS.unregister(KeepWall.class);
        }
    }

    public static final class KeepWall {
        @SubscribeEvent
        public static void keep(LivingDestroyBlockEvent event) {
            // Any destruction in the z 20 plane is cancelled, which covers the whole wall and
            // shows that the nova breaks blocks through this event.
            if (event.getPos().getZ() == 20) event.setCanceled(true);
        }
    }
}
