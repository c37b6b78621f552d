// The start's vanilla commands (summon, setblock, fill, tp, tick step, damage), each read from its typed line.
package host;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Arrays;
import java.util.Objects;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class VanillaCommands {
    interface Body {
        int run(CommandSourceStack source, String[] args) throws CommandSyntaxException;
    }

    static void register(CommandDispatcher<CommandSourceStack> dispatcher, Host host) {
        Objects.requireNonNull(Blocks.AIR); // the vanilla blocks register on first use
        dispatcher.register(command("summon", 1, (source, a) -> {
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(a[0]));
            if (type == null) throw new CommandSyntaxException("Unknown entity type " + a[0]);
            Entity entity = type.create(source.getLevel());
            entity.setPos(a.length > 1 ? position(source, a, 1) : source.getPosition());
            if (a.length > 4) { // {Flag:1b,…}: byte flags such as NoAI, read back through the entity's load
                CompoundTag tag = entity.saveWithoutId(new CompoundTag());
                // Only flat byte flags are read here, from one word with no spaces, unlike vanilla
                // summon, which applies any compound tag to the new entity.
                for (String pair : a[4].replaceAll("[{}]", "").split(","))
                    tag.putByte(pair.split(":")[0], Byte.parseByte(pair.split(":")[1].replace("b", "")));
                entity.load(tag);
            }
            return source.getLevel().addFreshEntity(entity) ? 1 : 0;
        }));
        dispatcher.register(command("setblock", 4, (source, a) -> fill(source, position(source, a, 0), position(source, a, 0), a[3])));
        dispatcher.register(command("fill", 7, (source, a) -> fill(source, position(source, a, 0), position(source, a, 3), a[6])));
        dispatcher.register(command("tp", 3, (source, a) -> {
            Entity player = source.getEntity();
            player.setPos(position(source, a, 0));
            // Rotation is set only when both yaw and pitch are given, and the entity running the
            // command is always the one moved, unlike vanilla tp, which can also take a target
            // before the position.
            if (a.length > 4) {
                player.setYRot((float) coordinate(a[3], player.getYRot()));
                player.setXRot((float) coordinate(a[4], player.getXRot()));
                if (player instanceof LivingEntity living) living.setYHeadRot(player.getYRot());
            }
            player.setOldPosAndRot();
            EventLog.log("teleported " + EventLog.name(player) + " to " + player.position() + " yaw " + player.getYRot()
                    + " pitch " + player.getXRot());
            return 1;
        }));
        dispatcher.register(Commands.literal("tick").requires(source -> source.hasPermission(2))
                .then(command("step", 0, (source, a) -> {
                    // The ticks run at once inside the command, where vanilla tick step spreads
                    // them over the following server ticks.
                    int ticks = a.length > 0 ? Integer.parseInt(a[0]) : 1;
                    for (int i = 0; i < ticks; i++) host.tick();
                    return ticks;
                })));
        dispatcher.register(command("damage", 2, (source, a) -> {
            Entity target = entity(source, a[0]);
            // The form read is damage <target> <amount> by <attacker>, with the type always
            // generic, unlike vanilla damage, which takes a damage type word before by.
            Entity attacker = a.length > 3 && a[2].equals("by") ? entity(source, a[3]) : null;
            DamageSource damage = new DamageSource(source.getLevel().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                    .getHolderOrThrow(DamageTypes.GENERIC), attacker, attacker);
            return target.hurt(damage, Float.parseFloat(a[1])) ? 1 : 0;
        }));
    }

    // A node that takes the rest of the line; args are the words after the command's own word.
    private static LiteralArgumentBuilder<CommandSourceStack> command(String name, int required, Body body) {
        return Commands.literal(name).requires(source -> source.hasPermission(2)).executes(context -> {
            String[] words = context.getInput().trim().split(" +");
            String[] args = Arrays.copyOfRange(words, Arrays.asList(words).indexOf(name) + 1, words.length);
            if (args.length < required) throw new CommandSyntaxException("Incomplete command: " + context.getInput());
            try {
                return body.run(context.getSource(), args);
            } catch (RuntimeException e) {
                throw new CommandSyntaxException(name + " failed: " + e);
            }
        });
    }

    private static int fill(CommandSourceStack source, Vec3 from, Vec3 to, String blockId) throws CommandSyntaxException {
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(blockId));
        if (block == null) throw new CommandSyntaxException("Unknown block " + blockId);
        BlockPos a = BlockPos.containing(from), b = BlockPos.containing(to);
        int changed = 0;
        for (int x = Math.min(a.getX(), b.getX()); x <= Math.max(a.getX(), b.getX()); x++)
            for (int y = Math.min(a.getY(), b.getY()); y <= Math.max(a.getY(), b.getY()); y++)
                for (int z = Math.min(a.getZ(), b.getZ()); z <= Math.max(a.getZ(), b.getZ()); z++)
                    if (source.getLevel().setBlock(new BlockPos(x, y, z), block.defaultBlockState(), 3)) changed++;
        return changed;
    }

    private static Vec3 position(CommandSourceStack source, String[] a, int at) {
        Vec3 base = source.getPosition();
        return new Vec3(coordinate(a[at], base.x), coordinate(a[at + 1], base.y), coordinate(a[at + 2], base.z));
    }

    // "5" absolute, "~" or "~2.5" relative to base.
    private static double coordinate(String word, double base) {
        if (!word.startsWith("~")) return Double.parseDouble(word);
        return base + (word.length() > 1 ? Double.parseDouble(word.substring(1)) : 0.0);
    }

    // "@p"/"@s" the player running the command, "#<id>" the entity of that id in the event log, else a player's name.
    static Entity entity(CommandSourceStack source, String selector) throws CommandSyntaxException {
        // @p gives the command's own entity here, unlike vanilla, where it picks the nearest
        // player; #<id> has no vanilla counterpart.
        Entity entity = selector.equals("@p") || selector.equals("@s") ? source.getEntity()
                : selector.startsWith("#") ? source.getLevel().getEntity(Integer.parseInt(selector.substring(1)))
                : source.getLevel().getEntitiesOfClass(Player.class, new AABB(-3.0E7, -1.0E4, -3.0E7, 3.0E7, 1.0E4, 3.0E7),
                        player -> player.getName().getString().equals(selector)).stream().findFirst().orElse(null);
        if (entity == null) throw new CommandSyntaxException("No entity " + selector);
        return entity;
    }

    private VanillaCommands() {
    }
}
