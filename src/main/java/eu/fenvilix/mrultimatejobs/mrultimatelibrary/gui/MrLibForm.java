package eu.fenvilix.mrultimatejobs.mrultimatelibrary.gui;

import eu.fenvilix.mrultimatejobs.mrultimatelibrary.scheduler.MrLibScheduler;
import eu.fenvilix.mrultimatejobs.mrultimatelibrary.utils.MrLibColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;

/**
 * Small forms: a yes/no question and one line of text input.
 * The question is a three-row {@link MrLibGUI} (green = yes, red = no); the input is the player's next
 * chat line, which is kept out of public chat ("cancel" answers null). Titles and bodies may use
 * {@link MrLibColors} forms and the simple MiniMessage tags (colours, decorations, two-colour gradients).
 */
public final class MrLibForm {

    /** A class of the server's native dialog API (Paper 1.21.6 and later). */
    private static final String NATIVE_DIALOG_CLASS = "io.papermc.paper.dialog.Dialog";

    /**
     * Each player has at most one pending prompt. A new showInput replaces the old one, whose
     * callback then never runs.
     */
    private static final Map<UUID, Consumer<String>> PENDING_INPUT = new ConcurrentHashMap<>();
    private static final Listener CHAT_LISTENER = new ChatListener();
    /**
     * The plugin the chat listener is registered for. It changes when MrLibGUI reports another
     * owner.
     */
    private static Plugin listenerOwner;
    /**
     * Null until first checked, then cached. Two threads checking at once only repeat the lookup.
     */
    private static Boolean nativeSupported;

    private MrLibForm() {
    }

    /**
     * Whether the server offers native dialogs. The forms below work either way: they are always shown
     * as a menu or a chat prompt.
     */
    public static boolean isNativeSupported() {
        if (nativeSupported == null) {
            boolean found;
            try {
                // false keeps the class from being initialised. LinkageError is caught too, so a
                // class that is present but cannot load counts as unsupported.
                Class.forName(NATIVE_DIALOG_CLASS, false, MrLibForm.class.getClassLoader());
                found = true;
            } catch (ClassNotFoundException | LinkageError e) {
                found = false;
            }
            nativeSupported = found;
        }
        return nativeSupported;
    }

    /**
     * Asks a yes/no question; the answer is handed on, on the main thread, once the player picks one.
     * Closing the menu without picking gives no answer.
     */
    public static void showConfirmation(Player player, String title, String body, Consumer<Boolean> response) {
        // Three rows make 27 slots. Slots 11, 13 and 15 sit in the middle row: left of centre,
        // centre and right of centre.
        MrLibGUI gui = new MrLibGUI(toLegacy(title), 3);
        // Only the first click answers; a quick second click on either button is ignored.
        AtomicBoolean answered = new AtomicBoolean(false);
        gui.setItem(13, new MrLibItemBuilder(Material.PAPER)
                .setName(toLegacy(title))
                .setLore(wrap(toLegacy(body)))
                .build());
        gui.setItem(11, new MrLibItemBuilder(Material.EMERALD_BLOCK)
                .setName("&a&lYes")
                .setLore("&7Click to confirm.")
                .build(), event -> answer(player, answered, response, true));
        gui.setItem(15, new MrLibItemBuilder(Material.REDSTONE_BLOCK)
                .setName("&c&lNo")
                .setLore("&7Click to cancel.")
                .build(), event -> answer(player, answered, response, false));
        gui.open(player);
    }

    private static void answer(Player player, AtomicBoolean answered, Consumer<Boolean> response, boolean value) {
        if (!answered.compareAndSet(false, true)) return;
        // The menu is closed before the answer is handed on, so a callback that opens another menu
        // does not have it closed here.
        player.closeInventory();
        if (response != null) response.accept(value);
    }

    /**
     * Asks for one line of text: title and body go to the player's chat and the next line the player
     * types is handed on, on the main thread. "cancel" hands on null.
     */
    public static void showInput(Player player, String title, String body, String initialValue, Consumer<String> response) {
        // The listener is registered before the prompt is stored, or the next chat line would not
        // be caught.
        Plugin plugin = registerListener();
        if (title != null && !title.isEmpty()) player.sendMessage(MrLibColors.colorize(toLegacy(title)));
        if (body != null && !body.isEmpty()) {
            for (String line : toLegacy(body).split("\n")) {
                player.sendMessage(MrLibColors.colorize("&f" + line));
            }
        }
        if (initialValue != null && !initialValue.isEmpty()) {
            // The value is sent uncoloured, so any & codes in it show as typed.
            player.sendMessage(MrLibColors.colorize("&7Current value: &f") + initialValue);
        }
        player.sendMessage(MrLibColors.colorize("&7Type your answer in chat, or &fcancel &7to stop."));
        // The chat event arrives off the main thread, so the answer is passed on through the
        // scheduler.
        PENDING_INPUT.put(player.getUniqueId(), value -> MrLibScheduler.runTask(plugin, () -> {
            if (response != null) response.accept(value);
        }));
    }

    /**
     * synchronized so two first calls cannot register the listener twice. A new owner drops the
     * pending prompts, whose answers were scheduled through the old plugin.
     */
    private static synchronized Plugin registerListener() {
        Plugin plugin = MrLibGUI.owningPlugin();
        if (plugin != listenerOwner) {
            Bukkit.getPluginManager().registerEvents(CHAT_LISTENER, plugin);
            listenerOwner = plugin;
            PENDING_INPUT.clear();
        }
        return plugin;
    }

    private static final class ChatListener implements Listener {

