// Stand-in for Minecraft's ShaderInstance: a core shader read from shaders/core/<name>.json and the vertex and fragment programs it names; nothing is compiled.
package net.minecraft.client.renderer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
    private final String name;
    private final VertexFormat vertexFormat;

    public ShaderInstance(ResourceProvider provider, ResourceLocation name, VertexFormat format) throws IOException {
        this.name = name.toString();
        this.vertexFormat = format;
        JsonObject json;
        try (Reader in = new InputStreamReader(provider.open(ResourceLocation.fromNamespaceAndPath(name.getNamespace(),
                "shaders/core/" + name.getPath() + ".json")), StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(in).getAsJsonObject();
        }
        // Only the vertex and fragment entries are read here, while Minecraft's ShaderInstance
        // also parses the samplers, uniforms and attributes listed in the same JSON.
        for (String[] program : new String[][] {{"vertex", ".vsh"}, {"fragment", ".fsh"}}) {
            ResourceLocation id = ResourceLocation.parse(json.get(program[0]).getAsString());
            try (InputStream in = provider.open(ResourceLocation.fromNamespaceAndPath(id.getNamespace(),
                    "shaders/core/" + id.getPath() + program[1]))) {
                in.readAllBytes();
            }
        }
    }

}
