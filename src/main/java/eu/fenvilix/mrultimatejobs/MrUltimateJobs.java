/*
 * On enable, an old config layout is migrated first, missing bundled files are copied into the
 * data folder, and the managers are built in a fixed order. The listeners and the /jobs and /muj
 * commands are then given this object. The managers reach each other only through the getters
 * here, so the build order matters: getConfig() is routed to ConfigManager and fails until that
 * manager exists. reload() re-reads each manager's files on the existing objects, and onDisable()
 * saves player data and stops the timed managers. sendMessage() picks title, action bar or chat
 * from the (!...!) tags in the text.
 */
package eu.fenvilix.mrultimatejobs;

import eu.fenvilix.mrultimatejobs.commands.JobsCommand;
import eu.fenvilix.mrultimatejobs.commands.MUJCommand;
import eu.fenvilix.mrultimatejobs.economy.EconomyProvider;
import eu.fenvilix.mrultimatejobs.economy.MrUltimateEconomyProvider;
import eu.fenvilix.mrultimatejobs.economy.VaultEconomyProvider;
import eu.fenvilix.mrultimatejobs.editor.EditorManager;
import eu.fenvilix.mrultimatejobs.integrations.MrLibGuideIntegration;
import eu.fenvilix.mrultimatejobs.integrations.PlaceholderAPIIntegration;
import eu.fenvilix.mrultimatejobs.listeners.JobListener;
import eu.fenvilix.mrultimatejobs.managers.BoosterManager;
import eu.fenvilix.mrultimatejobs.managers.ConfigManager;
import eu.fenvilix.mrultimatejobs.managers.ConfigMigrator;
import eu.fenvilix.mrultimatejobs.managers.DataManager;
import eu.fenvilix.mrultimatejobs.managers.EventManager;
import eu.fenvilix.mrultimatejobs.managers.JobManager;
import eu.fenvilix.mrultimatejobs.managers.MessageManager;
import eu.fenvilix.mrultimatejobs.managers.MissionManager;
import eu.fenvilix.mrultimatejobs.managers.PlayerDataManager;
import eu.fenvilix.mrultimatejobs.managers.PlayerJobManager;
import eu.fenvilix.mrultimatejobs.managers.ShopManager;
import eu.fenvilix.mrultimatejobs.managers.TournamentManager;
import eu.fenvilix.mrultimatejobs.menus.MenuManager;
import eu.fenvilix.mrultimatejobs.mrultimatelibrary.scheduler.MrLibScheduler;
import eu.fenvilix.mrultimatejobs.mrultimatelibrary.utils.MrLibColors;
import eu.fenvilix.mrultimatejobs.skills.SkillListener;
import eu.fenvilix.mrultimatejobs.skills.SkillManager;
import eu.fenvilix.mrultimatejobs.utils.CheckUpdates;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin's start: saves the default files, creates every manager and joins them to the server.
 */
public class MrUltimateJobs extends JavaPlugin {
    
    /**
     * These are copied on every enable when missing, so a deleted file comes back on the next
     * start.
     */
    private static final String[] DEFAULT_FILES = {
        "config.yml", "engine.yml", "boosters.yml", "events.yml", "tournaments.yml", "missions.yml",
        "language/english/messages.yml", "language/english/others.yml",
        "language/english/Menus/headmenu.yml", "language/english/Menus/rewards.yml",
        "language/english/Menus/top.yml", "language/english/Menus/manage.yml", "language/english/Menus/shop.yml"
    };
    /**
     * Example jobs are copied only on a first start, so jobs that are deleted later stay deleted.
     */
    private static final String[] DEFAULT_JOBS = {
        "builder.yml", "enchanter.yml", "examplejob.yml", "farmer.yml", "fisher.yml", "lumberjack.yml", "warrior.yml"
    };
    /**
     * Case-insensitive; hover, click and sound tags carry any text up to the next '!', e.g.
     * (!sound:LEVEL_UP!) is matched whole.
     */
    private static final Pattern TAG = Pattern.compile("(?i)\\(!(message|title|subtitle|actionbar|noprefix|close|hover:[^!]*|click:[^!]*|sound:[^!]*)!\\)");
    
    private ConfigManager configManager;
    private MessageManager messageManager;
    private JobManager jobManager;
    private PlayerDataManager playerDataManager;
    private PlayerJobManager playerJobManager;
    private MenuManager menuManager;
    private MissionManager missionManager;
    private ShopManager shopManager;
    private BoosterManager boosterManager;
    private EventManager eventManager;
    private TournamentManager tournamentManager;
    private SkillManager skillManager;
    private EditorManager editorManager;
    private JobListener jobListener;
    private EconomyProvider economyProvider;
    private MrLibGuideIntegration guideIntegration;
    
