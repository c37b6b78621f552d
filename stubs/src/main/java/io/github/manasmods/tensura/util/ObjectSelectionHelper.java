// Stand-in for Tensura's ObjectSelectionHelper: the block an entity looks at.
package io.github.manasmods.tensura.util;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class ObjectSelectionHelper {
    public static BlockHitResult getPlayerPOVHitResult(Level level, LivingEntity entity, ClipContext.Fluid fluid, double range) {
        Vec3 eye = entity.getEyePosition();
        Vec3 end = eye.add(Vec3.directionFromRotation(entity.getXRot(), entity.getYRot()).scale(range));
        return level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, fluid, entity));
    }

    private ObjectSelectionHelper() {
    }
}
