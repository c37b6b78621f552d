// Stand-in for Minecraft's ShaderInstance: a named core shader with its vertex format; nothing is compiled.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
    private final String name;
    private final VertexFormat vertexFormat;

    public ShaderInstance(ResourceProvider provider, ResourceLocation name, VertexFormat format) throws IOException {
        this.name = name.toString();
        this.vertexFormat = format;
    }

    public String getName() {
        return this.name;
    }

    public VertexFormat getVertexFormat() {
        return this.vertexFormat;
    }
}
