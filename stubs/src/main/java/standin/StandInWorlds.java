// Stand-in server: the world (world) and the server's tick clock.
package standin;

import java.util.function.LongSupplier;
import org.bukkit.Location;
import org.bukkit.World;

public final class StandInWorlds {
    private static World world;
    private static final long START = System.nanoTime();
    private static volatile LongSupplier ticks = () -> (System.nanoTime() - START) / 50_000_000L;

    static {
        reset();
    }

    private StandInWorlds() {
    }

    /** A fresh, empty world and new player target places (a new server start). */
    public static synchronized void reset() {
        Actions.reset();
        world = new World("world");
    }

    public static synchronized World main() {
        return world;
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
