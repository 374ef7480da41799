/*
 * Leaderboard kinds, each with a lowercase id; fromString matches ids ignoring case and returns
 * null when none match.
 */
package eu.fenvilix.mrultimatejobs.integrations;

public enum LBType {
    LEVEL("level"),
    MONEYMAKED("moneymaked");

    final String id;

    LBType(String id) {
        this.id = id;
    }

    public static LBType fromString(String s) {
        for (LBType t : values()) {
            if (t.id.equalsIgnoreCase(s)) return t;
        }
        return null;
    }
}
