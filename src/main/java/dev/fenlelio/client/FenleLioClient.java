/*
 * Client-side mod setup: registers the nova_soft_glow shader and links each of the mod's entity
 * types to its renderer.
 */
package dev.fenlelio.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import dev.fenlelio.registry.FoxEntities;

import java.io.IOException;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

/**
 * Listens on the mod event bus and only on the physical client.
 */
@EventBusSubscriber(modid = "fenlelio", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class FenleLioClient {
    @SubscribeEvent
    public static void shaders(RegisterShadersEvent event) throws IOException {
        // The shader uses the position-texture-colour-normal vertex format. Once it is built, it
        // is passed to FoxVfxRenderTypes::setNovaSoftGlow so that render types can use it.
        event.registerShader(
                new ShaderInstance(event.getResourceProvider(),
                        ResourceLocation.fromNamespaceAndPath("fenlelio", "nova_soft_glow"),
                        DefaultVertexFormat.POSITION_TEX_COLOR_NORMAL),
                FoxVfxRenderTypes::setNovaSoftGlow);
    }

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each renderer is built through its constructor reference when the game asks for it.
        event.registerEntityRenderer(FoxEntities.MILIM.get(), MilimRenderer::new);
        event.registerEntityRenderer(FoxEntities.DRAGON_STAR.get(), DragonStarRenderer::new);
        event.registerEntityRenderer(FoxEntities.DRAGON_NOVA.get(), DragonNovaRenderer::new);
        event.registerEntityRenderer(FoxEntities.THROWN_BLOCK.get(), ThrownBlockRenderer::new);
    }

    private FenleLioClient() {
    }
}
