// Stand-in server: the worlds (world, world_nether, world_the_end) and the server's tick clock.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.LongSupplier;
import org.bukkit.Location;
import org.bukkit.World;

public final class StandInWorlds {
    private static final Map<String, World> WORLDS = new LinkedHashMap<>();
    private static final long START = System.nanoTime();
    private static volatile LongSupplier ticks = () -> (System.nanoTime() - START) / 50_000_000L;

    static {
        reset();
    }

    private StandInWorlds() {
    }

    /** Fresh, empty worlds and new player target places (a new server start). */
    public static synchronized void reset() {
        Actions.reset();
        WORLDS.clear();
        for (String name : new String[] {"world", "world_nether", "world_the_end"}) {
            WORLDS.put(name, new World(name));
        }
    }

    public static synchronized World get(String name) {
        return WORLDS.get(name);
    }

    public static World main() {
        return get("world");
    }

    /** Where players and mobs appear: world at 0.5 64 0.5. */
    public static Location spawn() {
        return main().getSpawnLocation();
    }

    /** The server's tick count (potion effects run down with it); the server may set its own counter. */
    public static long currentTick() {
        return ticks.getAsLong();
    }

    public static void setTickSource(LongSupplier source) {
        ticks = source;
    }
}