    @Override
    public void onEnable() {
        // Runs before any default file is copied, and saveDefaultFile skips files that exist, so
        // whatever migration leaves in the data folder is kept.
        if (ConfigMigrator.isOldConfigFormat(this)) {
            ConfigMigrator.migrate(this);
        }
        // Read before copying anything, because none of DEFAULT_FILES lives in Jobs; an existing
        // but empty Jobs folder still counts as not a first start.
        boolean firstStart = !new File(getDataFolder(), "Jobs").exists();
        for (String file : DEFAULT_FILES) {
            saveDefaultFile(file);
        }
        if (firstStart) {
            for (String job : DEFAULT_JOBS) {
                saveDefaultFile("Jobs/" + job);
            }
        }
        new DataManager(this).createDefaultFilesIfNotExists();
        
        // Must come first: getConfig() goes through configManager, and MessageManager's
        // constructor reads the language from getConfig(), so any reordering throws a
        // NullPointerException.
        configManager = new ConfigManager(this);
        messageManager = new MessageManager(this);
        jobManager = new JobManager(this);
        jobManager.loadJobs();
        playerDataManager = new PlayerDataManager(this);
        playerJobManager = new PlayerJobManager(this);
        // Picked once per enable from whether MrUltimateEconomy is enabled at this moment;
        // reload() does not choose again.
        economyProvider = getServer().getPluginManager().isPluginEnabled("MrUltimateEconomy")
                ? new MrUltimateEconomyProvider("") : new VaultEconomyProvider();
        menuManager = new MenuManager(this);
        missionManager = new MissionManager(this);
        shopManager = new ShopManager(this);
        boosterManager = new BoosterManager(this);
        eventManager = new EventManager(this);
        tournamentManager = new TournamentManager(this);
        skillManager = new SkillManager(this);
        editorManager = new EditorManager(this);
        jobListener = new JobListener(this);
        
        // Listeners and commands are registered only after every manager field is set, so no event
        // or command sees a null manager.
        getServer().getPluginManager().registerEvents(jobListener, this);
        getServer().getPluginManager().registerEvents(editorManager, this);
        getServer().getPluginManager().registerEvents(new SkillListener(this), this);
        
        JobsCommand jobsCommand = new JobsCommand(this);
        getCommand("jobs").setExecutor(jobsCommand);
        getCommand("jobs").setTabCompleter(jobsCommand);
        MUJCommand mujCommand = new MUJCommand(this);
        getCommand("muj").setExecutor(mujCommand);
        getCommand("muj").setTabCompleter(mujCommand);
        
        new PlaceholderAPIIntegration(this).register();
        guideIntegration = new MrLibGuideIntegration(this);
        guideIntegration.register();
        
        CheckUpdates checkUpdates = new CheckUpdates();
        checkUpdates.EnableMessage();
        // Only the update check runs off the server thread; EnableMessage() runs inline.
        MrLibScheduler.runTaskAsynchronously(this, checkUpdates::checkForUpdates);
    }
    
    @Override
    public void onDisable() {
        // Each field is null-checked because onDisable also runs when onEnable stopped part way,
        // leaving later managers unset.
        if (playerDataManager != null) {
            // Saving must happen before the database is closed.
            playerDataManager.saveAllPlayerData();
            playerDataManager.closeDatabase();
        }
        if (tournamentManager != null) tournamentManager.shutdown();
        if (eventManager != null) eventManager.shutdown();
        if (boosterManager != null) boosterManager.shutdown();
        if (jobListener != null) jobListener.cleanup();
    }
    
    /**
     * Config is reloaded first, because messageManager.reload() reads the language from it. The
     * economy provider, listeners, commands and guide integration stay as built at enable.
     */
    public void reload() {
        configManager.reload();
        messageManager.reload();
        jobManager.reloadJobs();
        menuManager.reloadMenus();
        shopManager.reload();
        missionManager.reload();
        boosterManager.reloadConfig();
        tournamentManager.reloadConfig();
        eventManager.reloadConfig();
        skillManager.loadSkills();
        // Drops the cached world list so the next check rebuilds it from the reloaded files.
        jobListener.invalidateDisabledWorldsCache();
    }
    
