/*
 * Runs Milim's two debug casts on a booted host, stepping ticks by command and checking her
 * action, the Dragon Star count and the still target's health. Every test starts from scene().
 * Index 0 of the box query is taken as the caster and index 1 as the target. A cast only starts
 * when the player's look ray reaches a Milim.
 */
package dev.fenlelio.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MilimCastTest {
    /**
     * Every lookup searches this box, 64 blocks each way from the origin and y 0 to 128.
     */
    private static final AABB AREA = new AABB(-64, 0, -64, 64, 128, 64);

    @TempDir
    Path gameDir;

    // The player at 0.5 64 0.5 faces +Z: Milim 10 ahead, a still Milim 20 in front of her.
    private Host scene() throws Exception {
        Host host = Host.boot(gameDir);
        // Yaw 0 and pitch 0 aim the look ray straight along +Z, through the first Milim toward the
        // second.
        host.run("tp 0.5 64 0.5 0 0");
        host.run("summon fenlelio:milim 0.5 64 10.5");
        host.run("summon fenlelio:milim 0.5 64 30.5 {NoAI:1b}");
        return host;
    }

    private static MilimEntity milim(Host host, int index) {
        return host.level.getEntitiesOfClass(MilimEntity.class, AREA).get(index);
    }

    private static int stars(Host host) {
        return host.level.getEntitiesOfClass(DragonStarEntity.class, AREA).size();
    }

    @Test
    void dragonStarVolleysThenDragoNovaFromTheMilimLookedAt() throws Exception {
        Host host = scene();
        MilimEntity milim = milim(host, 0), target = milim(host, 1);
        // The command returns 1 when a cast started, and the caster is in BURST at once.
        assertEquals(1, host.run("fenlelio debug dragon_star"));
        assertEquals(MilimEntity.BURST, milim.action());
        List<Integer> volleys = new ArrayList<>(), hits = new ArrayList<>();
        int before = stars(host);
        // 250 ticks take in all seven volleys, the last hit at 229 and her return to NORMAL at the
        // end.
        for (int t = 1; t <= 250; t++) {
            float health = target.getHealth();
            host.run("tick step");
            if (stars(host) > before) {
                volleys.add(t);
                assertEquals(12, stars(host) - before, "one star at the target and 11 decorative ones");
            }
            before = stars(host);
            if (target.getHealth() < health) {
                // Each hit takes exactly 300, one star's worth.
                assertEquals(300, health - target.getHealth());
                hits.add(t);
            }
            if (t < 250) assertEquals(MilimEntity.BURST, milim.action());
        }
        // Volleys start at tick 89 and repeat every 20 ticks. Each lands 20 ticks after it fires,
        // so the seventh, fired at 209, hits at 229.
        assertEquals(List.of(89, 109, 129, 149, 169, 189, 209), volleys);
        assertEquals(List.of(109, 129, 149, 169, 189, 209, 229), hits);
        assertEquals(MilimEntity.NORMAL, milim.action());

        assertEquals(1, host.run("fenlelio debug drago_nova"));
        assertEquals(MilimEntity.DRAGON_NOVA, milim.action());
        DragonNovaEntity nova = host.level.getEntitiesOfClass(DragonNovaEntity.class, AREA).get(0);
        assertEquals(milim.getId(), nova.ownerId());
        // After 79 ticks the nova is still charging and after 80 it is not. One tick later its
        // beam end reads 4.0.
        host.run("tick step 79");
        assertTrue(nova.isCharging(nova.age(0)));
        host.run("tick step");
        assertFalse(nova.isCharging(nova.age(0)));
        host.run("tick step");
        assertEquals(4.0, nova.beamEnd(nova.age(0)));
        // That makes 279 ticks with her still in DRAGON_NOVA; the 280th returns her to NORMAL and
        // removes the nova.
        host.run("tick step 198");
        assertEquals(MilimEntity.DRAGON_NOVA, milim.action());
        host.run("tick step");
        assertEquals(MilimEntity.NORMAL, milim.action());
        assertTrue(nova.isRemoved());
    }

    @Test
    void theNovaSteersAtHerTargetWhileChargingThenLocksAndRecoversWhenTheTargetIsLost() throws Exception {
        Host host = scene();
        MilimEntity milim = milim(host, 0), target = milim(host, 1);
        target.setPos(20.5, 64, 30.5);
        // Damage dealt by the target makes the caster take it as her target on the next tick.
        host.run("damage #" + milim.getId() + " 1 by #" + target.getId());
        host.run("tick step");
        assertEquals(target, milim.getTarget());
        assertEquals(1, host.run("fenlelio debug drago_nova"));
        host.run("tick step 80");
        assertTrue(milim.isNovaAimLocked());
        float yaw = milim.novaYaw(0);
        assertEquals(-45, yaw, 3, "turned toward the target at 20 blocks right and 20 ahead");
        // Moving the target to the other side after the lock must leave the yaw exactly as it was.
        target.setPos(-20.5, 64, 30.5);
        host.run("tick step 20");
        assertEquals(yaw, milim.novaYaw(0));

        host = Host.boot(gameDir); // an automatic cast, her nova ready, recovers once its target is gone
        host.run("summon fenlelio:milim 0.5 64 10.5 {NovaCooldown:0b}");
        host.run("summon fenlelio:milim 0.5 64 30.5 {NoAI:1b}");
        milim = milim(host, 0);
        target = milim(host, 1);
        host.run("damage #" + milim.getId() + " 1 by #" + target.getId());
        host.run("tick step");
        // Starts the cast directly instead of through the debug command, and reports whether it
        // began.
        assertTrue(milim.castDragonNova(false));
        target.discard();
        // t adds up what each tick step returns until she leaves DRAGON_NOVA. The cap of 280 ends
        // the loop if the cast never finishes.
        int t = 0;
        while (milim.action() == MilimEntity.DRAGON_NOVA && t < 280) t += host.run("tick step");
        assertEquals(MilimEntity.NORMAL, milim.action());
        assertEquals(30 + 12 + 16, t, "30 empty charge ticks, then her recovery");
        assertTrue(host.level.getEntitiesOfClass(DragonNovaEntity.class, AREA).isEmpty());
    }

    @Test
    void castsReturnZeroWithNoMilimInTheLookRay() throws Exception {
        Host host = scene();
        host.run("tp 0.5 64 0.5 180 0");
        assertEquals(0, host.run("fenlelio debug drago_nova"));
        assertEquals(0, host.run("fenlelio debug dragon_star"));
        host.run("tp 0.5 64 0.5 0 0");
        // This stone wall at z 5 stands between the player at z 0.5 and the first Milim at z 10.5.
        host.run("fill -2 64 5 2 66 5 minecraft:stone");
        assertEquals(0, host.run("fenlelio debug dragon_star"), "a wall stops the ray");
        assertEquals(MilimEntity.NORMAL, milim(host, 0).action());
    }
}
