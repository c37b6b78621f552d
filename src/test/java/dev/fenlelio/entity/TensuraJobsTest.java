/*
 * Checks Milim against Tensura on a booted host driven by text commands. It covers natural spawn
 * rolls under set rates and a config reference, and Wrath held while she fights. It also covers
 * the Satanael grant and its damage bonuses when that addon is loaded, migrations that run once
 * and not again after a reload, and mutual targeting with a carrion only in line of sight. Each
 * test boots a fresh host in its own temporary game directory. It reads results from SkillAPI,
 * TensuraStorages and the entities.
 */
package dev.fenlelio.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TensuraJobsTest {
    @TempDir
    Path gameDir;

    /**
     * get(0) throws IndexOutOfBoundsException when no living mob of that class is in the box,
     * which fails the test.
     */
    private static <T extends Mob> T find(Host host, Class<T> type) {
        return host.level.getEntitiesOfClass(type, new AABB(-64, 0, -64, 64, 128, 64), mob -> mob.isAlive()).get(0);
    }

    /**
     * Steps one second and reads SatanaelWrathValue from the skill's tag, throwing if she lacks
     * Satanael. The value must be unchanged or exactly 4.0 higher, so from 0 the next read is 0 or
     * 4.0.
     */
    private static double wrathAfterASecond(Host host, SkillStorage skills, double wrath) throws Exception {
        host.run("tick step 20");
        double now = skills.getSkill(MilimSatanaelCompat.SATANAEL).orElseThrow().getOrCreateTag().getDouble("SatanaelWrathValue");
        assertTrue(now == wrath || now == wrath + 4.0, "steps of satanaelCombatWrathPerSecond: " + now);
        return now;
    }

    /**
     * Sets the three rates, then makes that many natural spawn attempts at 0 20, 2 20, 4 20 and
     * onward, adding up what each returns.
     */
    private static int spawned(Host host, String rates, int attempts) throws Exception {
        host.run("spawnrate " + rates);
        int spawned = 0;
        for (int i = 0; i < attempts; i++) spawned += host.run("spawn natural " + i * 2 + " 20");
        return spawned;
    }

    @Test
    void naturalSpawnsRollTheOtherworlderThenTheReferenceVariant() throws Exception {
        Host host = Host.boot(gameDir);
        // Rates 0 0 100 spawn nothing and 100 0 100 spawn all 20, so the first rate gates every
        // natural spawn. 100 100 100 falls back to 0.
        assertEquals(0, spawned(host, "0 0 100", 20));
        assertEquals(20, spawned(host, "100 0 100", 20));
        assertEquals(0, spawned(host, "100 100 100", 20), "a Shizu roll rules out the Hinata reference");
        assertEquals(1, host.run("spawn command 0 30"), "not a natural spawn: no roll");
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/fenlelio-common.toml"), "[milim]\nnaturalSpawnReference = \"SHIZU\"\n");
        // The config is written before a fresh boot. With SHIZU as the reference, rates 100 100 0
        // spawn all 20.
        assertEquals(20, spawned(Host.boot(gameDir), "100 100 0", 20));
    }

    @Test
    void aFightingMilimHoldsWrathAndLetsGoAfter() throws Exception {
        Host host = Host.boot(gameDir);
        host.run("summon fenlelio:milim ~2 ~ ~");
        MilimEntity milim = find(host, MilimEntity.class);
        host.run("skill #" + milim.getId() + " learn tensura:wrath");
        // Damage from the player starts the fight. Three ticks later she holds exactly one skill,
        // in mode 0.
        host.run("damage #" + milim.getId() + " 1 by @p");
        host.run("tick step 3");
        SkillStorage skills = SkillAPI.getSkillsFrom(milim);
        assertEquals(1, skills.getHeldSkills().size());
        assertEquals(0, skills.getHeldSkills().get(0).getMode());
        int held = skills.getHeldSkills().get(0).getDuration();
        host.run("tick step 1");
        // While she fights, the hold lasts one tick longer each tick.
        assertEquals(held + 1, skills.getHeldSkills().get(0).getDuration());
        // Forty ticks later the player is dead and she has let go of every held skill.
        host.run("tick step 40");
        assertFalse(host.player.isAlive());
        assertTrue(skills.getHeldSkills().isEmpty());
        assertTrue(skills.getSkill(MilimSatanaelCompat.SATANAEL).isEmpty(), "no Satanael without its mod");
    }

    @Test
    void satanaelIsGrantedOnceBuildsWrathFromContactAndHitsHarder() throws Exception {
        Host host = Host.boot(gameDir);
        host.run("addon satanael");
        host.run("addon carrion");
        host.run("summon fenlelio:milim ~2 ~ ~");
        MilimEntity milim = find(host, MilimEntity.class);
        host.run("skill #" + milim.getId() + " learn tensura:wrath");
        // A carrion five blocks away is the contact her wrath builds from.
        host.run("summon tensura_neb:carrion ~5 ~ ~");
        SkillStorage skills = SkillAPI.getSkillsFrom(milim);
        double wrath = 0;
        // Waits at most ten seconds for the first gain; the loop stops as soon as wrath is above
        // 0.
        for (int second = 0; second < 10 && wrath == 0; second++) wrath = wrathAfterASecond(host, skills, wrath);
        host.run("tick step 1");
        assertTrue(wrath > 0);
        // With wrath above 0, both bonus helpers return more than the base they are given.
        assertTrue(MilimSatanaelBonuses.kickDamage(milim, MilimEntity.KICK_DAMAGE) > MilimEntity.KICK_DAMAGE);
        assertTrue(MilimSatanaelBonuses.dragonStarDamage(milim, 300F) > 300F);
        for (int second = 0; second < 3; second++) wrath = wrathAfterASecond(host, skills, wrath);
        // Forgetting Satanael and waiting a second must not bring it back.
        host.run("skill #" + milim.getId() + " forget foxablazeultimate:satanael");
        host.run("tick step 20");
        assertTrue(skills.getSkill(MilimSatanaelCompat.SATANAEL).isEmpty(), "granted only once");
    }

    @Test
    void migrationsRunOnceAndNotAgainAfterSaveAndLoad() throws Exception {
        Host host = Host.boot(gameDir);
        host.run("summon fenlelio:milim ~2 ~ ~");
        MilimEntity milim = find(host, MilimEntity.class);
        String id = "#" + milim.getId();
        // A 120000 max magicule base and two extra skills give the migrations something to change
        // on her first tick.
        host.run("attribute " + id + " tensura:max_magicule base set 120000");
        host.run("skill " + id + " learn tensura:cold_resistance");
        host.run("skill " + id + " learn tensura:magic_nullification");
        host.run("tick step 1");
        SkillStorage skills = SkillAPI.getSkillsFrom(milim);
        for (ResourceLocation resistance : MilimResistances.IDS) assertTrue(skills.getSkill(resistance).orElseThrow().isToggled());
        assertEquals(16, skills.getLearnedSkills().size(), "removed and nullification skills pruned");
        // The base becomes 1 080 000, nine times 120000, and her current magicule is filled to the
        // same value.
        assertEquals(1_080_000, milim.getAttributeBaseValue(TensuraAttributes.MAX_MAGICULE));
        assertEquals(1_080_000, TensuraStorages.getExistenceFrom(milim).getMagicule());

        host.run("skill " + id + " forget tensura:magic_resistance");
        host.run("attribute " + id + " tensura:max_magicule base set 120000");
        // The reload command returns the id of the reloaded entity, which is then fetched from the
        // level.
        MilimEntity loaded = (MilimEntity) host.level.getEntity(host.run("reload " + id));
        host.run("tick step 2");
        // Two ticks after load the base stays at the 120000 set before the reload. 15 skills
        // remain, one fewer than the 16 before the forget, so the migrations did not run again.
        assertEquals(120_000, loaded.getAttributeBaseValue(TensuraAttributes.MAX_MAGICULE));
        assertEquals(15, SkillAPI.getSkillsFrom(loaded).getLearnedSkills().size());
    }

    @Test
    void carrionAndMilimInSightTargetEachOtherButNotThroughAWall() throws Exception {
        Host host = Host.boot(gameDir);
        host.run("addon carrion");
        // The stone wall at x 5, z -3 to 3 and y 64 to 68 stands between Milim at x 2 and the
        // carrion at x 8.
        host.run("fill 5 64 -3 5 68 3 minecraft:stone");
        host.run("summon fenlelio:milim 2 64 0");
        host.run("summon tensura_neb:carrion 8 64 0");
        host.run("tick step 20");
        MilimEntity milim = find(host, MilimEntity.class);
        Mob carrion = host.level.getEntitiesOfClass(Mob.class, new AABB(-64, 0, -64, 64, 128, 64), MilimCarrionHostility::isCarrion).get(0);
        assertNull(milim.getTarget());
        assertNull(carrion.getTarget());

        host.run("fill 5 64 -3 5 68 3 minecraft:air");
        host.run("tick step 20");
        assertSame(carrion, milim.getTarget());
        assertSame(milim, carrion.getTarget());
        // The carrion's brain memory must hold her as attack target, as well as getTarget.
        assertSame(milim, carrion.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElseThrow());
    }
}
