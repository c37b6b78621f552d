// Stand-in for Minecraft's MoveControl: steers a mob one tick toward a wanted position.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl {
    private final Mob mob;
    private double wantedX, wantedY, wantedZ, speedModifier;
    private boolean moving;

    public MoveControl(Mob mob) { this.mob = mob; }

    public void setWantedPosition(double x, double y, double z, double speed) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        speedModifier = speed;
        moving = true;
    }

    public void tick() {
        if (!moving) return;
        moving = false;
        double dx = wantedX - mob.getX(), dz = wantedZ - mob.getZ(), distance = Math.sqrt(dx * dx + dz * dz);
        if (distance < 1.0E-4) return;
        mob.setYRot(Mth.approachDegrees(mob.getYRot(), (float) (Mth.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F, 90.0F));
        double step = Math.min(distance, speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED));
        double dy = wantedY > mob.getY() + 0.5 && mob.onGround() ? 0.42 : mob.getDeltaMovement().y;
        // Velocity is written directly here; the game's MoveControl sets the mob's speed and
        // forward input, and jumps through its JumpControl.
        mob.setDeltaMovement(dx / distance * step, dy, dz / distance * step);
    }
}
