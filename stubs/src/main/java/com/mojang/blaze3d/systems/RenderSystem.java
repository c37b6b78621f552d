// Stand-in for Blaze3D's RenderSystem: the render state the mod touches, kept as plain fields.
package com.mojang.blaze3d.systems;

import org.joml.Matrix4f;

public final class RenderSystem {
    private static final Matrix4f MODEL_VIEW = new Matrix4f();
    private static boolean blend;
    private static boolean defaultBlendFunc;

    public static Matrix4f getModelViewMatrix() {
        return MODEL_VIEW;
    }

    /**
     * Only sets a flag here. Blaze3D's turns on GL blending.
     */
    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static void defaultBlendFunc() {
        defaultBlendFunc = true;
    }

    private RenderSystem() {
    }
}
