// Stand-in for the Paper API type org.bukkit.entity.Entity: only the members MrUltimateJobs calls.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {
    EntityType getType();

    UUID getUniqueId();

    String getName();

    World getWorld();

    Location getLocation();
}
