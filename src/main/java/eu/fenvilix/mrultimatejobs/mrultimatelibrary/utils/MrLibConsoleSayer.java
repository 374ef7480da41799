package eu.fenvilix.mrultimatejobs.mrultimatelibrary.utils;

import org.bukkit.Bukkit;

/**
 * Coloured status lines for the server console.
 */
public final class MrLibConsoleSayer {

    private MrLibConsoleSayer() {
    }

    public static void MrSay_Success(String message) {
        say("&a", message);
    }

    public static void MrSay_Error(String message) {
        say("&c", message);
    }

    public static void MrSay_Info(String message) {
        say("&b", message);
    }

    private static void say(String color, String message) {
        // The colour comes first, so codes in the message override it; a null message gives an
        // empty coloured line.
        String text = MrLibColors.colorize(color + (message == null ? "" : message));
        try {
            Bukkit.getConsoleSender().sendMessage(text);
        } catch (RuntimeException e) {
            // No server console yet (or any more): fall back to the standard output
            System.out.println(MrLibColors.stripColor(text));
        }
    }
}
