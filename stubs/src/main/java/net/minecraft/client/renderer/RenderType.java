// Stand-in for Minecraft's RenderType: a named vertex format, mode and composite render state.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    public static final int TRANSIENT_BUFFER_SIZE = 1536;
    private static final Map<ResourceLocation, RenderType> ENTITY_CUTOUT = new HashMap<>();
    private static final Map<ResourceLocation, RenderType> ENTITY_TRANSLUCENT_CULL = new HashMap<>();

    private final VertexFormat format;
    private final VertexFormat.Mode mode;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        // bufferSize, affectsCrumbling and sortOnUpload are dropped here, unlike Minecraft's
        // RenderType, which keeps them for buffer allocation, crumbling overlays and translucent
        // sorting.
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                    boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    public static RenderType entityCutout(ResourceLocation texture) {
        // Only the shader, texture and transparency shards are set here, while Minecraft's
        // entityCutout also sets lightmap and overlay states.
        return ENTITY_CUTOUT.computeIfAbsent(texture, t -> create("entity_cutout", DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS, 1536, true, false, CompositeState.builder()
                        .setShaderState(RENDERTYPE_ENTITY_CUTOUT_SHADER)
                        .setTextureState(new TextureStateShard(t, false, false))
                        .setTransparencyState(NO_TRANSPARENCY)
                        .createCompositeState(true)));
    }

    public static RenderType entityTranslucentCull(ResourceLocation texture) {
        // Like entityCutout, this leaves out the lightmap and overlay states that Minecraft's
        // entityTranslucentCull sets.
        return ENTITY_TRANSLUCENT_CULL.computeIfAbsent(texture, t -> create("entity_translucent_cull",
                DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, true, true, CompositeState.builder()
                        .setShaderState(RENDERTYPE_ENTITY_TRANSLUCENT_CULL_SHADER)
                        .setTextureState(new TextureStateShard(t, false, false))
                        .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                        .createCompositeState(true)));
    }

    private static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        private CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                    boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload,
                    () -> state.states.forEach(RenderStateShard::setupRenderState),
                    () -> state.states.forEach(RenderStateShard::clearRenderState));
            this.state = state;
        }

        @Override
        public String toString() {
            // This prints the name plus the texture shard, not Minecraft's RenderType[name:state]
            // form.
            return this.name + this.state.states.stream().filter(TextureStateShard.class::isInstance)
                    .map(shard -> " " + shard).findFirst().orElse("");
        }
    }

    public static final class CompositeState {
        private final List<RenderStateShard> states;
        private final boolean outline;

        private CompositeState(List<RenderStateShard> states, boolean outline) {
            this.states = states;
            this.outline = outline;
        }

        public static CompositeStateBuilder builder() {
            return new CompositeStateBuilder();
        }

        @Override
        public String toString() {
            return "CompositeState[" + this.states + ", outline=" + this.outline + "]";
        }

        public static final class CompositeStateBuilder {
            private TextureStateShard texture;
            private ShaderStateShard shader;
            private TransparencyStateShard transparency;
            private DepthTestStateShard depthTest;
            private CullStateShard cull;
            private WriteMaskStateShard writeMask;

            private CompositeStateBuilder() {
            }

            public CompositeStateBuilder setTextureState(TextureStateShard texture) {
                this.texture = texture;
                return this;
            }

            public CompositeStateBuilder setShaderState(ShaderStateShard shader) {
                this.shader = shader;
                return this;
            }

            public CompositeStateBuilder setTransparencyState(TransparencyStateShard transparency) {
                this.transparency = transparency;
                return this;
            }

            public CompositeStateBuilder setDepthTestState(DepthTestStateShard depthTest) {
                this.depthTest = depthTest;
                return this;
            }

            public CompositeStateBuilder setCullState(CullStateShard cull) {
                this.cull = cull;
                return this;
            }

            public CompositeStateBuilder setWriteMaskState(WriteMaskStateShard writeMask) {
                this.writeMask = writeMask;
                return this;
            }

            /**
             * This builder holds only six shard kinds, while Minecraft's also has lightmap,
             * overlay, layering, output, texturing, line and color-logic states.
             */
            public CompositeState createCompositeState(boolean outline) {
                List<RenderStateShard> states = new ArrayList<>();
                for (RenderStateShard shard : new RenderStateShard[] {
                        this.texture, this.shader, this.transparency, this.depthTest, this.cull, this.writeMask}) {
                    if (shard != null) {
                        states.add(shard);
                    }
                }
                return new CompositeState(List.copyOf(states), outline);
            }
        }
    }
}
