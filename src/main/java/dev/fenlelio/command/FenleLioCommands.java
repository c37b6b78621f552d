/*
 * Registers an operator-only "fenlelio debug" command tree on the server dispatcher. The bare
 * "debug" node starts a debug beam from the caller's eye line. Its two children instead ray-trace
 * up to 64 blocks from the player's eyes and make the first MilimEntity hit cast one of two
 * attacks. Each handler returns 1 on success and 0 otherwise, which becomes the command result.
 */
package dev.fenlelio.command;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.fenlelio.entity.DragonNovaEntity;
import dev.fenlelio.entity.MilimEntity;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(modid = "fenlelio")
public final class FenleLioCommands {
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // The permission check sits on the root literal, so the "debug" node and both children
        // also need level 2.
        event.getDispatcher().register(Commands.literal("fenlelio")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("debug").executes(context -> summon(context.getSource()))
                        .then(Commands.literal("drago_nova").executes(context ->
                                cast(context.getSource(), true)))
                        .then(Commands.literal("dragon_star").executes(context ->
                                cast(context.getSource(), false)))));
    }

    /**
     * nova true selects castDragonNova and false selects castDragonStarBurst, both called with
     * true. A non-player source makes getPlayerOrException throw, which the dispatcher reports as
     * a command failure.
     */
    private static int cast(CommandSourceStack source, boolean nova) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        Vec3 start = player.getEyePosition();
        Vec3 direction = Vec3.directionFromRotation(source.getRotation().x, source.getRotation().y);
        Vec3 end = start.add(direction.scale(64));
        // The block clip shortens the ray so entities behind a wall cannot be picked; end becomes
        // the first block outline hit, or stays at the 64-block point on a miss.
        BlockHitResult blockHit = source.getLevel().clip(new ClipContext(start, end,
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        end = blockHit.getLocation();
        // The search box spans the shortened ray grown by 1 block, and the squared length caps the
        // hit distance; spectators and non-pickable entities are skipped.
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(player, start, end,
                new AABB(start, end).inflate(1),
                entity -> !entity.isSpectator() && entity.isPickable(), start.distanceToSqr(end));
        if (entityHit == null || !(entityHit.getEntity() instanceof MilimEntity milim)) return 0;
        return (nova ? milim.castDragonNova(true) : milim.castDragonStarBurst(true)) ? 1 : 0;
    }

    /**
     * Eye height comes from the executing entity, or 1.4 when the source has none. The origin is
     * then pushed 0.85 blocks ahead along the facing direction, and a null result from startDebug
     * gives 0.
     */
    private static int summon(CommandSourceStack source) {
        Vec3 direction = Vec3.directionFromRotation(source.getRotation().x, source.getRotation().y);
        double height = source.getEntity() == null ? 1.4 : source.getEntity().getEyeHeight();
        Vec3 origin = source.getPosition().add(0, height, 0).add(direction.scale(0.85));
        return DragonNovaEntity.startDebug(source.getLevel(), source.getEntity(),
                origin, direction) == null ? 0 : 1;
    }

    private FenleLioCommands() {}
}
