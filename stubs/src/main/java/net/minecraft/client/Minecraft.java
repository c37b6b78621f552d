// Stand-in for Minecraft's client singleton: the client level and player, options, sounds, resources (the classpath's assets) and the block and item renderers.
package net.minecraft.client;

import java.io.FileNotFoundException;
import java.io.InputStream;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceProvider;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public ClientLevel level;
    public LocalPlayer player;
    public final Options options = new Options();
    private final SoundManager soundManager = new SoundManager();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    /**
     * This field is never assigned, so isPaused always returns false, unlike Minecraft, where it
     * is true while a single-player game is paused.
     */
    private boolean pause;
    private final ResourceProvider resourceManager = location -> {
        // Resources are read only from classpath assets, with no resource packs.
        InputStream in = Minecraft.class.getClassLoader().getResourceAsStream("assets/" + location.getNamespace() + "/" + location.getPath());
        if (in == null) throw new FileNotFoundException(location.toString());
        return in;
    };

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public SoundManager getSoundManager() {
        return this.soundManager;
    }

    public ResourceProvider getResourceManager() {
        return this.resourceManager;
    }

    public ItemRenderer getItemRenderer() {
        return this.itemRenderer;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return this.blockRenderer;
    }

    public boolean isPaused() {
        return this.pause;
    }
}
