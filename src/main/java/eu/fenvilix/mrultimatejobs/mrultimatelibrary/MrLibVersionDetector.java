package eu.fenvilix.mrultimatejobs.mrultimatelibrary;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;

/**
 * Reads the server's Minecraft version from {@code Bukkit.getBukkitVersion()} (e.g. {@code 1.21.4-R0.1-SNAPSHOT}).
 */
public final class MrLibVersionDetector {

    /**
     * Only the first two numbers count. Example: "1.21.4-R0.1-SNAPSHOT" gives major 1 and minor
     * 21.
     */
    private static final Pattern VERSION = Pattern.compile("^(\\d+)\\.(\\d+)");

    private MrLibVersionDetector() {
    }

    /**
     * Whether the server runs Minecraft {@code 1.<minor>} or later; false when the version cannot be read.
     */
    public static boolean isAtLeast(int minor) {
        String version;
        try {
            version = Bukkit.getBukkitVersion();
        } catch (RuntimeException e) {
            // A failure to read the version answers false, the same as an unreadable version.
            return false;
        }
        if (version == null) return false;
        Matcher matcher = VERSION.matcher(version.trim());
        if (!matcher.find()) return false;
        int serverMajor = Integer.parseInt(matcher.group(1));
        int serverMinor = Integer.parseInt(matcher.group(2));
        // Versions past the 1.x line (e.g. 26.1) are later than every 1.x
        if (serverMajor != 1) return serverMajor > 1;
        // Example: isAtLeast(20) is true on 1.21.4 and false on 1.19.2.
        return serverMinor >= minor;
    }
}
