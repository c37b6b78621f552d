/*
 * Plays a looping positional sound for each visible Dragon Nova on the client, choosing a charge
 * loop or a beam loop from the nova's phase. Each client tick it first stops and drops loops that
 * are finished, invalid or apparently lost. Then, unless the game is paused, it starts a loop for
 * each active nova that lacks one. A loop is bound to the phase it started in, so a phase change
 * invalidates the charge loop and a later tick starts a beam loop. Every sound is stopped and
 * forgotten once the level or the player is gone.
 */
package dev.fenlelio.client;

import dev.fenlelio.FenleLio;
import dev.fenlelio.entity.DragonNovaEntity;
import dev.fenlelio.entity.DragonNovaTimeline;
import dev.fenlelio.registry.FoxSounds;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = FenleLio.MOD_ID, value = Dist.CLIENT)
public final class DragonNovaAudio {
    private static final double RANGE = 48d;
    /**
     * Holds at most one loop per nova; entries leave only through the tick cleanup.
     */
    private static final Map<DragonNovaEntity, NovaLoop> PLAYING = new HashMap<>();

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null || mc.player == null) {
            PLAYING.values().forEach(loop -> mc.getSoundManager().stop(loop));
            PLAYING.clear();
            return;
        }
        PLAYING.entrySet().removeIf(entry -> {
            NovaLoop loop = entry.getValue();
            // A loop older than 20 game ticks that the sound manager no longer reports as active
            // counts as lost. It is dropped, so a later tick can start a fresh one.
            boolean missing = level.getGameTime() - loop.started > 20L && !mc.getSoundManager().isActive(loop);
            if (loop.isStopped() || !loop.valid(mc) || missing) {
                mc.getSoundManager().stop(loop);
                return true;
            }
            return false;
        });
        // Cleanup still runs while paused, but new loops start only when the game is not paused.
        if (mc.isPaused()) return;
        for (DragonNovaEntity nova : DragonNovaEffects.active(level)) {
            if (PLAYING.containsKey(nova) || phase(nova) < 0) continue;
            NovaLoop loop = new NovaLoop(nova);
            if (!loop.valid(mc)) continue;
            // Ticked once before play, so the sound starts with a real position and volume rather
            // than the constructor's zero volume.
            loop.tick();
            PLAYING.put(nova, loop);
            mc.getSoundManager().play(loop);
        }
    }

    /**
     * Returns -1 when the nova is not visible, 0 while it is charging and 1 once it is firing, all
     * read at partial tick 0.
     */
    private static int phase(DragonNovaEntity nova) {
        float age = nova.age(0f);
        if (!nova.isVisible(age)) return -1;
        return nova.isCharging(age) ? 0 : 1;
    }

    private static Vec3 position(DragonNovaEntity nova, Vec3 listener) {
        // While firing, the sound sits at the point on the beam axis nearest the listener, clamped
        // between the origin and the current beam end. For example, a listener 10 blocks along the
        // axis with the beam end at 6 hears it at 6.
        if (phase(nova) != 1) return nova.origin();
        double length = Mth.clamp(listener.subtract(nova.origin()).dot(nova.direction()), 0d,
            nova.beamEnd(nova.age(0f)));
        return nova.origin().add(nova.direction().scale(length));
    }

    private static final class NovaLoop extends AbstractTickableSoundInstance {
        private final DragonNovaEntity nova;
        private final int phase;
        private final long started;

        NovaLoop(DragonNovaEntity nova) {
            super(phase(nova) == 0 ? FoxSounds.NOVA_CHARGE.get() : FoxSounds.NOVA_BEAM.get(),
                SoundSource.HOSTILE, SoundInstance.createUnseededRandom());
            this.nova = nova;
            this.phase = phase(nova);
            this.started = nova.level().getGameTime();
            // Loops with no delay; volume starts at 0 and is raised in tick().
            this.looping = true;
            this.delay = 0;
            this.volume = 0f;
        }

        boolean valid(Minecraft mc) {
            ClientLevel level = mc.level;
            // The loop is invalid when the nova is removed, silent, in another level or in a
            // different phase, or when the master or hostile volume is muted.
            if (nova.isRemoved() || nova.isSilent() || level != nova.level() || mc.player == null
                || phase(nova) != phase || mc.options.getSoundSourceVolume(SoundSource.MASTER) <= 0.0F
                || mc.options.getSoundSourceVolume(SoundSource.HOSTILE) <= 0.0F) {
                return false;
            }
            Entity owner = level.getEntity(nova.ownerId());
            // An owner that is not loaded on the client does not invalidate the sound; only a dead
            // or silent loaded owner does.
            if (owner != null && (!owner.isAlive() || owner.isSilent())) return false;
            return position(nova, mc.player.getEyePosition())
                .distanceToSqr(mc.player.getEyePosition()) < RANGE * RANGE;
        }

        @Override
        public void tick() {
            Minecraft mc = Minecraft.getInstance();
            if (!valid(mc)) {
                stop();
                return;
            }
            Vec3 position = position(nova, mc.player.getEyePosition());
            x = position.x;
            y = position.y;
            z = position.z;
            float age = nova.age(0f);
            if (phase == 0) {
                float curve = DragonNovaTimeline.chargeProgress(nova.growthAge(age));
                // Charge volume rises from .12 to .52 along the squared curve and fades in over 6
                // ticks after CHARGE_START_TICKS. For example, a curve of .5 gives .12 + .4 × .25
                // = .22 before fades.
                volume = (.12f + .4f * curve * curve)
                    * smooth((age - DragonNovaTimeline.CHARGE_START_TICKS) / 6f) * nova.fade(age);
                pitch = .65f + .7f * curve * curve * nova.fade(age);
            } else {
                float firing = age - DragonNovaTimeline.CHARGE_TICKS;
                float fade = nova.fade(age);
                // Beam volume starts near .84 and settles to .72 over 12 ticks of firing, with a
                // 2-tick fade-in.
                volume = (.72f + .12f * (1f - smooth(firing / 12f)))
                    * smooth(firing / 2f) * fade;
                pitch = .88f + .12f * fade + .12f * (1f - smooth(firing / 10f));
            }
            // Ramps each new loop in over its first 3 game ticks, so a beam loop that replaces a
            // charge loop does not begin at full volume.
            volume *= smooth((nova.level().getGameTime() - started) / 3f);
        }

        @Override
        public boolean canStartSilent() {
            // Lets the loop start while its volume is still 0.
            return true;
        }

        @Override
        public boolean canPlaySound() {
            return valid(Minecraft.getInstance());
        }
    }

    /**
     * Smoothstep on a value clamped to 0..1, so inputs outside that range stay at 0 or 1.
     */
    private static float smooth(float value) {
        float t = Mth.clamp(value, 0f, 1f);
        return t * t * (3f - 2f * t);
    }

    private DragonNovaAudio() {
    }
}
