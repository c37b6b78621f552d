// Stand-in for Minecraft's JukeboxSongPlayer: the song a jukebox plays and how long it has played; starting and stopping emit the jukebox game events.
package net.minecraft.world.item;

import host.EventLog;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.VanillaGameEvent;

public class JukeboxSongPlayer {
    private final BlockPos pos;
    private JukeboxSong song;
    private long ticksSinceSongStarted;

    public JukeboxSongPlayer(BlockPos pos) {
        this.pos = pos;
    }

    public boolean isPlaying() {
        return song != null;
    }

    public JukeboxSong getSong() {
        return song;
    }

    public long getTicksSinceSongStarted() {
        return ticksSinceSongStarted;
    }

    public void play(Level level, JukeboxSong song) {
        this.song = song;
        ticksSinceSongStarted = 0;
        emit(level, GameEvent.JUKEBOX_PLAY, "plays " + song.soundEvent().value().getLocation());
    }

    public void stop(Level level) {
        if (song == null) return;
        song = null;
        ticksSinceSongStarted = 0;
        emit(level, GameEvent.JUKEBOX_STOP_PLAY, "stops");
    }

    // Each level tick: the song plays on until its length has run out.
    public void tick(Level level) {
        // Minecraft re-emits the play event every 20 ticks while playing; this stub only at start.
        if (song != null && ++ticksSinceSongStarted >= song.lengthInTicks()) stop(level);
    }

    private void emit(Level level, Holder<GameEvent> event, String what) {
        EventLog.log("jukebox " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " " + what + " at tick " + level.getGameTime());
        NeoForge.EVENT_BUS.post(new VanillaGameEvent(level, event, Vec3.atCenterOf(pos)));
    }
}
