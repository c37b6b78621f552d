/*
 * Adds procedural bone offsets over an already animated pose. sample turns pitch, turn, action
 * ticks and weight into per-bone rotation and height offsets. apply writes those offsets onto
 * bones found through a name lookup and records each bone's prior values, so restore can put them
 * back. restore must run before the animation system sets the next frame; otherwise the saved
 * values would overwrite the fresh animated pose.
 */
package dev.fenlelio.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import software.bernie.geckolib.cache.object.GeoBone;

final class MilimNovaPose {
    private static final float DEG = (float) (Math.PI / 180.0);
    /**
     * Bones changed by the last apply, with their values from before the offsets were added;
     * restore empties the list.
     */
    private final List<SavedBone> applied = new ArrayList<>();

    void restore() {
        for (SavedBone saved : applied) {
            saved.bone.updateRotation(saved.x, saved.y, saved.z);
            saved.bone.setPosY(saved.up);
        }
        applied.clear();
    }

    void apply(Function<String, Optional<GeoBone>> bones, float pitch, float yaw, float localTicks, float weight) {
        // Restoring first keeps a second apply in the same frame from stacking offsets on offsets.
        restore();
        for (Offset offset : sample(pitch, yaw, localTicks, weight)) {
            if (offset.isZero()) {
                continue;
            }
            // Names with no matching bone in the model are skipped silently.
            GeoBone bone = bones.apply(offset.bone()).orElse(null);
            if (bone == null) {
                continue;
            }
            // The base is read after restore and the keyframe pass, so it holds this frame's
            // animated values.
            SavedBone base = new SavedBone(bone, bone.getRotX(), bone.getRotY(), bone.getRotZ(), bone.getPosY());
            applied.add(base);
            bone.updateRotation(base.x + offset.x, base.y + offset.y, base.z + offset.z);
            bone.setPosY(base.up + offset.up);
        }
    }

    static List<Offset> sample(float pitch, float yaw, float localTicks, float weight) {
        // Non-finite inputs become 0. A weight of 0 zeroes both turn and pitch, so the method
        // returns an empty list.
        weight = finiteClamp(weight, 0.0F, 1.0F);
        yaw = finiteClamp(yaw, -1.0F, 1.0F) * weight;
        pitch = finiteClamp(pitch, -90.0F, 90.0F) * weight;
        if (yaw == 0.0F) {
            // With pitch 30 and weight 0.5 the pitch becomes 15, giving a head x offset of about
            // -0.262 radians.
            return pitch == 0.0F ? List.of() : List.of(new Offset("head", -pitch * DEG, 0.0F, 0.0F, 0.0F));
        }

        if (!Float.isFinite(localTicks)) {
            localTicks = 0.0F;
        }
        // The sine has an 8-tick period. Its positive half drives the left leg and its negative
        // half drives the right leg.
        float rawGait = (float) Math.sin(localTicks * Math.PI / 4.0);
        float positive = Math.max(0.0F, rawGait);
        float negative = Math.max(0.0F, -rawGait);
        // Each half is squared and scaled by |yaw|. For example, yaw 1 at tick 2 gives positive 1,
        // so leg_l turns -3 degrees and rises 0.5.
        positive *= positive * Math.abs(yaw);
        negative *= negative * Math.abs(yaw);

        // The waist gets -2 degrees times yaw and the body -1 degree times yaw, while the head
        // gets +3 degrees times yaw, equal and opposite to their sum.
        float turn = 2.0F * DEG * yaw;
        float halfTurn = DEG * yaw;
        return List.of(
                new Offset("waist", 0.0F, 0.0F, -turn, 0.0F),
                new Offset("body", 0.0F, 0.0F, -halfTurn, 0.0F),
                new Offset("head", -pitch * DEG, 0.0F, turn + halfTurn, 0.0F),
                new Offset("leg_l", 0.0F, -3.0F * DEG * yaw * positive, 0.0F, 0.5F * positive),
                new Offset("leg_r", 0.0F, -3.0F * DEG * yaw * negative, 0.0F, 0.5F * negative),
                new Offset("calf_l", -4.0F * DEG * positive, 0.0F, 0.0F, 0.0F),
                new Offset("calf_r", -4.0F * DEG * negative, 0.0F, 0.0F, 0.0F),
                new Offset("foot_l", 4.0F * DEG * positive, 0.0F, 0.0F, 0.0F),
                new Offset("foot_r", 4.0F * DEG * negative, 0.0F, 0.0F, 0.0F),
                new Offset("ponytail_l", 0.0F, 1.6F * DEG * yaw, 0.8F * DEG * yaw, 0.0F),
                new Offset("ponytail_r", 0.0F, 1.6F * DEG * yaw, 0.8F * DEG * yaw, 0.0F),
                new Offset("coat_tails", 0.0F, 1.2F * DEG * yaw, 0.0F, 0.0F));
    }

    private static float finiteClamp(float value, float min, float max) {
        return Float.isFinite(value) ? Math.max(min, Math.min(max, value)) : 0.0F;
    }

    record Offset(String bone, float x, float y, float z, float up) {
        /**
         * apply uses this to skip offsets that would change nothing.
         */
        boolean isZero() {
            return this.x == 0.0F && this.y == 0.0F && this.z == 0.0F && this.up == 0.0F;
        }
    }

    private record SavedBone(GeoBone bone, float x, float y, float z, float up) {}
}
