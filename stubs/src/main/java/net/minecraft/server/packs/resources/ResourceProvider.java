// Stand-in for Minecraft's ResourceProvider: opens a resource (an asset or data file) by its id.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import net.minecraft.resources.ResourceLocation;

public interface ResourceProvider {
    InputStream open(ResourceLocation location) throws IOException;
}
