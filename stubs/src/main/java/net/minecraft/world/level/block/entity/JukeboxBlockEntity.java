// Stand-in for Minecraft's JukeboxBlockEntity: a jukebox and its song player.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.JukeboxSongPlayer;
import net.minecraft.world.level.block.state.BlockState;

public class JukeboxBlockEntity extends BlockEntity {
    private final JukeboxSongPlayer songPlayer;

    public JukeboxBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
        // No song-change callback is passed here, unlike Minecraft's song player.
        songPlayer = new JukeboxSongPlayer(getBlockPos());
    }

    public JukeboxSongPlayer getSongPlayer() {
        return songPlayer;
    }
}
