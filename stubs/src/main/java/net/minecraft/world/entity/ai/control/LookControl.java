// Stand-in for Minecraft's LookControl: turns a mob's head toward a wanted point for a couple of ticks.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    private final Mob mob;
    private float yMaxRotSpeed, xMaxRotAngle;
    private int lookAtCooldown;
    private double wantedX, wantedY, wantedZ;

    public LookControl(Mob mob) { this.mob = mob; }

    public void setLookAt(Entity entity, float maxYaw, float maxPitch) {
        setLookAt(entity.getX(), entity.getY() + entity.getEyeHeight(), entity.getZ(), maxYaw, maxPitch);
    }

    public void setLookAt(double x, double y, double z, float maxYaw, float maxPitch) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        yMaxRotSpeed = maxYaw;
        xMaxRotAngle = maxPitch;
        lookAtCooldown = 2;
    }

    public void tick() {
        if (lookAtCooldown <= 0) {
            mob.setYHeadRot(Mth.approachDegrees(mob.getYHeadRot(), mob.yBodyRot, 10.0F));
            return;
        }
        lookAtCooldown--;
        double dx = wantedX - mob.getX(), dy = wantedY - (mob.getY() + mob.getEyeHeight()), dz = wantedZ - mob.getZ();
        float yaw = (float) (Mth.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F;
        float pitch = (float) -(Mth.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * 180.0 / Math.PI);
        mob.setYHeadRot(Mth.approachDegrees(mob.getYHeadRot(), yaw, yMaxRotSpeed));
        // The pitch is clamped to plus or minus the limit and set at once; the game's LookControl
        // turns toward it by at most that many degrees a tick.
        mob.setXRot(Mth.clamp(pitch, -xMaxRotAngle, xMaxRotAngle));
    }
}