    /**
     * Unregisters before registering again, so the guide is registered once.
     */
    public void reloadGuide() {
        guideIntegration.unregister();
        guideIntegration.register();
    }
    
    /**
     * Colours the text and adds the prefix. The routing tags of the message files decide where it
     * goes: (!title!)/(!subtitle!) as a title, (!actionbar!) to the action bar, (!noprefix!) without
     * the prefix; the other tags are removed.
     */
    public void sendMessage(Player player, String message) {
        // A null player or message sends nothing.
        if (player == null || message == null) return;
        String lower = message.toLowerCase();
        // Tags are matched on the lower-cased copy, so (!Title!) also counts. A title tag wins
        // over all others, e.g. "(!title!)&aLevel up(!subtitle!)5" shows "Level up" over "5",
        // fading in over 10 ticks, staying 70 and fading out over 20, with no prefix.
        if (lower.contains("(!title!)") || lower.contains("(!subtitle!)")) {
            player.sendTitle(MrLibColors.colorize(tagText(message, "(!title!)")),
                    MrLibColors.colorize(tagText(message, "(!subtitle!)")), 10, 70, 20);
            return;
        }
        // Tags are removed from the original text, while the checks below keep reading lower,
        // which still has them.
        String text = stripTags(message);
        if (lower.contains("(!actionbar!)")) {
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(MrLibColors.colorize(text)));
            return;
        }
        // The prefix is added only in chat, since an action bar message has already returned.
        String prefix = lower.contains("(!noprefix!)") ? "" : messageManager.getPrefix();
        player.sendMessage(MrLibColors.colorize(prefix + text));
    }
    
    public static String stripTags(String message) {
        // Trims after removal, so "(!actionbar!) Hi" becomes "Hi".
        return TAG.matcher(message).replaceAll("").trim();
    }
    
    /**
     * Takes the text after the tag up to the next "(!" of any tag, with tags stripped, or "" when
     * the tag is absent, e.g. tag "(!subtitle!)" in "(!title!)Hi(!subtitle!)Yo" gives "Yo".
     */
    private static String tagText(String message, String tag) {
        int start = message.toLowerCase().indexOf(tag);
        if (start < 0) return "";
        String rest = message.substring(start + tag.length());
        int end = rest.indexOf("(!");
        return stripTags(end < 0 ? rest : rest.substring(0, end));
    }
    
    public void debug(String category, String text) {
        // Read on every call, so a reload turns debug output on or off without a restart; the key
        // can come from engine.yml through the merged config.
        if (getConfig().getBoolean("MrUltimateJobs.Engine.Debugs.Enabled", false)) {
            getLogger().info("[Debug/" + category + "] " + text);
        }
    }
    
    /**
     * Copies a bundled file to the data folder when it is not there yet.
     */
    public void saveDefaultFile(String path) {
        File target = new File(getDataFolder(), path);
        // An existing file is never replaced, so edited files survive restarts.
        if (target.exists()) return;
        try (InputStream in = getResource(path)) {
            if (in == null) {
                getLogger().warning("Missing bundled file: " + path);
                return;
            }
            // Creates folders such as language/english/Menus first; otherwise the copy fails and
            // only a warning is logged.
            target.getParentFile().mkdirs();
            Files.copy(in, target.toPath());
        } catch (IOException e) {
            getLogger().warning("Could not save " + path + ": " + e.getMessage());
        }
    }
    
    @Override
    public FileConfiguration getConfig() {
        // Replaces JavaPlugin's own config with ConfigManager's merged object, so every caller
        // sees the engine.yml keys; valid only once onEnable has set configManager.
        return configManager.getConfig();
    }
    
    public ConfigManager getConfigManager() { return configManager; }
    public MessageManager getMessageManager() { return messageManager; }
    public JobManager getJobManager() { return jobManager; }
    public PlayerDataManager getPlayerDataManager() { return playerDataManager; }
    public PlayerJobManager getPlayerJobManager() { return playerJobManager; }
    public MenuManager getMenuManager() { return menuManager; }
    public MissionManager getMissionManager() { return missionManager; }
    public ShopManager getShopManager() { return shopManager; }
    public BoosterManager getBoosterManager() { return boosterManager; }
    public EventManager getEventManager() { return eventManager; }
    public TournamentManager getTournamentManager() { return tournamentManager; }
    public SkillManager getSkillManager() { return skillManager; }
    public EditorManager getEditorManager() { return editorManager; }
    public JobListener getJobListener() { return jobListener; }
    public EconomyProvider getEconomyProvider() { return economyProvider; }
}
