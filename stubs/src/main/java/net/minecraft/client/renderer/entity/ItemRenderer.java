// Stand-in for Minecraft's ItemRenderer: draws an item stack as one flat textured card.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import host.EventLog;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    private static final ResourceLocation BLOCK_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");

    public void renderStatic(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose,
                             MultiBufferSource buffers, Level level, int packedLight, int packedOverlay, int seed) {
        if (stack.isEmpty()) {
            return;
        }
        EventLog.log("client drew item " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + " " + context);
        // Every item uses one cutout layer spanning the whole block atlas. The seed, hand, entity
        // and level are ignored, while Minecraft draws the item's baked model with its sprites.
        VertexConsumer consumer = buffers.getBuffer(RenderType.entityCutout(BLOCK_ATLAS));
        PoseStack.Pose last = pose.last();
        for (int corner = 0; corner < 4; corner++) {
            float u = corner == 1 || corner == 2 ? 1.0F : 0.0F;
            float v = corner >= 2 ? 1.0F : 0.0F;
            consumer.addVertex(last.pose(), u - 0.5F, v - 0.5F, 0.0F)
                    .setColor(255, 255, 255, 255)
                    .setUv(u, 1.0F - v)
                    .setUv1(packedOverlay & 0xFFFF, packedOverlay >> 16 & 0xFFFF)
                    .setUv2(packedLight & 0xFFFF, packedLight >> 16 & 0xFFFF)
                    .setNormal(last, 0.0F, 0.0F, 1.0F);
        }
    }
}
