// Stand-in for Minecraft's BlockRenderDispatcher: draws a block state as a unit cube of six quads.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import host.EventLog;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    private static final ResourceLocation BLOCK_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");

    public void renderSingleBlock(BlockState state, PoseStack pose, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        if (state.isAir()) {
            return;
        }
        EventLog.log("client drew block " + state);
        // Every block uses this one cutout layer with UVs spanning the whole atlas, while
        // Minecraft picks the layer per block and maps each face to its sprite.
        VertexConsumer consumer = buffers.getBuffer(RenderType.entityCutout(BLOCK_ATLAS));
        PoseStack.Pose last = pose.last();
        for (int axis = 0; axis < 3; axis++) {
            for (int side = 0; side < 2; side++) {
                float[] normal = new float[3];
                normal[axis] = side * 2 - 1;
                for (int corner = 0; corner < 4; corner++) {
                    float u = corner == 1 || corner == 2 ? 1.0F : 0.0F;
                    float v = corner >= 2 ? 1.0F : 0.0F;
                    float[] p = new float[3];
                    p[axis] = side;
                    p[(axis + 1) % 3] = u;
                    p[(axis + 2) % 3] = v;
                    consumer.addVertex(last.pose(), p[0], p[1], p[2])
                            .setColor(255, 255, 255, 255)
                            .setUv(u, v)
                            .setUv1(packedOverlay & 0xFFFF, packedOverlay >> 16 & 0xFFFF)
                            .setUv2(packedLight & 0xFFFF, packedLight >> 16 & 0xFFFF)
                            .setNormal(last, normal[0], normal[1], normal[2]);
                }
            }
        }
    }
}
