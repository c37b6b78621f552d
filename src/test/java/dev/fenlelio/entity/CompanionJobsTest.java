/*
 * Tests Milim as a companion: following and sprinting, sitting while ignoring hits from her owner
 * and other pets, inventory access rules, resting and dancing to Nanoda, reloads that keep
 * cooldowns, her seat and a shard's flight, legacy save migration, and debug animations and demo
 * modes. Tests share the host field, which summon boots on first use. run executes commands in
 * order and returns the last result, and load builds a Milim from saved NBT.
 */
package dev.fenlelio.entity;

import static dev.fenlelio.entity.MilimEntity.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.fenlelio.registry.FoxEntities;

import host.EventLog;
import host.Host;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompanionJobsTest {
    @TempDir
    Path gameDir;
    /**
     * JUnit makes a new instance for each test, so this starts null each time; the dance test
     * boots it itself so it can build blocks before summoning.
     */
    private Host host;

    private MilimEntity summon(String at) throws Exception {
        if (host == null) host = Host.boot(gameDir);
        run("summon fenlelio:milim " + at);
        // Takes the first Milim that has not ticked yet.
        return host.level.getEntitiesOfClass(MilimEntity.class, new AABB(-64, 0, -64, 64, 128, 64), m -> m.tickCount == 0).get(0);
    }

    private int run(String... lines) throws Exception {
        int result = 0;
        // Earlier results are discarded; only the last command's result is returned.
        for (String line : lines) result = host.run(line);
        return result;
    }

    private MilimEntity load(CompoundTag tag) {
        // The tag is loaded before the entity joins the level, so it joins with the saved state.
        MilimEntity milim = FoxEntities.MILIM.get().create(host.level);
        milim.load(tag);
        host.level.addFreshEntity(milim);
        return milim;
    }

    @Test
    void tamedSheFollowsRunningWhileFarSitsAndIgnoresOwnerAndPets() throws Exception {
        MilimEntity milim = summon("0.5 64 3.5"), pet = summon("-2.5 64 3.5");
        String id = "#" + milim.getId();
        run("tame " + id, "tame #" + pet.getId(), "tp 20.5 64 0.5");
        // She must close to within 3 blocks (distance squared 9) in under 60 ticks, sprinting
        // whenever she is over 7 (squared 49) away.
        for (int tick = 0; milim.distanceToSqr(host.player) > 9.0; tick++) {
            assertTrue(tick < 60);
            run("tick step");
            if (milim.distanceToSqr(host.player) > 49.0) assertTrue(milim.isSprinting(), "running while far");
        }
        run("tick step");
        assertFalse(milim.isSprinting(), "walks near");
        // A hit from her owner must not set a target; she is then seated and the owner moves away.
        run("damage " + id + " 10 by @p", "sit " + id + " on", "tp -10.5 64 0.5", "tick step 20");
        Vec3 seat = milim.position();
        // A hit from a tamed pet is also ignored: she stays seated in place with no target.
        run("damage " + id + " 10 by #" + pet.getId(), "tick step 20");
        assertEquals(SIT_IDLE, milim.action());
        assertEquals(seat, milim.position());
        assertNull(milim.getTarget());
    }

    @Test
    void onlyHerOwnerWithin8BlocksOpensHerInventory() throws Exception {
        String id = "#" + summon("0.5 64 3.5").getId();
        run("player Alex 1.5 64 3.5");
        // The command returns 1 only when her inventory opens.
        assertEquals(0, run("inventory " + id + " @p"), "not tamed");
        run("tame " + id, "sit " + id + " on");
        assertEquals(0, run("inventory " + id + " Alex"));
        assertEquals(0, run("inventory " + id + " @p 1"), "one side page of 36 chest slots");
        assertEquals(1, run("inventory " + id + " @p 0"));
        assertEquals(1, run("inventory " + id + " @p"));
        run("tp 0.5 64 12.5", "tick step");
        // Moving from z 3.5 to 12.5 puts him 9 blocks away, past 8, so the open menu closes.
        assertNull(host.player.containerMenu, "closed past 8 blocks");
        assertEquals(0, run("inventory " + id + " @p"));
    }

    @Test
    void sheRestsAfter1200QuietTicksAndDancesToANearNanodaUntilItStopsOrSheIsHit() throws Exception {
        host = Host.boot(gameDir);
        // A 3×2×3 stone block with its centre column hollowed leaves a 1×2 pocket that keeps her
        // at x 20, z 0.
        run("fill 19 64 -1 21 65 1 minecraft:stone", "fill 20 64 0 20 65 0 minecraft:air");
        MilimEntity milim = summon("20.5 64 0.5");
        run("tick step 1200");
        assertEquals(NORMAL, milim.action());
        run("tick step");
        // She is still NORMAL after 1200 quiet ticks and takes a rest mood on the next one.
        assertTrue(List.of(CUTE, PROUD, CURIOUS).contains(milim.action()));
        // The Nanoda jukebox is 40 blocks away and the nearer one at 10 blocks plays another disc,
        // so she does not dance.
        run("jukebox play 20 64 40 tensura:nanoda", "jukebox play 30 64 0 minecraft:cat", "tick step");
        assertNotEquals(DANCE, milim.action(), "too far, or not Nanoda");
        run("jukebox play 30 64 0 tensura:nanoda", "tick step");
        assertEquals(DANCE, milim.action());
        run("jukebox stop 30 64 0", "tick step");
        assertEquals(NORMAL, milim.action());
        run("jukebox play 30 64 0 tensura:nanoda", "tick step", "damage #" + milim.getId() + " 1", "tick step 20");
        assertEquals(NORMAL, milim.action(), "hit, and not again for that playback");
        // A fresh playback lets her dance again; 2400 ticks are the song's 120 s at 20 ticks per
        // second, and the tick after that ends it.
        run("jukebox play 30 64 0 tensura:nanoda", "tick step 2400");
        assertEquals(DANCE, milim.action());
        run("tick step");
        assertEquals(NORMAL, milim.action(), "the song's 120 s ran out");
    }

    @Test
    void reloadKeepsCooldownsSeatAndAShardsArc() throws Exception {
        MilimEntity milim = summon("0.5 64 3.5");
        run("tame #" + milim.getId(), "sit #" + milim.getId() + " on", "tick step 30");
        CompoundTag saved = milim.saveWithoutId(new CompoundTag());
        // The reload command returns the new entity's id.
        MilimEntity loaded = (MilimEntity) host.level.getEntity(run("reload #" + milim.getId()));
        CompoundTag again = loaded.saveWithoutId(new CompoundTag());
        // All four cooldowns must be running after 30 ticks and be carried over exactly.
        for (String key : List.of("BurstCooldown", "NovaCooldown", "HeavyPunchCooldown", "BlockThrowCooldown")) {
            assertTrue(saved.getInt(key) > 0, key);
            assertEquals(saved.getInt(key), again.getInt(key), key);
        }
        assertEquals(SIT_IDLE, loaded.action());

        ThrownBlockEntity[] shards = new ThrownBlockEntity[2];
        // Both shards fly the same arc; the second is reloaded mid-flight after 3 ticks and must
        // land exactly where the untouched one does.
        for (int i = 0; i < 2; i++) host.level.addFreshEntity(shards[i] = ThrownBlockEntity.prepare(host.level, loaded,
                Blocks.STONE.defaultBlockState(), loaded.blockPosition(), new Vec3(0.5, 66, 10), new Vec3(0.5, 64.5, 30)));
        run("tick step 3");
        ThrownBlockEntity reloaded = (ThrownBlockEntity) host.level.getEntity(run("reload #" + shards[1].getId()));
        while (!shards[0].isRemoved()) run("tick step");
        assertTrue(reloaded.isRemoved());
        assertEquals(shards[0].position(), reloaded.position());
    }

    @Test
    void legacySaveGetsItemsAnd150AttackAndADemoIsDiscarded() throws Exception {
        MilimEntity milim = summon("0.5 64 3.5");
        // Old attack values 30 and 50 are raised to 150, while 80 is kept.
        for (double old : new double[] {30, 50, 80}) {
            milim.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(old);
            CompoundTag tag = milim.saveWithoutId(new CompoundTag());
            tag.remove("Items");
            tag.put("HandItems", items("netherite_pickaxe", ""));
            // The fourth armor entry is the head slot in vanilla's feet, legs, chest, head order.
            tag.put("ArmorItems", items("", "", "", "raw_iron"));
            MilimEntity legacy = load(tag);
            assertEquals(Items.NETHERITE_PICKAXE, legacy.getMainHandItem().getItem());
            assertEquals(Items.RAW_IRON, legacy.getItemBySlot(EquipmentSlot.HEAD).getItem());
            assertEquals(old == 80 ? 80 : 150, legacy.getAttributeValue(Attributes.ATTACK_DAMAGE));
        }
        milim.prepareDemo(BURST);
        // A saved demo Milim is removed on its first tick after loading.
        MilimEntity demo = load(milim.saveWithoutId(new CompoundTag()));
        run("tick step");
        assertTrue(demo.isRemoved());
    }

    private static ListTag items(String... ids) {
        ListTag list = new ListTag();
        for (String id : ids) {
            CompoundTag tag = new CompoundTag();
            // An empty id leaves an empty compound, which loads as an empty slot.
            if (!id.isEmpty()) tag.putString("id", "minecraft:" + id);
            list.add(tag);
        }
        return list;
    }

    @Test
    void debugAnimationsPlayAndEndAndADemoBurstsThenVanishes() throws Exception {
        MilimEntity milim = summon("0.5 64 3.5");
        assertFalse(milim.playDebugAnimation("animation.unknown"));
        for (String id : animationIds()) {
            assertTrue(milim.playDebugAnimation(id), id);
            int tick = 0;
            for (; milim.isDebugAnimation(); tick++) {
                // Each animation must finish in under 250 ticks; sit animations end in STAND_UP
                // and all others in NORMAL.
                assertTrue(tick < 250, id);
                run("tick step");
            }
            if (id.equals("animation.defeat_fall")) assertEquals(30, tick, "the whole fall, as her defeat plays it");
            assertEquals(id.startsWith("animation.sit") ? STAND_UP : NORMAL, milim.action(), id);
            // The 30-tick gap lets her settle before the next animation.
            run("tick step 30");
        }
        milim.playDebugAnimation("animation.walk");
        milim.stopDebugAnimation();
        assertEquals(NORMAL, milim.action());
        run("sit #" + milim.getId() + " on");
        milim.playDebugAnimation("animation.run");
        run("tick step 13");
        // While she is seated, a debug run animation ends back in SIT_IDLE.
        assertEquals(SIT_IDLE, milim.action(), "seated");

        MilimEntity demo = summon("0.5 64 10.5");
        demo.prepareDemo(BURST);
        // A demo refuses damage, so the command reports 0.
        assertEquals(0, run("damage #" + demo.getId() + " 10"));
        run("tick step 5");
        assertEquals(NORMAL, demo.action());
        run("tick step");
        // The burst starts on the sixth tick after the damage attempt, not on the fifth.
        assertEquals(BURST, demo.action());
        MilimEntity cast = summon("4.5 64 10.5");
        cast.prepareDemo(CAST);
        EventLog.drain();
        run("tick step 250");
        assertTrue(demo.isRemoved());
        assertTrue(cast.isRemoved(), "a cast demo vanishes too");
        List<String> log = EventLog.drain();
        assertTrue(log.stream().anyMatch(line -> line.startsWith("added DragonStarEntity")));
        // The cast demo launched a dragon star, and the log shows 24 end_rod particles.
        assertTrue(log.stream().anyMatch(line -> line.contains("end_rod x24")));
    }
}
