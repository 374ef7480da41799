/*
 * Shows confirmation and text-input dialogs to players through the form library, giving each
 * dialog a branded header before handing it on. A title that already starts with "{#" or "<"
 * counts as preformatted and is passed unchanged. Otherwise it is prefixed with a gradient
 * "MRULTIMATEJOBS »" header in angle-bracket tags, and the caller's text follows in white.
 */
package eu.fenvilix.mrultimatejobs.compat;

import eu.fenvilix.mrultimatejobs.mrultimatelibrary.gui.MrLibForm;

import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class DialogCompat {

    /**
     * Reports whether the form library can show native forms on this server.
     */
    public static boolean isSupported() {
        return MrLibForm.isNativeSupported();
    }

    public static void register(Plugin plugin) {
    }

    public static void showConfirmation(Player player, String title, String body, ConfirmationCallback callback) {
        String fullTitle = title;
        // For example, "Leave job?" becomes the gradient header, a dark-gray "»", then
        // "<white>Leave job?".
        if (!fullTitle.startsWith("{#") && !fullTitle.startsWith("<")) {
            fullTitle = "<gradient:#0080c0:#00ffff><b>MRULTIMATEJOBS</b></gradient> <dark_gray>»</dark_gray> <white>" + title;
        }
        
        MrLibForm.showConfirmation(
                player,
                fullTitle,
                body,
                callback::onResponse
        );
    }

    public static void showInput(Player player, String title, String body, String initialValue, java.util.function.Consumer<String> response) {
        String fullTitle = title;
        if (!fullTitle.startsWith("{#") && !fullTitle.startsWith("<")) {
            fullTitle = "<gradient:#0080c0:#00ffff><b>MRULTIMATEJOBS</b></gradient> <dark_gray>»</dark_gray> <white>" + title;
        }
        
        // The response consumer is handed straight to the library, so this class adds nothing when
        // it is called.
        MrLibForm.showInput(
                player,
                fullTitle,
                body,
                initialValue,
                response
        );
    }

    @FunctionalInterface
    public interface ConfirmationCallback {
        void onResponse(boolean isConfirmed);
    }
}
