/*
 * Pairs a leaderboard entry list with the timestamp it was taken at; both fields are
 * package-visible and fixed.
 */
package eu.fenvilix.mrultimatejobs.integrations;

import java.util.List;

public class CachedLeaderboard {
    final long timestamp;
    final List<LBEntry> entries;

    public CachedLeaderboard(long timestamp, List<LBEntry> entries) {
        this.timestamp = timestamp;
        this.entries = entries;
    }
}
