package eu.fenvilix.mrultimatejobs.integrations;

import java.util.UUID;

/**
 * One row of a leaderboard: the player and the value it is ranked by.
 */
public class LBEntry {
    /**
     * The fields are package-private and are read directly inside the integrations package.
     */
    final UUID uuid;
    final String name;
    final long value;

    public LBEntry(UUID uuid, String name, long value) {
        this.uuid = uuid;
        this.name = name;
        this.value = value;
    }
}
