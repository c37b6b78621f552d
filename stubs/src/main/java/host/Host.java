// The stand-in host: boots the server with the mod loaded through the loader, puts one player in a flat world and runs commands as that player.
package host;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec2;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class Host {
    public final ModContainer mod;
    /**
     * Vanilla MinecraftServer is abstract and cannot be built bare like this; the stub's can.
     */
    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel level;
    public final ServerPlayer player;
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    public final Client client;

    private Host(Path gameDir) {
        mod = ModLoader.load(Dist.CLIENT, gameDir);
        level = new ServerLevel(server);
        player = new ServerPlayer(server, level, "Dev");
        player.setPos(0.5, 64, 0.5);
        level.addFreshEntity(player);
        VanillaCommands.register(dispatcher, this);
        TensuraCommands.register(dispatcher);
        CompanionCommands.register(dispatcher, this);
        client = new Client(this, dispatcher);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    // One game tick: the server's step, then the client's.
    public void tick() {
        server.tickServer();
        client.tick();
    }

    // The one boot call of the start and the tests.
    public static Host boot(Path gameDir) {
        return new Host(gameDir);
    }

    // Runs one typed line as the player, with or without its leading slash.
    public int run(String line) throws CommandSyntaxException {
        // Brigadier parses no leading slash, so it is cut here, as the game does for a typed
        // command.
        String command = line.startsWith("/") ? line.substring(1) : line;
        return dispatcher.execute(command, new CommandSourceStack(player, player.position(),
                new Vec2(player.getXRot(), player.getYRot()), level, 4));
    }
}
