// Stand-in for Minecraft's SoundManager: keeps the playing sounds, ticks them and logs starts and stops; nothing is heard.
package net.minecraft.client.sounds;

import host.EventLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();

    public void play(SoundInstance sound) {
        if (this.playing.contains(sound) || !sound.canPlaySound() || sound.getVolume() <= 0.0F && !sound.canStartSilent()) {
            return;
        }
        this.playing.add(sound);
        EventLog.log(String.format(Locale.ROOT, "sound play %s at %.2f %.2f %.2f volume %.2f pitch %.2f",
                sound.getLocation(), sound.getX(), sound.getY(), sound.getZ(), sound.getVolume(), sound.getPitch()));
    }

    public void stop(SoundInstance sound) {
        if (this.playing.remove(sound)) {
            EventLog.log("sound stop " + sound.getLocation());
        }
    }

    public boolean isActive(SoundInstance sound) {
        return this.playing.contains(sound);
    }

    public void tick(boolean paused) {
        if (paused) {
            return;
        }
        for (SoundInstance sound : List.copyOf(this.playing)) {
            if (sound instanceof TickableSoundInstance tickable) {
                if (sound.canPlaySound()) {
                    tickable.tick();
                }
                if (tickable.isStopped()) {
                    this.stop(sound);
                }
            } else if (!sound.isLooping()) {
                this.stop(sound);
            }
        }
    }
}
