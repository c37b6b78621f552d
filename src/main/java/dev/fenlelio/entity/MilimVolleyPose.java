/*
 * Computes the world point above Milim's palm where volleys are centred: a fixed offset scaled by
 * her size and rotated by her body yaw.
 */
package dev.fenlelio.entity;

import net.minecraft.world.phys.Vec3;

final class MilimVolleyPose {
	private static final Vec3 ABOVE_PALM = new Vec3(-0.4049657104D, 2.1558664414D, -0.3341673871D);

	private MilimVolleyPose() {
	}

	static Vec3 center(MilimEntity milim) {
		Vec3 point = ABOVE_PALM.scale(milim.getScale());
		return milim.position().add(point.yRot((float) Math.toRadians(180.0F - milim.yBodyRot)));
	}
}
