/*
 * Server-side combat tests for Milim. One test runs a long fight and reads the damage, block, item
 * and sound lines from EventLog; others cover when a third attacker takes her target, which blocks
 * she can throw and how their hardness sets damage, and which aura bullets bypass resistance and
 * barriers. boot raises the player's maximum health to 100000 so long fights do not kill him.
 */
package dev.fenlelio.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.EventLog;
import host.Host;

import io.github.manasmods.tensura.entity.projectile.magic.AuraBulletProjectile;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CombatTest {
    @TempDir
    Path gameDir;

    private static Host boot(Path gameDir) throws Exception {
        Host host = Host.boot(gameDir);
        host.run("attribute @p minecraft:generic.max_health base set 100000");
        return host;
    }

    private static MilimEntity summon(Host host, String at) throws Exception {
        host.run("summon fenlelio:milim " + at);
        // The last match is returned; with two Milims the tests treat it as the one just summoned.
        List<MilimEntity> all = host.level.getEntitiesOfClass(MilimEntity.class, new AABB(-64, 0, -64, 64, 128, 64), m -> true);
        return all.get(all.size() - 1);
    }

    private static boolean logged(List<String> log, String start, String part) {
        // An empty part matches any line with the given start.
        return log.stream().anyMatch(line -> line.startsWith(start) && line.contains(part));
    }

    @Test
    void hitSheTargetsThePlayerPunchesKicksFiresMarkedBulletsThrowsOreAndCastsDragonStar() throws Exception {
        Host host = boot(gameDir);
        MilimEntity milim = summon(host, "0.5 64 3.5");
        // The prefix and suffix frame each logged hit on the player from this Milim.
        String hurt = "damage " + EventLog.name(host.player) + " ", from = " from " + EventLog.name(milim);
        EventLog.drain();
        // One hit from the player makes him her target.
        host.run("damage #" + milim.getId() + " 1 by @p");
        assertSame(host.player, milim.getTarget());
        host.run("tick step 13");
        assertTrue(milim.isLeftPunch());
        // Lays iron ore in the layer below the command's position so she has ore to tear out; the
        // log later shows the hole at 0 63 -1.
        host.run("fill ~-1 ~-1 ~-1 ~1 ~-1 ~1 minecraft:iron_ore");
        host.run("tick step 12");
        assertTrue(milim.isCombatMelee() && !milim.isLeftPunch(), "the right punch follows the left");
        host.run("tick step 22");
        assertTrue(host.player.getZ() < -1.0, "the kick pushed him back");
        // Moving 20 blocks away and then standing at z -9.5 pushes her into ranged attacks over
        // the next 340 ticks.
        host.run("tp ~ ~ ~-20");
        host.run("tick step 80");
        host.run("tp 0.5 64 -9.5");
        host.run("tick step 260");
        List<String> log = EventLog.drain();
        // Her punch deals 150 and fully bypasses resistance and a quarter of barriers.
        assertTrue(logged(log, hurt + "150.0 by mob_attack" + from, "bypassing resistance 1.0 and barrier 0.25"));
        assertTrue(logged(log, hurt + MilimEntity.KICK_DAMAGE + " by mob_attack" + from, ""));
        assertTrue(logged(log, hurt + "150.0 by indirect_magic" + from, "bypassing resistance 1.0 and barrier 0.25"),
                "the marked aura bullets");
        assertTrue(logged(log, "block 0 63 -1 minecraft:iron_ore -> minecraft:air", ""), "the hole");
        // Iron ore's hardness 3.0 sets the thrown block's damage.
        assertTrue(logged(log, hurt + ThrownBlockEntity.damageForHardness(3.0F) + " by thrown" + from, ""));
        // The ore she tore out drops raw iron.
        assertTrue(logged(log, "added ItemEntity", "holding 1 minecraft:raw_iron"));
        assertTrue(logged(log, "sound SoundEvent[tensura:instant_move]", ""), "the dash");
        assertTrue(logged(log, "added DragonStarEntity", "") && logged(log, hurt + "300.0 by indirect_magic" + from, ""));
    }

    @Test
    void aThirdAttackerTakesHerOnlyAfterThreeHitsTenTicksApartWithinTenSeconds() throws Exception {
        Host host = boot(gameDir);
        MilimEntity milim = summon(host, "0.5 64 3.5");
        MilimEntity other = summon(host, "0.5 64 40.5 {NoAI:1b}");
        host.run("damage #" + milim.getId() + " 1 by @p");
        String hit = "damage #" + milim.getId() + " 1 by #" + other.getId();
        // Hits land at ticks 0, 5, 10, 211, 221 and 231. The first three come within 10 s but only
        // 5 apart, so none takes her; by 211 they are over 200 ticks old. The hits at 211, 221 and
        // 231 are ten apart, so the sixth one switches her target.
        for (int wait : new int[] {5, 5, 201, 10, 10}) {
            host.run(hit);
            assertSame(host.player, milim.getTarget());
            host.run("tick step " + wait);
        }
        host.run(hit);
        assertSame(other, milim.getTarget(), "hits at +10 and +20 after the earlier ones expired");
    }

    @Test
    void onlyBreakableSolidBlocksFlyAndTheirHardnessSetsTheDamage() throws Exception {
        Host host = boot(gameDir);
        MilimEntity milim = summon(host, "0.5 64 12.5");
        milim.setNoAi(true);
        BlockPos at = new BlockPos(0, 63, 11);
        // The throw starts 1.7 up and 1 block toward the player from her position.
        var from = milim.position().add(0, 1.7, -1);
        var aim = host.player.getBoundingBox().getCenter();
        // Air and bedrock are refused both by the pickup check and by prepare, which returns null.
        for (var refused : List.of(Blocks.AIR, Blocks.BEDROCK)) {
            host.level.setBlock(at, refused.defaultBlockState(), 3);
            assertFalse(MilimBlockThrow.canPickUp(milim, at, refused.defaultBlockState()));
            assertNull(ThrownBlockEntity.prepare(host.level, milim, refused.defaultBlockState(), at, from, aim));
        }
        host.level.setBlock(at, Blocks.STONE.defaultBlockState(), 3);
        assertTrue(MilimBlockThrow.canPickUp(milim, at, Blocks.STONE.defaultBlockState()));
        // The aim is moved 70 blocks further along -z, beyond reach, so prepare returns null.
        assertNull(ThrownBlockEntity.prepare(host.level, milim, Blocks.STONE.defaultBlockState(), at, from, aim.add(0, 0, -70)),
                "out of range");
        ThrownBlockEntity shard = ThrownBlockEntity.prepare(host.level, milim, Blocks.STONE.defaultBlockState(), at, from, aim);
        assertNotNull(shard);
        host.level.addFreshEntity(shard);
        float health = host.player.getHealth();
        host.run("tick step 20");
        assertTrue(shard.isRemoved());
        // Stone has hardness 1.5, so the expected loss is 40 + 0.9 × 14.285714 ≈ 52.86.
        assertEquals(40F + (1.5F - 0.6F) * 14.285714F, health - host.player.getHealth(), 0.01);
        assertTrue(host.level.getEntitiesOfClass(ItemEntity.class, new AABB(-8, 60, -8, 8, 70, 16), e -> true).isEmpty(),
                "stone is no ore: no drops");
        // A negative hardness still yields the floor of 10.
        assertEquals(10F, ThrownBlockEntity.damageForHardness(-5F), "never below 10");
    }

    @Test
    void onlyMilimsMarkedBulletsBypassResistanceAndAQuarterOfBarriers() throws Exception {
        Host host = boot(gameDir);
        MilimEntity milim = summon(host, "0.5 64 5.5");
        milim.setNoAi(true);
        // Each call builds a new bullet and source, so the two indexes come from separate hits.
        assertEquals(1F, bypass(host, milim, true, host.player)[0]);
        assertEquals(0.25F, bypass(host, milim, true, host.player)[1]);
        assertEquals(0F, bypass(host, milim, false, host.player)[0], "unmarked");
        assertEquals(0F, bypass(host, host.player, true, milim)[0], "not Milim's");
    }

    /**
     * Builds an aura bullet owned by owner, sets the marker flag in its persistent data, and hurts
     * victim with an indirect-magic source from it. The hurt must succeed, and the two bypass
     * levels are read after that call.
     */
    private static float[] bypass(Host host, LivingEntity owner, boolean marked, LivingEntity victim) {
        AuraBulletProjectile bullet = new AuraBulletProjectile(host.level, owner);
        bullet.getPersistentData().putBoolean(MilimDragonProjectileDamage.MARKER, marked);
        DamageSource source = bullet.damageSources().indirectMagic(bullet, owner);
        assertTrue(victim.hurt(source, 1F));
        return new float[] {source.tensura$getResistanceBypassLevel(), source.tensura$getBarrierBypassLevel()};
    }
}
