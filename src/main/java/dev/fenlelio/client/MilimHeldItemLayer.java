/*
 * Renders Milim's held items on the hand bones of her GeckoLib model. The left and right hand
 * bones are matched to the main hand or off hand according to handedness. Each stack is then
 * placed on its bone with an offset and rotation, and drawn with the matching third-person
 * transform.
 */
package dev.fenlelio.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.fenlelio.entity.MilimEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.layer.BlockAndItemGeoLayer;

/**
 * Renders Milim's held items on her hand bones. The Dragon Knuckle gets its own
 * offset and scale; other items use the ordinary third-person item transform.
 */
public final class MilimHeldItemLayer extends BlockAndItemGeoLayer<MilimEntity> {
    /**
     * These names must match the bone names in the model.
     */
    private static final String LEFT_HAND = "held_item_l";
    private static final String RIGHT_HAND = "held_item_r";
    private static final ResourceLocation DRAGON_KNUCKLE = ResourceLocation.fromNamespaceAndPath(
            "tensura", "dragon_knuckle");

    public MilimHeldItemLayer(MilimRenderer renderer) {
        super(renderer);
    }

    @Override
    protected ItemStack getStackForBone(GeoBone bone, MilimEntity animatable) {
        ItemStack stack;
        switch (bone.getName()) {
            // For a left-handed Milim, the main-hand item goes on the left bone.
            case LEFT_HAND -> stack = animatable.isLeftHanded() ? animatable.getMainHandItem()
                    : animatable.getOffhandItem();
            case RIGHT_HAND -> stack = animatable.isLeftHanded() ? animatable.getOffhandItem()
                    : animatable.getMainHandItem();
            default -> stack = ItemStack.EMPTY;
        }
        // Returns null instead of an empty stack, so bones with nothing to draw are skipped.
        return stack.isEmpty() ? null : stack;
    }

    @Override
    protected ItemDisplayContext getTransformTypeForStack(
            GeoBone bone, ItemStack stack, MilimEntity animatable) {
        // Any bone that is not the left hand gets the right-hand transform.
        return LEFT_HAND.equals(bone.getName())
                ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
    }

    @Override
    protected void renderStackForBone(
            PoseStack pose,
            GeoBone bone,
            ItemStack stack,
            MilimEntity animatable,
            MultiBufferSource buffers,
            float partialTick,
            int packedLight,
            int packedOverlay) {
        // The item is matched by its registry ID, so the check works without referring to that
        // mod's classes.
        if (DRAGON_KNUCKLE.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()))) {
            // The Dragon Knuckle sits a little further forward and is scaled down to fit the hand.
            pose.translate(0.0F, -0.01875F, -0.10625F);
            pose.scale(0.80F, 0.65F, 0.85F);
        } else {
            // Other items are moved 0.125 forward before the shared rotation.
            pose.translate(0.0F, 0.0F, -0.125F);
        }
        // Turn the item from the bone's orientation into hand orientation.
        pose.mulPose(Axis.XP.rotationDegrees(-90.0F));

        // The left-hand flag mirrors the item on the left bone, and the entity ID is passed as the
        // render seed.
        Minecraft.getInstance().getItemRenderer().renderStatic(
                animatable,
                stack,
                this.getTransformTypeForStack(bone, stack, animatable),
                LEFT_HAND.equals(bone.getName()),
                pose,
                buffers,
                animatable.level(),
                packedLight,
                packedOverlay,
                animatable.getId());
    }
}
