// The stand-in host's event log: what the world, the client and the network did, read by the start and the tests.
package host;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;

public final class EventLog {
    private static final List<String> LINES = new ArrayList<>();

    public static synchronized void log(String line) {
        LINES.add(line);
    }

    public static String name(Entity entity) {
        return entity == null ? "-" : entity.getClass().getSimpleName() + " #" + entity.getId();
    }

    public static synchronized List<String> drain() {
        List<String> out = new ArrayList<>(LINES);
        LINES.clear();
        return out;
    }

    private EventLog() {
    }
}
