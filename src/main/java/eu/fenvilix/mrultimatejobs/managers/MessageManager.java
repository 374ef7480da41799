/*
 * reload() finds the language in the already loaded config and loads that language's messages.yml
 * from the data folder. It also loads the bundled english file from the jar as a fallback. A key
 * is looked up in the language file, then in the bundled text, then in the caller's fallback.
 * Players get text through the plugin's tag routing; other senders, such as the console, get the
 * prefix with all tags removed.
 */
package eu.fenvilix.mrultimatejobs.managers;

import eu.fenvilix.mrultimatejobs.MrUltimateJobs;
import eu.fenvilix.mrultimatejobs.mrultimatelibrary.utils.MrLibColors;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Reads language/<Engine.Language>/messages.yml. Placeholders are written as [Name] and filled from
 * name/value pairs; a key missing from the file falls back to the bundled english text.
 */
public class MessageManager {
    
    private final MrUltimateJobs plugin;
    private FileConfiguration messages;
    private FileConfiguration defaults;
    
    public MessageManager(MrUltimateJobs plugin) {
        this.plugin = plugin;
        reload();
    }
    
    public void reload() {
        // Read through getConfig(), so ConfigManager must be loaded or reloaded before this.
        String language = plugin.getConfig().getString("MrUltimateJobs.Engine.Language", "english");
        messages = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "language/" + language + "/messages.yml"));
        InputStream bundled = plugin.getResource("language/english/messages.yml");
        // Without the bundled file the fallback is empty, so a missing key ends at the caller's
        // fallback text.
        defaults = bundled == null ? new YamlConfiguration()
                : YamlConfiguration.loadConfiguration(new InputStreamReader(bundled, StandardCharsets.UTF_8));
    }
    
    public String getPrefix() {
        return getRaw("prefix", "");
    }
    
    /**
     * Pairs of name and value fill [name]; a single extra argument is the text used when the key is missing.
     */
    public String getMessage(String key, String... replacements) {
        // With an odd count the last argument is the fallback, e.g. ("k", "Job", "Miner", "none")
        // puts Miner in for [Job], and "none" is used when k is found nowhere; the loop below
        // never pairs that last item.
        String fallback = replacements.length % 2 == 1 ? replacements[replacements.length - 1] : "&cMissing message: " + key;
        String message = getRaw(key, fallback);
        for (int i = 0; i + 1 < replacements.length; i += 2) {
            message = message.replace("[" + replacements[i] + "]", String.valueOf(replacements[i + 1]));
        }
        return message;
    }
    
    public void sendMessage(CommandSender sender, String key, String... replacements) {
        String message = getMessage(key, replacements);
        if (sender instanceof Player player) {
            plugin.sendMessage(player, message);
        } else if (sender != null) {
            // The prefix is joined before stripping, so tags inside it go too, and (!noprefix!)
            // does not drop the prefix here.
            sender.sendMessage(MrLibColors.colorize(MrUltimateJobs.stripTags(getPrefix() + message)));
        }
    }
    
    private String getRaw(String key, String fallback) {
        String message = messages.getString(key);
        if (message == null) {
            // Only a key absent from the language file falls through; an empty value found there
            // is used as it is.
            message = defaults.getString(key, fallback);
        }
        return message;
    }
}
