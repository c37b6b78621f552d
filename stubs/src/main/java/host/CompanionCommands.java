// The start's commands for a companion (`tame #id` is the client's): sit as Tensura orders it, a second player, opening an inventory, and a jukebox's disc put in and taken out.
package host;

import static host.TensuraCommands.command;
import static host.VanillaCommands.entity;

import com.mojang.brigadier.CommandDispatcher;

import java.util.Objects;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;

import dev.fenlelio.entity.MilimEntity;

import io.github.manasmods.tensura.entity.template.TensuraHumanoidEntity;

final class CompanionCommands {
    private static final String[] ACTIONS = ("normal cute melee burst leap fly defeat sit sit_idle kick proud curious stand_up preview"
            + " cast tactical_flight heavy throw_block dance dragon_nova").split(" ");

    static void register(CommandDispatcher<CommandSourceStack> dispatcher, Host host) {
        // Items.AIR is read only to make the item registrations run.
        Objects.requireNonNull(Items.AIR); // the vanilla items register on first use, before any is read from NBT
        Registry<JukeboxSong> songs = host.server.registryAccess().registryOrThrow(Registries.JUKEBOX_SONG);
        song(songs, "tensura", "nanoda", 120.0F); // Tensura's disc (its length as the host plays it) and a vanilla one
        song(songs, "minecraft", "cat", 185.0F);
        // sit <entity> <on|off>: the owner's order
        command(dispatcher, "sit", 2, (source, a) -> {
            ((TamableAnimal) entity(source, a[0])).setOrderedToSit(a[1].equals("on"));
            return 1;
        });
        // status <entity>: where she is and what she does
        command(dispatcher, "status", 1, (source, a) -> {
            Mob mob = (Mob) entity(source, a[0]);
            EventLog.log(String.format("%s at %.2f %.2f %.2f%s%s%s target %s", EventLog.name(mob), mob.getX(), mob.getY(), mob.getZ(),
                    mob instanceof MilimEntity milim ? " action " + ACTIONS[milim.action()] : "", mob.isSprinting() ? " running" : "",
                    mob instanceof TamableAnimal pet && pet.isOrderedToSit() ? " sitting" : "", EventLog.name(mob.getTarget())));
            return 1;
        });
        // nbt <entity> <key>...: those number keys of what the entity saves
        command(dispatcher, "nbt", 2, (source, a) -> {
            CompoundTag tag = entity(source, a[0]).saveWithoutId(new CompoundTag());
            for (int i = 1; i < a.length; i++) EventLog.log(a[i] + " = " + (tag.contains(a[i]) ? tag.getInt(a[i]) : "-"));
            return a.length - 1;
        });
        // player <name> <x> <y> <z>: another player joins
        command(dispatcher, "player", 4, (source, a) -> {
            // Vanilla builds a ServerPlayer from a GameProfile and client information, not from a
            // bare name.
            ServerPlayer player = new ServerPlayer(host.server, source.getLevel(), a[0]);
            player.setPos(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
            return source.getLevel().addFreshEntity(player) ? player.getId() : 0;
        });
        // inventory <entity> <player> [page]: the player asks to open her main inventory, or a side page
        command(dispatcher, "inventory", 2, (source, a) -> {
            TensuraHumanoidEntity humanoid = (TensuraHumanoidEntity) entity(source, a[0]);
            Player player = (Player) entity(source, a[1]);
            // In vanilla, containerMenu is never null, because it falls back to the inventory
            // menu. Clearing it here means a non-null menu afterwards can only have come from the
            // open call.
            player.containerMenu = null;
            if (a.length > 2) humanoid.openSideInventory(player, Integer.parseInt(a[2]));
            else humanoid.openMainInventory(player);
            return player.containerMenu != null ? 1 : 0;
        });
        // jukebox play <x> <y> <z> <song> | jukebox stop <x> <y> <z>: a disc put in (a jukebox placed if none) or taken out
        command(dispatcher, "jukebox", 4, (source, a) -> {
            ServerLevel level = source.getLevel();
            BlockPos pos = new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
            if (!(level.getBlockEntity(pos) instanceof JukeboxBlockEntity)) level.setBlock(pos, Blocks.JUKEBOX.defaultBlockState(), 3);
            JukeboxBlockEntity jukebox = (JukeboxBlockEntity) level.getBlockEntity(pos);
            if (a[0].equals("stop")) jukebox.getSongPlayer().stop(level);
            else jukebox.getSongPlayer().play(level, Objects.requireNonNull(songs.get(ResourceLocation.parse(a[4])), "no song " + a[4]));
            return jukebox.getSongPlayer().isPlaying() ? 1 : 0;
        });
    }

    private static void song(Registry<JukeboxSong> songs, String namespace, String path, float seconds) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, path);
        // In vanilla, the jukebox song registry comes from data and is frozen once loaded, so a
        // later register throws; this stub's registry takes new songs at any time.
        if (!songs.containsKey(id)) songs.register(id, new JukeboxSong(Holder.direct(SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath(namespace, "music_disc." + path))), seconds));
    }

    private CompanionCommands() {
    }
}
