// Stand-in server: the world (world) and the server's tick clock.
package standin;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

public final class StandInWorlds {
    private static World world;

    static {
        reset();
    }

    private StandInWorlds() {
    }

    /** A fresh, empty world and new player target places (a new server start). */
    public static synchronized void reset() {
        Actions.reset();
        // Nothing is loaded from saved world data as on a real server.
        world = new World("world");
    }

    /** Where players and mobs appear: world at 0.5 64 0.5. */
    public static synchronized Location spawn() {
        return world.getSpawnLocation();
    }

    /** The server's tick count (potion effects run down with it). */
    public static long currentTick() {
        return Bukkit.getScheduler().getCurrentTick();
    }
}
