// Stand-in for Minecraft's JukeboxSongPlayer: the song a jukebox plays and how long it has played.
package net.minecraft.world.item;

public class JukeboxSongPlayer {
    private JukeboxSong song;
    private long ticksSinceSongStarted;

    public boolean isPlaying() {
        return song != null;
    }

    public JukeboxSong getSong() {
        return song;
    }

    public long getTicksSinceSongStarted() {
        return ticksSinceSongStarted;
    }
}
