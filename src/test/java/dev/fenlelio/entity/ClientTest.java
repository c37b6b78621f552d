/*
 * Client-side tests run on a host with an attached client. They cover Milim's boss bar, a drawn
 * frame showing her, a nova, dragon stars and a thrown block, and the nova's sounds and camera
 * shake. scene() places the player, freezes a summoned Milim, ticks once and empties EventLog, so
 * each test starts with an empty log. frameLog draws one frame and returns only that frame's log
 * lines. vertices adds up the vertex counts of every render key that starts with a given prefix.
 */
package dev.fenlelio.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.fenlelio.network.MilimBossBars;

import host.Client;
import host.EventLog;
import host.Host;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientTest {
    /**
     * The box is 600 blocks wide so she is still found after the player moves 200 blocks away.
     */
    private static final AABB AREA = new AABB(-300, 60, -300, 300, 80, 300);

    @TempDir
    Path gameDir;

    // The player at 0.5 64 0.5 faces +Z; Milim (no AI: she stays put) stands 8 ahead, 4 to the side.
    private static Host scene(Path gameDir) throws Exception {
        Host host = Host.boot(gameDir);
        host.run("tp 0.5 64 0.5 0 0");
        host.run("summon fenlelio:milim 4.5 64 8.5");
        milim(host).setNoAi(true);
        host.tick();
        // Draining here discards boot and first-tick events.
        EventLog.drain();
        return host;
    }

    private static MilimEntity milim(Host host) {
        return host.level.getEntitiesOfClass(MilimEntity.class, AREA).get(0);
    }

    private static List<String> frameLog(Host host, float partialTick) {
        // Draining before the frame leaves only lines logged while it was drawn.
        EventLog.drain();
        host.client.frame(partialTick);
        return EventLog.drain();
    }

    private static int vertices(Client.Frame frame, String prefix) {
        // The keys name an entity type plus a render type and texture, so a prefix gathers all of
        // one entity's draws.
        return frame.vertices().entrySet().stream().filter(e -> e.getKey().startsWith(prefix)).mapToInt(e -> e.getValue()).sum();
    }

    @Test
    void bossBarFollowsAnUntamedMilimSeenByThePlayerAndIsHiddenOrCleared() throws Exception {
        Host host = scene(gameDir);
        MilimEntity milim = milim(host);
        // Only one boss is present, so the client's first boss bar is hers.
        UUID id = host.client.bossBars().iterator().next().getId();
        assertTrue(MilimBossBars.contains(id));
        milim.setHealth(1000);
        host.tick();
        List<String> blits = frameLog(host, 0).stream().filter(line -> line.startsWith("gui blit")).toList();
        // At 1000 of 4000 health the progress fills a quarter of the 182-wide bar: 182 × 0.25 =
        // 45.5, drawn 45 wide, between the background and the frame.
        assertEquals(3, blits.size());
        assertTrue(blits.get(0).startsWith("gui blit fenlelio:textures/gui/boss_bar/milim_background.png at 122,18 size 182x5"));
        assertTrue(blits.get(1).startsWith("gui blit fenlelio:textures/gui/boss_bar/milim_progress.png at 122,18 size 45x5"));
        assertTrue(blits.get(2).startsWith("gui blit fenlelio:textures/gui/boss_bar/milim_frame.png at 85,6 size 256x32"));

        host.run("tp 200.5 64 0.5 0 0"); // past her 12-chunk tracking range
        host.tick();
        // Leaving her range removes the bar both from the server-side set and from the client's
        // list.
        assertFalse(MilimBossBars.contains(id));
        assertTrue(host.client.bossBars().isEmpty());
        host.run("tp 0.5 64 0.5 0 0");
        host.tick();
        assertTrue(MilimBossBars.contains(id));
        host.run("tame #" + milim.getId());
        host.tick();
        // A tamed Milim has no bar, and the frame draws no boss lines.
        assertTrue(host.client.bossBars().isEmpty());
        assertTrue(frameLog(host, 0).stream().noneMatch(line -> line.contains("boss")));
        host.client.logout();
        // Logging out also takes her id out of the set.
        assertFalse(MilimBossBars.contains(id));
    }

    @Test
    void aFrameDrawsMilimHerNovaPoseAndCarriedBlockTheNovaStarsAndAThrownBlock() throws Exception {
        Host host = scene(gameDir);
        MilimEntity milim = milim(host);
        ServerPlayer player = host.player;
        // The bedrock wall at z 30 stands across the flight paths of the star and the thrown
        // block.
        host.run("fill -3 62 30 14 70 30 minecraft:bedrock");
        DragonStarEntity.launch(host.level, player, null, new Vec3(0.5, 66, 4), new Vec3(0.5, 66, 20), 1, true);
        // prepare only builds the shard, so it is added to the level here.
        host.level.addFreshEntity(ThrownBlockEntity.prepare(host.level, player, Blocks.IRON_ORE.defaultBlockState(),
                new BlockPos(0, 63, 5), new Vec3(-2.5, 66, 6), new Vec3(-2.5, 64, 25)));
        host.tick();
        List<String> log = frameLog(host, 0);
        assertTrue(log.stream().anyMatch(line -> line.startsWith("frame: fenlelio:milim #" + milim.getId() + " body animation.idle")));
        assertTrue(log.contains("client drew block minecraft:iron_ore"));
        Client.Frame frame = host.client.frame(0);
        // A full cube is 24 vertices, so the thrown block draws one cube and Milim's body counts
        // as 16 such.
        assertEquals(16 * 24, frame.vertices().get("fenlelio:milim  entity_cutout texture[fenlelio:textures/entity/milim.png]"));
        assertTrue(vertices(frame, "fenlelio:dragon_star  fenlelio_glow") > 0);
        assertEquals(24, vertices(frame, "fenlelio:thrown_block  entity_cutout"));

        ServerPlayer target = new ServerPlayer(host.server, host.level, "Target"); // aside: she turns to aim
        target.setPos(8.5, 64, 20.5);
        host.level.addFreshEntity(target);
        milim.setTarget(target);
        // With a target set, castDragonNova must accept the cast.
        assertTrue(milim.castDragonNova(true));
        host.run("tick step 10");
        log = frameLog(host, 0);
        // Ten ticks in, her dragon_nova animation is playing with the head among the posed bones.
        assertTrue(log.stream().anyMatch(line -> line.matches("frame: fenlelio:milim .*animation\\.dragon_nova@.* posed \\[.*head.*")), log::toString);
        // The beam's vertex count during charging is kept to compare with the full beam.
        int charging = vertices(host.client.frame(0), "fenlelio:dragon_nova  fenlelio_soft_beam");
        host.run("tick step 80");
        // The nova is taken from the client level, so hasImpact reads the client's copy.
        DragonNovaEntity nova = (DragonNovaEntity) Minecraft.getInstance().level.getEntitiesOfClass(DragonNovaEntity.class, AREA).get(0);
        assertTrue(nova.hasImpact(nova.age(0)));
        // Once it has hit, the beam draws more vertices than while it was charging.
        assertTrue(charging > 0 && vertices(host.client.frame(0), "fenlelio:dragon_nova  fenlelio_soft_beam") > charging);

        host.run("tick step 200");
        milim.startAction(17); // mid-throw, only on the client: her server tick would drop the block without a target
        milim.setCarriedBlockState(Blocks.STONE.defaultBlockState());
        // Only the client ticks, so her server tick cannot clear the pose and block set just
        // above.
        host.client.tick();
        log = frameLog(host, 0);
        assertTrue(log.contains("client drew block minecraft:stone"));
        assertTrue(log.stream().anyMatch(line -> line.contains("animation.throw_block")));
    }

    @Test
    void aNovaNearbyPlaysChargeThenBeamLoopsAndShakesTheCameraOnlyNearTheBeam() throws Exception {
        Host host = scene(gameDir);
        host.run("fenlelio debug");
        host.run("tick step 5");
        assertTrue(EventLog.drain().stream().anyMatch(line -> line.startsWith("sound play fenlelio:dragon_nova_charge")));
        // No camera roll yet while the nova is only charging.
        assertEquals(0, host.client.frame(0.5F).roll());
        host.run("tick step 80");
        List<String> log = EventLog.drain();
        int chargeStopped = log.indexOf("sound stop fenlelio:dragon_nova_charge");
        // The charge sound must stop before the first beam sound starts.
        assertTrue(chargeStopped >= 0 && chargeStopped < log.indexOf(log.stream()
                .filter(line -> line.startsWith("sound play fenlelio:dragon_nova_beam")).findFirst().orElseThrow()));
        Client.Frame near = host.client.frame(0.5F);
        // Near the beam the camera shakes on all three axes; 40 blocks to the side it does not
        // shake at all.
        assertTrue(near.yaw() != 0 && near.pitch() != 0 && near.roll() != 0);
        host.run("tp 40.5 64 0.5 0 0");
        host.tick();
        Client.Frame far = host.client.frame(0.5F);
        assertEquals(List.of(0F, 0F, 0F), List.of(far.yaw(), far.pitch(), far.roll()));

        // Hostile volume is a global client option, so it is put back in finally for later tests;
        // at zero the beam loop must stop.
        Minecraft.getInstance().options.setSoundSourceVolume(SoundSource.HOSTILE, 0);
        try {
            host.tick();
            assertTrue(EventLog.drain().contains("sound stop fenlelio:dragon_nova_beam"));
        } finally {
            Minecraft.getInstance().options.setSoundSourceVolume(SoundSource.HOSTILE, 1);
        }
    }
}