        /**
         * LOWEST runs first, so the answer is cancelled before other chat listeners handle it.
         */
        @EventHandler(priority = EventPriority.LOWEST)
        public void onChat(AsyncPlayerChatEvent event) {
            // remove rather than get: only the next line answers, and later lines are ordinary
            // chat.
            Consumer<String> pending = PENDING_INPUT.remove(event.getPlayer().getUniqueId());
            if (pending == null) return;
            event.setCancelled(true);
            String message = event.getMessage().trim();
            // "cancel" in any case, after trimming, answers null.
            pending.accept(message.equalsIgnoreCase("cancel") ? null : message);
        }

        @EventHandler
        public void onQuit(PlayerQuitEvent event) {
            // A player who leaves gets no answer, and the entry does not linger.
            PENDING_INPUT.remove(event.getPlayer().getUniqueId());
        }
    }

    /**
     * Breaks before a line's visible length, not counting colour codes, would pass 36. A longer
     * single word gets a line of its own. Each line starts with &7, and empty text gives no lines.
     */
    private static List<String> wrap(String text) {
        List<String> lines = new ArrayList<>();
        if (text == null || text.isEmpty()) return lines;
        for (String paragraph : text.split("\n")) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                if (line.length() > 0 && MrLibColors.stripColor(line + " " + word).length() > 36) {
                    lines.add("&7" + line);
                    line.setLength(0);
                }
                if (line.length() > 0) line.append(' ');
                line.append(word);
            }
            lines.add("&7" + line);
        }
        return lines;
    }

    // --- MiniMessage tags to the MrLibColors forms ---

    private static final Pattern GRADIENT_TAG = Pattern.compile("<gradient:(#[0-9a-fA-F]{6})(?::#[0-9a-fA-F]{6})*:(#[0-9a-fA-F]{6})>(.*?)</gradient>", Pattern.DOTALL);
    private static final Pattern HEX_TAG = Pattern.compile("<(?:color:|colour:|c:)?#([0-9a-fA-F]{6})>");
    /**
     * Only lower-case names match. An unknown name is left as written.
     */
    private static final Pattern NAMED_TAG = Pattern.compile("<(?:color:|colour:|c:)?([a-z_]+)>");
    private static final Pattern CLOSING_TAG = Pattern.compile("</(?:[a-z_]+|#[0-9a-fA-F]{6})(?::[^>]*)?>");

    private static final Map<String, String> NAMED_CODES = Map.ofEntries(
            Map.entry("black", "&0"), Map.entry("dark_blue", "&1"), Map.entry("dark_green", "&2"),
            Map.entry("dark_aqua", "&3"), Map.entry("dark_red", "&4"), Map.entry("dark_purple", "&5"),
            Map.entry("gold", "&6"), Map.entry("gray", "&7"), Map.entry("grey", "&7"),
            Map.entry("dark_gray", "&8"), Map.entry("dark_grey", "&8"), Map.entry("blue", "&9"),
            Map.entry("green", "&a"), Map.entry("aqua", "&b"), Map.entry("red", "&c"),
            Map.entry("light_purple", "&d"), Map.entry("yellow", "&e"), Map.entry("white", "&f"),
            Map.entry("obfuscated", "&k"), Map.entry("obf", "&k"), Map.entry("bold", "&l"), Map.entry("b", "&l"),
            Map.entry("strikethrough", "&m"), Map.entry("st", "&m"), Map.entry("underlined", "&n"),
            Map.entry("u", "&n"), Map.entry("italic", "&o"), Map.entry("i", "&o"), Map.entry("em", "&o"),
            Map.entry("reset", "&r"));

    /**
     * Rewrites the simple MiniMessage tags into {@code &} codes and {@code {#RRGGBB}} forms; closing tags
     * are dropped and unknown tags are left as text.
     */
    static String toLegacy(String text) {
        // null gives "". Text without '<' cannot hold a tag and is returned unchanged.
        if (text == null || text.indexOf('<') < 0) return text == null ? "" : text;
        // Only the first and last stops of a gradient are kept. Example:
        // "<gradient:#FF0000:#00FF00:#0000FF>Hi</gradient>" becomes "{#FF0000>}Hi{#0000FF<}". The
        // lazy match keeps two gradients in one text apart.
        String result = GRADIENT_TAG.matcher(text).replaceAll(m -> Matcher.quoteReplacement(
                "{" + m.group(1) + ">}" + m.group(3) + "{" + m.group(2) + "<}"));
        result = HEX_TAG.matcher(result).replaceAll(m -> Matcher.quoteReplacement("{#" + m.group(1) + "}"));
        Matcher named = NAMED_TAG.matcher(result);
        StringBuilder out = new StringBuilder();
        while (named.find()) {
            String code = NAMED_CODES.get(named.group(1).toLowerCase(Locale.ROOT));
            named.appendReplacement(out, Matcher.quoteReplacement(code != null ? code : named.group()));
        }
        named.appendTail(out);
        Matcher closing = CLOSING_TAG.matcher(out.toString());
        StringBuilder done = new StringBuilder();
        while (closing.find()) {
            // The name sits between "</" and the first ":" or ">". Example: "</bold>" is dropped,
            // but "</foo>" stays as text.
            String name = closing.group().substring(2, closing.group().length() - 1).split(":")[0];
            boolean known = NAMED_CODES.containsKey(name.toLowerCase(Locale.ROOT)) || name.startsWith("#")
                    || name.equals("color") || name.equals("colour") || name.equals("c") || name.equals("gradient");
            // Quoted because an unknown closing tag may carry "$" or "\" in its arguments.
            closing.appendReplacement(done, known ? "" : Matcher.quoteReplacement(closing.group()));
        }
        closing.appendTail(done);
        return done.toString();
    }
}
