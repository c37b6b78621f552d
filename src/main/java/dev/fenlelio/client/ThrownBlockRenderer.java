/*
 * Draws a thrown-block entity as its carried block state, skipping air, by shifting the pose so
 * the unit block model is centred on the entity horizontally. Anything the base renderer draws,
 * such as a name tag, is added afterwards.
 */
package dev.fenlelio.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.fenlelio.entity.ThrownBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public final class ThrownBlockRenderer extends EntityRenderer<ThrownBlockEntity> {
    public ThrownBlockRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(ThrownBlockEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        BlockState state = entity.blockState();
        // An air state has no model to draw, so only the base rendering runs for it.
        if (!state.isAir()) {
            poseStack.pushPose();
            // The entity position sits 0.4 below the block's centre
            poseStack.translate(-0.5, -0.1, -0.5);
            // The block model spans 0 to 1 on each axis from the pose origin, so the earlier -0.5
            // shift on x and z puts the entity position at the block's horizontal centre.
            Minecraft.getInstance().getBlockRenderer().renderSingleBlock(state, poseStack, bufferSource, packedLight, OverlayTexture.NO_OVERLAY);
            // Popping here keeps the shift out of the base render call below.
            poseStack.popPose();
        }
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(ThrownBlockEntity entity) {
        // Blocks are drawn from their models on the block atlas, so this path names that atlas.
        return ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    }
}
