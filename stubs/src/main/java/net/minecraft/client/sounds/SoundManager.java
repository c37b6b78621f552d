// Stand-in for Minecraft's SoundManager: plays sounds listed in their sounds.json (with their .ogg), keeps the playing ones, ticks them and logs starts and stops; nothing is heard.
package net.minecraft.client.sounds;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.EventLog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();
    private final Map<ResourceLocation, Boolean> known = new HashMap<>();

    public void play(SoundInstance sound) {
        if (this.playing.contains(sound) || !sound.canPlaySound() || sound.getVolume() <= 0.0F && !sound.canStartSilent()) {
            return;
        }
        // The verdict for each id is kept for the manager's lifetime, while Minecraft rereads
        // sounds.json on every resource reload.
        if (!this.known.computeIfAbsent(sound.getLocation(), SoundManager::listed)) {
            EventLog.log("sound missing " + sound.getLocation());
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

    private static boolean listed(ResourceLocation event) {
        ResourceProvider resources = Minecraft.getInstance().getResourceManager();
        try (Reader in = new InputStreamReader(resources.open(ResourceLocation.fromNamespaceAndPath(event.getNamespace(), "sounds.json")),
                StandardCharsets.UTF_8)) {
            JsonObject entry = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject(event.getPath());
            if (entry == null) return false;
            for (JsonElement sound : entry.getAsJsonArray("sounds")) {
                // Every entry is taken as a file, even one of type event, which Minecraft resolves
                // to another sound event.
                ResourceLocation file = ResourceLocation.parse(sound.isJsonObject() ? sound.getAsJsonObject().get("name").getAsString() : sound.getAsString());
                resources.open(ResourceLocation.fromNamespaceAndPath(file.getNamespace(), "sounds/" + file.getPath() + ".ogg")).close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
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
                // A plain sound stops on the first unpaused tick, not when its audio ends as in
                // Minecraft.
                this.stop(sound);
            }
        }
    }
}
