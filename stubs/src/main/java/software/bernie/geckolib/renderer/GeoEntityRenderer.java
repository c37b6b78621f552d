// Stand-in for GeckoLib's GeoEntityRenderer: the entity renderer that poses, animates and draws a GeoModel with its layers.
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.List;

import org.joml.Quaternionf;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;
import software.bernie.geckolib.util.Color;

public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> implements GeoRenderer<T> {
    protected final GeoModel<T> model;
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    public GeoEntityRenderer<T> addRenderLayer(GeoRenderLayer<T> layer) {
        renderLayers.add(layer);
        return this;
    }

    @Override
    public ResourceLocation getTextureLocation(T animatable) {
        return model.getTextureResource(animatable);
    }

    public RenderType getRenderType(T animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        return RenderType.entityCutout(texture);
    }

    public Color getRenderColor(T animatable, float partialTick, int packedLight) {
        return Color.ofRGBA(1.0F, 1.0F, 1.0F, 1.0F);
    }

    protected float getDeathMaxRotation(T animatable) {
        return 90.0F;
    }

    protected void applyRotations(T animatable, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick, float nativeScale) {
        poseStack.mulPose(new Quaternionf().rotationY((float) Math.toRadians(180.0F - rotationYaw)));
        if (animatable instanceof LivingEntity living && living.deathTime > 0) {
            float death = (float) Math.sqrt((living.deathTime + partialTick - 1.0F) / 20.0F * 1.6F);
            poseStack.mulPose(new Quaternionf().rotationZ((float) Math.toRadians(Math.min(death, 1.0F) * getDeathMaxRotation(animatable))));
        }
    }

    // Turns to the body yaw, animates the model, then draws each bone's cubes (model pixels, 1/16 block) and runs the layers at each bone.
    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.pushPose();
        applyRotations(entity, poseStack, entity.tickCount + partialTick,
                entity instanceof LivingEntity living ? living.yBodyRot : entityYaw, partialTick, 1.0F);
        // Movement is judged from horizontal travel since the last tick, so moving 0.01 on X and
        // 0.01 on Z gives 0.02, above 0.015, and counts as moving; GeckoLib uses the limb swing
        // amount of living entities instead.
        boolean moving = Math.abs(entity.getX() - entity.xo) + Math.abs(entity.getZ() - entity.zo) > 0.015;
        model.handleAnimations(entity, entity.getId(), new AnimationState<>(partialTick, moving), partialTick);
        VertexConsumer buffer = bufferSource.getBuffer(getRenderType(entity, getTextureLocation(entity), bufferSource, partialTick));
        int color = getRenderColor(entity, partialTick, packedLight).getColor();
        for (GeoBone bone : model.getBones(entity).values()) {
            if (bone.getParent() == null) renderBone(poseStack, entity, bone, buffer, bufferSource, partialTick, packedLight, color);
        }
        poseStack.popPose();
    }

    private void renderBone(PoseStack pose, T entity, GeoBone bone, VertexConsumer buffer, MultiBufferSource buffers,
                            float partialTick, int light, int color) {
        pose.pushPose();
        pose.translate((bone.getPivotX() + bone.getPosX()) / 16, (bone.getPivotY() + bone.getPosY()) / 16, (bone.getPivotZ() + bone.getPosZ()) / 16);
        pose.mulPose(new Quaternionf().rotationZYX(bone.getRotZ(), bone.getRotY(), bone.getRotX()));
        pose.scale(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ());
        pose.translate(-bone.getPivotX() / 16, -bone.getPivotY() / 16, -bone.getPivotZ() / 16);
        if (!bone.isHidden()) {
            for (GeoCube cube : bone.getCubes()) {
                float[] min = {cube.x() / 16, cube.y() / 16, cube.z() / 16};
                float[] size = {cube.sizeX() / 16, cube.sizeY() / 16, cube.sizeZ() / 16};
                for (int face = 0; face < 6; face++) {
                    int axis = face / 2;
                    float[] normal = new float[3];
                    normal[axis] = face % 2 * 2 - 1;
                    for (int corner = 0; corner < 4; corner++) {
                        // Every face spans the whole texture, u and v from 0 to 1, instead of the
                        // cube's own UV layout from the model as in GeckoLib.
                        float u = corner == 1 || corner == 2 ? 1 : 0;
                        float v = corner >= 2 ? 1 : 0;
                        float[] p = min.clone();
                        p[axis] += face % 2 * size[axis];
                        p[(axis + 1) % 3] += u * size[(axis + 1) % 3];
                        p[(axis + 2) % 3] += v * size[(axis + 2) % 3];
                        // Vertices always get NO_OVERLAY, so hurt and dying entities show no red
                        // tint here, unlike GeckoLib, which packs an overlay from the entity's
                        // hurt and death state.
                        buffer.addVertex(pose.last().pose(), p[0], p[1], p[2])
                                .setColor(color >> 16 & 255, color >> 8 & 255, color & 255, color >>> 24)
                                .setUv(u, v)
                                .setUv1(OverlayTexture.NO_OVERLAY & 0xFFFF, OverlayTexture.NO_OVERLAY >> 16)
                                .setUv2(light & 0xFFFF, light >> 16 & 0xFFFF)
                                .setNormal(pose.last(), normal[0], normal[1], normal[2]);
                    }
                }
            }
        }
        for (GeoRenderLayer<T> layer : renderLayers) {
            // Layers likewise receive NO_OVERLAY rather than the entity's packed overlay.
            layer.renderForBone(pose, entity, bone, buffers, partialTick, light, OverlayTexture.NO_OVERLAY);
        }
        for (GeoBone child : bone.getChildBones()) {
            renderBone(pose, entity, child, buffer, buffers, partialTick, light, color);
        }
        pose.popPose();
    }
}
