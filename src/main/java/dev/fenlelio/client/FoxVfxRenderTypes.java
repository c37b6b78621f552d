package dev.fenlelio.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;

/**
 * Extends RenderType only to reach its protected state shards. The private constructor is never
 * called.
 */
final class FoxVfxRenderTypes extends RenderType {
    private static ShaderInstance novaSoftGlow;

    static void setNovaSoftGlow(ShaderInstance shader) {
        novaSoftGlow = shader;
    }

    static VertexConsumer softBeam(MultiBufferSource buffers) {
        // Without the loaded soft-glow shader, or while a shader pack is active, quads go to the
        // plain GLOW type. They are wrapped with the current model-view matrix.
        if (novaSoftGlow == null || FoxShaderCompat.isShaderPackInUse()) {
            return new SoftGlowVertexConsumer(
                    buffers.getBuffer(GLOW),
                    RenderSystem.getModelViewMatrix());
        }
        return buffers.getBuffer(SOFT_BEAM);
    }

    static final RenderType SOFT_BEAM = RenderType.create(
            "fenlelio_soft_beam",
            DefaultVertexFormat.POSITION_TEX_COLOR_NORMAL,
            VertexFormat.Mode.QUADS,
            TRANSIENT_BUFFER_SIZE,
            false,
            false,
            CompositeState.builder()
                    .setShaderState(new RenderStateShard.ShaderStateShard(
                            () -> novaSoftGlow))
                    .setTransparencyState(LIGHTNING_TRANSPARENCY)
                    .setDepthTestState(LEQUAL_DEPTH_TEST)
                    .setWriteMaskState(COLOR_WRITE)
                    .setCullState(NO_CULL)
                    .createCompositeState(false));

    static final RenderType GLOW = RenderType.create(
            "fenlelio_glow",
            DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS,
            TRANSIENT_BUFFER_SIZE,
            false,
            false,
            CompositeState.builder()
                    .setShaderState(RENDERTYPE_LIGHTNING_SHADER)
                    .setTransparencyState(LIGHTNING_TRANSPARENCY)
                    .setDepthTestState(LEQUAL_DEPTH_TEST)
                    .setWriteMaskState(COLOR_WRITE)
                    .setCullState(NO_CULL)
                    .createCompositeState(false));

    private FoxVfxRenderTypes() {
        super("fenlelio_vfx_types", DefaultVertexFormat.POSITION_COLOR,
                VertexFormat.Mode.QUADS, TRANSIENT_BUFFER_SIZE, false, false, () -> { }, () -> { });
    }
}
