/*
 * Wraps another vertex consumer for glow geometry. Positions pass straight through, but colour is
 * held back until setNormal, which computes the alpha from the view-space position, the normal and
 * an optional UV axis. A vertex must therefore receive its colour and UV before setNormal, and it
 * gets no colour unless setNormal is called. Light and overlay coordinates are not forwarded.
 */
package dev.fenlelio.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Fades the alpha of a translucent glow vertex by how squarely its normal faces
 * the camera. A UV within [-1, 1] is read as an octahedron-encoded axis, for
 * which the facing is measured across that axis instead.
 */
final class SoftGlowVertexConsumer implements VertexConsumer {
    private final VertexConsumer target;
    private final Matrix4f view;
    private final Vector4f position = new Vector4f();
    private final Vector3f normal = new Vector3f();
    private final Vector3f axis = new Vector3f();
    private int red;
    private int green;
    private int blue;
    private int alpha;
    /**
     * 2.0 lies outside [-1, 1] and marks that no axis was given; addVertex resets it for each
     * vertex.
     */
    private float axisX = 2.0F;
    private float axisY = 2.0F;

    SoftGlowVertexConsumer(VertexConsumer target, Matrix4f modelView) {
        this.target = target;
        // The matrix is copied, so later changes to the caller's matrix do not affect this
        // consumer.
        this.view = new Matrix4f(modelView);
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        // In view space the camera sits at the origin, so this position also serves as the sight
        // direction.
        this.view.transform(this.position.set(x, y, z, 1.0F));
        this.axisX = this.axisY = 2.0F;
        this.target.addVertex(x, y, z);
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        this.axisX = u;
        this.axisY = v;
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        this.view.transformDirection(this.normal.set(x, y, z));
        // The lower bound avoids dividing by zero for a degenerate normal.
        this.normal.div(Math.max(this.normal.length(), 0.0001F));
        float sightLength = Math.max((float) Math.sqrt(
                this.position.x * this.position.x
                        + this.position.y * this.position.y
                        + this.position.z * this.position.z), 0.0001F);
        float sx = this.position.x / sightLength;
        float sy = this.position.y / sightLength;
        float sz = this.position.z / sightLength;
        // The absolute value makes back faces fade the same way as front faces.
        float facing = Math.abs(this.normal.x * sx + this.normal.y * sy + this.normal.z * sz);
        if (Math.max(Math.abs(this.axisX), Math.abs(this.axisY)) <= 1.0F) {
            decodeAxis();
            // The components along the axis are removed from both the normal and the sight vector,
            // so the comparison is made around the axis as on a cylinder.
            float along = this.normal.dot(this.axis);
            float sightAlong = sx * this.axis.x + sy * this.axis.y + sz * this.axis.z;
            float cx = this.normal.x - this.axis.x * along;
            float cy = this.normal.y - this.axis.y * along;
            float cz = this.normal.z - this.axis.z * along;
            float sxa = sx - this.axis.x * sightAlong;
            float sya = sy - this.axis.y * sightAlong;
            float sza = sz - this.axis.z * sightAlong;
            float curvedLength = (float) Math.sqrt(cx * cx + cy * cy + cz * cz);
            float transverseLength = (float) Math.sqrt(sxa * sxa + sya * sya + sza * sza);
            float cross = Math.abs(cx * sxa + cy * sya + cz * sza);
            float planar = Math.min(1.0F, cross / Math.max(curvedLength * transverseLength, 0.000001F));
            // Normals lying mostly along the axis keep the plain facing, and normals with a
            // perpendicular part of 0.75 or more use the cylinder measure fully.
            float cylindricalCap = smooth(0.2F, 0.75F, curvedLength);
            facing += (planar - facing) * cylindricalCap;
        }
        // For example, facing 0.5 gives a smoothstep of about 0.087 and a softness of about 0.022,
        // turning alpha 255 into 6; facing 1 keeps the full alpha.
        float softness = smooth(0.4F, 0.95F, facing) * facing * facing;
        this.target.setColor(this.red, this.green, this.blue,
                Math.max(0, Math.min(255, Math.round(this.alpha * softness))));
        return this;
    }

    private void decodeAxis() {
        float x = this.axisX;
        float y = this.axisY;
        // Octahedral decoding: UV (0.5, 0.5) gives z 0 and decodes to (0.5, 0.5, 0) before
        // normalising. UVs where |u| + |v| > 1 are folded back onto the lower half.
        float z = 1.0F - Math.abs(x) - Math.abs(y);
        if (z < 0.0F) {
            float oldX = x;
            x = (1.0F - Math.abs(y)) * (x < 0.0F ? -1 : 1);
            y = (1.0F - Math.abs(oldX)) * (y < 0.0F ? -1 : 1);
        }
        this.axis.set(x, y, z).normalize();
        // The decoded axis is in model space, so it is moved into view space to match the normal
        // and the position.
        this.view.transformDirection(this.axis).normalize();
    }

    private static float smooth(float low, float high, float value) {
        float t = Math.max(0.0F, Math.min(1.0F, (value - low) / (high - low)));
        // Hermite smoothstep: 0 at or below low, 1 at or above high.
        return t * t * (3.0F - 2.0F * t);
    }
}
