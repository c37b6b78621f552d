// Stand-in for Minecraft's EntityRenderDispatcher: holds the camera the entity renderers draw for.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Camera;

import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    public Camera camera;

    public EntityRenderDispatcher(Camera camera) {
        this.camera = camera;
    }

    public Quaternionf cameraOrientation() {
        return this.camera.rotation();
    }
}
