// Stand-in for Minecraft's GuiGraphics: records each blit in the event log; nothing is drawn.
package net.minecraft.client.gui;

import host.EventLog;

import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        EventLog.log("gui blit " + texture + " at " + x + "," + y + " size " + width + "x" + height
                + " uv " + u + "," + v + " of " + textureWidth + "x" + textureHeight);
    }
}
