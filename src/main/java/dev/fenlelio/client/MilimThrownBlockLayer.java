/*
 * Draws the entity's carried block on the held_item_l bone, and only while the throw-block action
 * is active. Any other bone or action, or an air block, returns null, so the layer draws nothing
 * there.
 */
package dev.fenlelio.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.fenlelio.entity.MilimEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.layer.BlockAndItemGeoLayer;

public final class MilimThrownBlockLayer extends BlockAndItemGeoLayer<MilimEntity> {
    public MilimThrownBlockLayer(MilimRenderer renderer) {
        super(renderer);
    }

    @Override
    protected BlockState getBlockForBone(GeoBone bone, MilimEntity animatable) {
        // The carried block is only shown in the left hand during the block throw
        if (!"held_item_l".equals(bone.getName()) || animatable.action() != MilimEntity.THROW_BLOCK) {
            return null;
        }
        BlockState state = animatable.getCarriedBlockState();
        // Air counts as carrying nothing.
        return state.isAir() ? null : state;
    }

    @Override
    protected void renderBlockForBone(PoseStack poseStack, GeoBone bone, BlockState blockState, MilimEntity animatable,
                                      MultiBufferSource bufferSource, float partialTick, int packedLight, int packedOverlay) {
        poseStack.pushPose();
        // The single block is drawn from 0 to 1 on each axis. This shift centres it on the bone in
        // x and z and leaves it spanning -0.85 to 0.15 in y.
        poseStack.translate(-0.5, -0.85, -0.5);
        Minecraft.getInstance().getBlockRenderer().renderSingleBlock(blockState, poseStack, bufferSource, packedLight, packedOverlay);
        poseStack.popPose();
    }
}
