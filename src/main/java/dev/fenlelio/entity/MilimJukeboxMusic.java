/*
 * Keeps, per server level, a map from jukebox position to the Playback of a loaded jukebox playing
 * the tensura:nanoda song. Vanilla jukebox play and stop events add and remove entries. Each level
 * tick drops entries whose jukebox is gone or whose song has ended, and unloading a level drops
 * its map. audible and isAudible answer for a Milim within 32 blocks. A session id and start tick
 * are kept in the jukebox's persistent data, so a jukebox seen again mid-song keeps them.
 */
package dev.fenlelio.entity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.item.JukeboxSongPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.VanillaGameEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/** Tracks loaded jukeboxes playing Nanoda in each server level. */
@EventBusSubscriber(modid = "fenlelio")
public final class MilimJukeboxMusic {
    public static final double RANGE = 32;
    private static final ResourceLocation NANODA = ResourceLocation.fromNamespaceAndPath("tensura", "nanoda");
    private static final String SESSION_TAG = "FenleLioNanodaSession",
            STARTED_AT_TAG = "FenleLioNanodaStartedAt";
    /**
     * Weak keys let an unloaded level be collected; inner maps are dropped when they empty.
     */
    private static final Map<Level, Map<BlockPos, Playback>> ACTIVE = new WeakHashMap<>();

    /**
     * isAudible compares Playbacks by identity, so an instance replaced at the same position
     * counts as gone.
     */
    public record Playback(BlockPos position, JukeboxBlockEntity source, UUID id, long startedAt) {}

    @SubscribeEvent public static void onGameEvent(VanillaGameEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        boolean playing = event.getVanillaEvent().is(GameEvent.JUKEBOX_PLAY.key());
        if (!playing && !event.getVanillaEvent().is(GameEvent.JUKEBOX_STOP_PLAY.key())) return;
        BlockPos position = BlockPos.containing(event.getEventPosition());
        if (!playing) { remove(level, position); return; }
        JukeboxBlockEntity source = loadedJukebox(level, position);
        // A play event at an unloaded chunk, a missing jukebox or another song clears any entry at
        // that position.
        if (source == null || !hasAudibleSong(level, source)) { remove(level, position); return; }
        Map<BlockPos, Playback> playbacks = ACTIVE.computeIfAbsent(level, ignored -> new HashMap<>());
        Playback previous = playbacks.get(position);
        long songTicks = source.getSongPlayer().getTicksSinceSongStarted();
        long gameTime = level.getGameTime();
        // Zero ticks since start means the song just began, so it gets a new session starting now.
        if (songTicks == 0) {
            // Ignore a repeated play event for the same start tick.
            if (previous != null && previous.source() == source && previous.startedAt() == gameTime) return;
            playbacks.put(position, saveSession(source, UUID.randomUUID(), gameTime));
        } else if (previous == null || previous.source() != source) {
            CompoundTag data = source.getPersistentData();
            if (data.hasUUID(SESSION_TAG) && data.contains(STARTED_AT_TAG, Tag.TAG_LONG)) {
                playbacks.put(position, new Playback(position, source, data.getUUID(SESSION_TAG),
                        data.getLong(STARTED_AT_TAG)));
            } else {
                // Back-date the start of a song that was already playing.
                playbacks.put(position, saveSession(source, UUID.randomUUID(), gameTime - songTicks));
            }
        }
    }

    @SubscribeEvent public static void tick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        Map<BlockPos, Playback> playbacks = ACTIVE.get(level);
        if (playbacks == null) return;
        // removeIf on the values view removes the whole entry from the map.
        playbacks.values().removeIf(playback -> !isValid(level, playback));
        if (playbacks.isEmpty()) ACTIVE.remove(level);
    }

    /** Drops the playbacks of an unloaded level. */
    @SubscribeEvent public static void unload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) ACTIVE.remove(level);
    }

    public static List<Playback> audible(MilimEntity milim) {
        if (!(milim.level() instanceof ServerLevel level)) return List.of();
        Map<BlockPos, Playback> playbacks = ACTIVE.get(level);
        if (playbacks == null || playbacks.isEmpty()) return List.of();
        List<Playback> result = new ArrayList<>();
        for (Playback playback : playbacks.values()) if (isAudible(milim, playback)) result.add(playback);
        // Nearest first, by squared distance from the entity to the jukebox block centre.
        result.sort(Comparator.comparingDouble(playback -> milim.distanceToSqr(Vec3.atCenterOf(playback.position()))));
        return result;
    }

    public static boolean isAudible(MilimEntity milim, Playback playback) {
        if (playback == null || !(milim.level() instanceof ServerLevel level)) return false;
        Map<BlockPos, Playback> playbacks = ACTIVE.get(level);
        // The entry must still be the one stored for its position, strictly within 32 blocks of
        // the block centre, and valid.
        return playbacks != null && playbacks.get(playback.position()) == playback
                && milim.distanceToSqr(Vec3.atCenterOf(playback.position())) < RANGE * RANGE
                && isValid(level, playback);
    }

    private static boolean isValid(ServerLevel level, Playback playback) {
        JukeboxBlockEntity source = playback.source();
        // Valid while the block entity is in this level, not removed, still the one in its loaded
        // chunk, and still playing Nanoda.
        return source.getLevel() == level && !source.isRemoved()
                && loadedJukebox(level, playback.position()) == source
                && hasAudibleSong(level, source);
    }

    private static boolean hasAudibleSong(ServerLevel level, JukeboxBlockEntity source) {
        // Only Nanoda counts, and only until its length has run out.
        JukeboxSongPlayer player = source.getSongPlayer();
        JukeboxSong song = player.getSong();
        // Stops counting once ticks since start reach the song length, so a 2400-tick song is not
        // audible at tick 2400.
        return player.isPlaying() && song != null
                && NANODA.equals(level.registryAccess().registryOrThrow(Registries.JUKEBOX_SONG).getKey(song))
                && player.getTicksSinceSongStarted() < song.lengthInTicks();
    }

    private static JukeboxBlockEntity loadedJukebox(ServerLevel level, BlockPos position) {
        // getChunkNow returns only an already loaded chunk, so lookups never load chunks; >> 4
        // turns block coordinates into chunk coordinates.
        LevelChunk chunk = level.getChunkSource().getChunkNow(position.getX() >> 4, position.getZ() >> 4);
        return chunk != null && chunk.getBlockEntity(position) instanceof JukeboxBlockEntity source ? source : null;
    }

    private static Playback saveSession(JukeboxBlockEntity source, UUID id, long startedAt) {
        CompoundTag data = source.getPersistentData();
        data.putUUID(SESSION_TAG, id);
        data.putLong(STARTED_AT_TAG, startedAt);
        // Marks the jukebox as changed so the session tags are saved with it.
        source.setChanged();
        return new Playback(source.getBlockPos().immutable(), source, id, startedAt);
    }

    private static void remove(Level level, BlockPos position) {
        Map<BlockPos, Playback> playbacks = ACTIVE.get(level);
        if (playbacks == null) return;
        playbacks.remove(position);
        if (playbacks.isEmpty()) ACTIVE.remove(level);
    }

    private MilimJukeboxMusic() {}
}
