// Stand-in for Minecraft's GuiGraphics: records each blit in the event log (marking a texture the resources lack); nothing is drawn.
package net.minecraft.client.gui;

import host.EventLog;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        String missing = "";
        try {
            // Unlike Minecraft's, this draws nothing and only logs each blit.
            Minecraft.getInstance().getResourceManager().open(texture).close();
        } catch (IOException e) {
            missing = " (missing)";
        }
        EventLog.log("gui blit " + texture + missing + " at " + x + "," + y + " size " + width + "x" + height
                + " uv " + u + "," + v + " of " + textureWidth + "x" + textureHeight);
    }
}
