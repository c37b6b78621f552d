/*
 * Adds a small pitch, yaw and roll wobble to the camera near an active Dragon Nova beam. For each
 * nova that has a beam, the strength is its 3-tick fade-in times a falloff from the camera's
 * distance to the nearest point on the beam. The strongest nova sets the wobble; strengths are not
 * summed.
 */
package dev.fenlelio.client;

import dev.fenlelio.FenleLio;
import dev.fenlelio.entity.DragonNovaEntity;
import dev.fenlelio.entity.DragonNovaTimeline;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;

@EventBusSubscriber(modid = FenleLio.MOD_ID, value = Dist.CLIENT)
public final class DragonNovaCameraShake {
    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null || minecraft.isPaused()) return;
        float strength = 0f;
        Vec3 eye = event.getCamera().getPosition();
        for (DragonNovaEntity nova : DragonNovaEffects.active(minecraft.level)) {
            float age = nova.age((float) event.getPartialTick());
            if (!nova.hasBeam(age)) continue;
            Vec3 axis = nova.direction();
            Vec3 relative = eye.subtract(nova.origin());
            // Projects the eye onto the beam axis and clamps the result to the current beam
            // segment.
            double distance = Mth.clamp(relative.dot(axis), nova.beamStart(age), nova.beamEnd(age));
            double listenerDistance = eye.distanceTo(nova.origin().add(axis.scale(distance)));
            if (listenerDistance >= 32d) continue;
            float fade = Mth.clamp((age - DragonNovaTimeline.CHARGE_TICKS) / 3f, 0f, 1f) * nova.fade(age);
            // Quadratic falloff that reaches 0 at 32 blocks; at 16 blocks it gives .25.
            float local = (float) Math.pow(1d - listenerDistance / 32d, 2d);
            strength = Math.max(strength, fade * local);
        }
        if (strength <= 0f) return;
        double t = minecraft.level.getGameTime() + event.getPartialTick();
        // Three sines with different frequencies and phases keep the axes from moving together.
        // Peak offsets are .28, .18 and .22 times the strength.
        event.setPitch(event.getPitch() + strength * .28f * (float) Math.sin(t * 2.13d));
        event.setYaw(event.getYaw() + strength * .18f * (float) Math.sin(t * 1.71d + 1d));
        event.setRoll(event.getRoll() + strength * .22f * (float) Math.sin(t * 1.93d + 2d));
    }

    private DragonNovaCameraShake() {
    }
}
