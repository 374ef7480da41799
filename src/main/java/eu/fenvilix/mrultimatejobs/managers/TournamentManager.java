/*
 * Runs timed job competitions: it reads event definitions from tournaments.yml, starts one by id,
 * at random or at configured clock times, counts players' job actions into per-player scores, and
 * at the end pays position and participation rewards by running console commands. A started
 * tournament lives in activeTournament and playerData. The once-a-second timer task drives the
 * boss bar and the progress broadcasts, and finally calls endTournament, which pays out before it
 * clears that shared state. The start time and length are written to active-tournament.yml, so a
 * restart inside the tournament's window resumes the countdown with the time that is left; ending
 * deletes that file. Scores come in from outside through onJobAction and addScore, and are ignored
 * while no tournament runs.
 */
package eu.fenvilix.mrultimatejobs.managers;

import eu.fenvilix.mrultimatejobs.MrUltimateJobs;
import eu.fenvilix.mrultimatejobs.mrultimatelibrary.scheduler.MrLibScheduler;
import eu.fenvilix.mrultimatejobs.mrultimatelibrary.utils.MrLibColors;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class TournamentManager {
    
    private final MrUltimateJobs plugin;
    /**
     * Parsed tournaments.yml, set by loadConfig and replaced on each reload, so event lookups read
     * the latest load.
     */
    private FileConfiguration tournamentConfig;
    private File tournamentFile;
    /**
     * The running tournament, or null when none runs; the private helpers below read its fields
     * and expect it to be set.
     */
    private Tournament activeTournament;
    /**
     * Per-second countdown task of the running tournament; endTournament cancels it and sets it
     * back to null.
     */
    private MrLibScheduler.MrLibTask tournamentTask;
    /**
     * Minute-by-minute clock check that starts tournaments automatically; it is never assigned
     * when auto starting is switched off or no times are configured.
     */
    private MrLibScheduler.MrLibTask autoStartTask;
    /**
     * Exists only while a tournament with its bar enabled runs; the timer and the score paths
     * check it for null before using it.
     */
    private BossBar tournamentBossBar;
    /**
     * Scores of the running tournament by player UUID, created on a player's first counted action
     * and cleared whenever a tournament starts, resumes or ends. Being a ConcurrentHashMap, it
     * does not throw when the ranking streams iterate it while an entry is added.
     */
    private final Map<UUID, PlayerTournamentData> playerData = new ConcurrentHashMap<>();
    
    /**
     * Order matters: the active tournament is resumed from the config loaded just before it, and
     * the auto scheduler reads that same config.
     */
    public TournamentManager(MrUltimateJobs plugin) {
        this.plugin = plugin;
        loadConfig();
        loadActiveTournament(); // Load any active tournament from file
        startAutoTournamentScheduler();
    }
    
    private void loadConfig() {
        // A missing file is only logged here, and loading goes on regardless.
        tournamentFile = new File(plugin.getDataFolder(), "tournaments.yml");
        if (!tournamentFile.exists()) {
            plugin.getLogger().warning("tournaments.yml does not exist in MrUltimateJobs directory!");
        } else {
            plugin.getLogger().info("Loading tournaments.yml (" + tournamentFile.length() + " bytes)...");
        }
        
        try {
            tournamentConfig = YamlConfiguration.loadConfiguration(tournamentFile);
            // getKeys(true) counts nested paths too, so one event with a Type and a Value adds
            // several keys on top of MrUltimateJobs and MrUltimateJobs.Events.
            Set<String> keys = tournamentConfig.getKeys(true);
            plugin.getLogger().info("Parsed tournaments.yml: " + keys.size() + " total keys.");
            
            if (keys.isEmpty()) {
                plugin.getLogger().warning("tournaments.yml is EMPTY or has YAML syntax/indentation errors! Check console above for parser exceptions.");
            } else {
                plugin.getLogger().info("Root keys parsed: " + tournamentConfig.getKeys(false));
                
                // Events sit under this path, one subsection per integer id, such as
                // MrUltimateJobs.Events.1.
                ConfigurationSection eventsSection = tournamentConfig.getConfigurationSection("MrUltimateJobs.Events");
                if (eventsSection == null) {
                    plugin.getLogger().warning("Could not find section 'MrUltimateJobs.Events' in tournaments.yml!");
                } else {
                    plugin.getLogger().info("Available tournament IDs found in config: " + eventsSection.getKeys(false));
                }
            }
        } catch (Throwable t) {
            // Any throwable from loading is logged instead of propagating, so the constructor and
            // reloadConfig carry on, and tournamentConfig keeps what it held before.
            plugin.getLogger().log(Level.SEVERE, "Failed to load/parse tournaments.yml: " + t.getMessage(), t);
        }
    }
    
    /**
     * Rereads tournaments.yml and restarts the auto scheduler with the new times, cancelling the
     * old clock check first so two never run side by side. A running tournament is left alone and
     * keeps the section it was built from.
     */
    public void reloadConfig() {
        loadConfig();
        if (autoStartTask != null) {
            autoStartTask.cancel();
        }
        startAutoTournamentScheduler();
    }

    /**
     * Resumes a tournament that was running when the server stopped. The file holds the id, the
     * start in epoch milliseconds and the length in minutes. Example: started at T with duration
     * 15 and loaded 5 minutes later gives endTime T+900000 and a 600-second timer.
     */
    private void loadActiveTournament() {
        File activeTournamentFile = new File(plugin.getDataFolder(), "active-tournament.yml");
        if (activeTournamentFile.exists()) {
            FileConfiguration activeTournamentConfig = YamlConfiguration.loadConfiguration(activeTournamentFile);
            int tournamentId = activeTournamentConfig.getInt("tournament-id", -1);
            long startTime = activeTournamentConfig.getLong("start-time", 0);
            int duration = activeTournamentConfig.getInt("duration", 0);

            // A missing key falls back to its sentinel; nothing is resumed then, and the file is
            // left in place.
            if (tournamentId != -1 && startTime != 0 && duration != 0) {
                long currentTime = System.currentTimeMillis();
                long endTime = startTime + (duration * 60 * 1000L);
                if (currentTime < endTime) {
                    // The id is looked up in the current tournaments.yml; if that event was
                    // removed, nothing resumes.
                    ConfigurationSection tournamentSection = tournamentConfig.getConfigurationSection("MrUltimateJobs.Events." + tournamentId);
                    if (tournamentSection != null) {
                        activeTournament = new Tournament(tournamentId, tournamentSection);
                        playerData.clear(); // Start fresh
                        // No Start messages and no new save here, so the file keeps the first
                        // start time and a second restart still ends at the same moment.
                        createBossBar();
                        // The resumed timer counts down the time left of the saved end time.
                        startTournamentTimer((int) ((endTime - currentTime) / 1000));
                    }
                } else {
                    activeTournamentFile.delete(); // Tournament has ended
                }
            }
        }
    }

    /**
     * Writes the current time as the start and the configured minutes as the length. It runs right
     * after startTournament builds the tournament, so these match the countdown that begins next.
     */
    private void saveActiveTournament() {
        if (activeTournament == null) return;
        File activeTournamentFile = new File(plugin.getDataFolder(), "active-tournament.yml");
        FileConfiguration activeTournamentConfig = new YamlConfiguration();
        activeTournamentConfig.set("tournament-id", activeTournament.id);
        activeTournamentConfig.set("start-time", System.currentTimeMillis());
        activeTournamentConfig.set("duration", activeTournament.timeToEnd);
        try {
            activeTournamentConfig.save(activeTournamentFile);
        } catch (Exception e) {
            // Could not save active tournament
        }
    }

    /**
     * Called when a tournament ends, so the next startup has nothing to resume; shutdown does not
     * call it, which lets a running tournament carry over a restart.
     */
    private void deleteActiveTournament() {
        File activeTournamentFile = new File(plugin.getDataFolder(), "active-tournament.yml");
        if (activeTournamentFile.exists()) {
            activeTournamentFile.delete();
        }
    }

    private void startAutoTournamentScheduler() {
        // Auto starting needs both switches: Tournaments.Enabled in the main config, checked only
        // when that config is loaded, and MrUltimateJobs.Enabled in tournaments.yml. Both default
        // to true.
        if (plugin.getConfigManager().getConfig() != null && !plugin.getConfigManager().getConfig().getBoolean("MrUltimateJobs.Config.Tournaments.Enabled", true)) {
            return;
        }
        
        if (!tournamentConfig.getBoolean("MrUltimateJobs.Enabled", true)) {
            return;
        }
        
        // Comma-separated local clock times such as "9, 18:30"; each entry is hour or hour:minute,
        // so "9" means 9:00.
        String timesString = tournamentConfig.getString("MrUltimateJobs.Tournaments-Starting", "");
        if (timesString.isEmpty()) return;
        
        String[] times = timesString.split(",");
        
        // Starts with no delay and repeats every 1200 ticks, one minute at 20 ticks a second,
        // comparing only the hour and minute of the server's local time.
        autoStartTask = MrLibScheduler.runTaskTimer(plugin, () -> {
            Calendar now = Calendar.getInstance();
            int currentHour = now.get(Calendar.HOUR_OF_DAY);
            int currentMinute = now.get(Calendar.MINUTE);
            
            for (String timeStr : times) {
                try {
                    String[] timeParts = timeStr.trim().split(":");
                    int hour = Integer.parseInt(timeParts[0]);
                    int minute = timeParts.length > 1 ? Integer.parseInt(timeParts[1]) : 0;
                    
                    // Nothing starts while a tournament runs, and break stops after the first
                    // match, so one check starts at most one tournament.
                    if (currentHour == hour && currentMinute == minute && activeTournament == null) {
                        startRandomTournament();
                        break;
                    }
                } catch (NumberFormatException e) {
                    // Invalid time format, skip
                }
            }
        }, 0L, 1200L); // Check every minute
    }
    
    /**
     * Returns false without touching a running tournament when the id has no section. Otherwise it
     * resets the scores, saves the resume file, builds the bar, broadcasts the Start messages and
     * begins the countdown.
     */
    public boolean startTournament(int tournamentId) {
        ConfigurationSection tournamentSection = tournamentConfig.getConfigurationSection("MrUltimateJobs.Events." + tournamentId);
        if (tournamentSection == null) {
            plugin.getLogger().warning("Cannot start tournament " + tournamentId + " because section 'MrUltimateJobs.Events." + tournamentId + "' does not exist in tournaments.yml!");
            ConfigurationSection eventsSec = tournamentConfig.getConfigurationSection("MrUltimateJobs.Events");
            if (eventsSec != null) {
                plugin.getLogger().warning("Available tournament IDs in config: " + eventsSec.getKeys(false));
            } else {
                plugin.getLogger().warning("No 'MrUltimateJobs.Events' section is loaded in tournaments.yml!");
            }
            return false;
        }
        
        if (activeTournament != null) {
            plugin.getLogger().info("Stopping active tournament " + activeTournament.id + " to start forced tournament " + tournamentId + ".");
            // The running tournament is ended fully, paying out rewards and clearing scores,
            // once the new section is found, so a bad id leaves the old one running.
            endTournament();
        }
        
        activeTournament = new Tournament(tournamentId, tournamentSection);
        playerData.clear();
        saveActiveTournament();
        
        createBossBar();
        sendTournamentMessages("Start");
        // Time-to-End is in minutes, so 15 gives a 900-second countdown.
        startTournamentTimer(activeTournament.timeToEnd * 60);
        
        return true;
    }
    
    /**
     * Picks uniformly among the keys under MrUltimateJobs.Events, parses the chosen key as an int
     * id and hands it to startTournament, which ends any running tournament first. Returns false
     * when there is no events section or it has no keys.
     */
    public boolean startRandomTournament() {
        ConfigurationSection eventsSection = tournamentConfig.getConfigurationSection("MrUltimateJobs.Events");
        if (eventsSection == null) return false;
        
        Set<String> eventKeys = eventsSection.getKeys(false);
        if (eventKeys.isEmpty()) return false;
        
        String[] eventArray = eventKeys.toArray(new String[0]);
        int randomIndex = new Random().nextInt(eventArray.length);
        int tournamentId = Integer.parseInt(eventArray[randomIndex]);
        
        return startTournament(tournamentId);
    }
    
    /**
     * Returns false when none runs. The timer and bar go first, then winners are paid and End
     * messages sent while activeTournament and playerData still hold the results; those two are
     * cleared only last, because each earlier step reads them.
     */
    public boolean endTournament() {
        if (activeTournament == null) return false;
        
        if (tournamentTask != null) {
            tournamentTask.cancel();
            tournamentTask = null;
        }
        
        if (tournamentBossBar != null) {
            tournamentBossBar.removeAll();
            tournamentBossBar = null;
        }
        
        calculateWinners();
        sendTournamentMessages("End");
        giveParticipationRewards();
        // Deleting the resume file keeps a finished tournament from starting again at the next
        // boot.
        deleteActiveTournament();
        
        activeTournament = null;
        playerData.clear();
        
        return true;
    }
    
    private void createBossBar() {
        // Needs activeTournament set. Color and style names match Bukkit's enums in any case, with
        // unknown names falling back to PINK or SOLID; the default Type PROGRESS is not a BarStyle
        // constant, so it also ends up SOLID.
        if (!activeTournament.bossbarEnabled) return;
        
        BarColor color;
        try {
            color = BarColor.valueOf(activeTournament.bossbarColor.toUpperCase());
        } catch (IllegalArgumentException e) {
            color = BarColor.PINK;
        }
        
        BarStyle style;
        try {
            style = BarStyle.valueOf(activeTournament.bossbarType.toUpperCase());
        } catch (IllegalArgumentException e) {
            style = BarStyle.SOLID;
        }
        
        // The first title shows the full length in minutes; from its first run on, the timer
        // replaces it with the minutes left.
        String message = activeTournament.bossbarMessage
            .replace("[EndEvent]", String.valueOf(activeTournament.timeToEnd));
        
        tournamentBossBar = Bukkit.createBossBar(
            MrLibColors.colorize(message),
            color, style
        );
        
        // Starts full; only players online now are added here, and later ones join on their first
        // counted action.
        tournamentBossBar.setProgress(1.0);
        
        // Add all online players to the boss bar
        for (Player player : Bukkit.getOnlinePlayers()) {
            tournamentBossBar.addPlayer(player);
        }
    }
    
    /**
     * Counts the given seconds down once a second, with the first run at once; a fresh start
     * passes the full length, a resume only what is left.
     */
    private void startTournamentTimer(int seconds) {
        tournamentTask = MrLibScheduler.runTaskTimer(plugin, new Runnable() {
            // Count in seconds; a new tournament with Time-to-End 15 starts at 900, and the first
            // run already lowers it to 899.
            private int timeLeft = seconds;
            // Built once when the timer starts, from the running tournament's length.
            private Set<Integer> progressTimes = calculateProgressTimes();
            
            @Override
            public void run() {
                timeLeft--;
                
                // Update boss bar
                if (tournamentBossBar != null) {
                    // Measured against the full configured length, so a resumed tournament starts
                    // with a partly empty bar: 450 seconds left of a 15-minute event shows 0.5.
                    double progress = (double) timeLeft / (activeTournament.timeToEnd * 60);
                    tournamentBossBar.setProgress(Math.max(0.0, progress));
                    
                    String message = activeTournament.bossbarMessage
                        .replace("[EndEvent]", String.valueOf((timeLeft + 59) / 60)); // Round up to minutes
                    tournamentBossBar.setTitle(MrLibColors.colorize(message));
                }
                
                // Send progress messages
                if (progressTimes.contains(timeLeft)) {
                    sendTournamentMessages("Progress");
                    progressTimes.remove(timeLeft);
                }
                
                // End tournament
                if (timeLeft <= 0) {
                    // endTournament cancels this task and pays out, so this is the task's last
                    // run.
                    endTournament();
                }
            }
        }, 0L, 20L); // Every second
    }
    
    /**
     * Progress-Informations is read as a:b, where b is the number of equal parts, and a message
     * goes out at each inner boundary. Example: "1:3" with Time-to-End 15 is 900 seconds, giving
     * 300 and 600 seconds left. No colon or a non-number after it gives the same two default
     * points; b of 1 or less gives none.
     */
    private Set<Integer> calculateProgressTimes() {
        Set<Integer> progressTimes = new HashSet<>();
        String progressInfo = tournamentConfig.getString("MrUltimateJobs.Progress-Informations", "1:3");
        String[] parts = progressInfo.split(":");
        
        try {
            int intervalParts = Integer.parseInt(parts[1]);
            int totalTimeSeconds = activeTournament.timeToEnd * 60;
            
            // Calculate times when progress messages should be sent
            for (int i = 1; i < intervalParts; i++) {
                int timeRemaining = totalTimeSeconds * i / intervalParts;
                progressTimes.add(timeRemaining);
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            // Default: 1/3 and 2/3 of the time
            int totalTimeSeconds = activeTournament.timeToEnd * 60;
            progressTimes.add(totalTimeSeconds * 2 / 3); // 2/3 remaining
            progressTimes.add(totalTimeSeconds / 3);     // 1/3 remaining
        }
        
        return progressTimes;
    }
    
    /**
     * Sends every line of Messages.<type> to each online player, filling in the top three names
     * and the player's own rank. [EndEvent] here is the full configured length, not the time left;
     * an empty or missing list sends nothing.
     */
    private void sendTournamentMessages(String messageType) {
        List<String> messages = activeTournament.getMessages(messageType);
        if (messages == null || messages.isEmpty()) return;
        
        // Ranked once before the loop; a place nobody holds shows N/A.
        List<PlayerTournamentData> topPlayers = getTopPlayers(3);
        
        for (Player player : Bukkit.getOnlinePlayers()) {
            PlayerTournamentData playerStats = playerData.get(player.getUniqueId());
            int playerPosition = getPlayerPosition(player.getUniqueId());
            
            for (String message : messages) {
                String processedMessage = "(!NOPREFIX!)" + message
                    .replace("[EndEvent]", String.valueOf(activeTournament.timeToEnd))
                    .replace("[Player-Name-1]", topPlayers.size() > 0 ? topPlayers.get(0).playerName : "N/A")
                    .replace("[Player-Name-2]", topPlayers.size() > 1 ? topPlayers.get(1).playerName : "N/A")
                    .replace("[Player-Name-3]", topPlayers.size() > 2 ? topPlayers.get(2).playerName : "N/A")
                    .replace("[YourPosition]", playerPosition > 0 ? String.valueOf(playerPosition) : "N/A");
                
                plugin.sendMessage(player, processedMessage);
            }
        }
    }
    
    /**
     * Pays places 1 to Positions in score order, running each line of
     * Positions-Rewards.<place>.rewards as a console command with [PlayerName] replaced. A winner
     * who is offline at the end gets nothing, and places left empty by too few scorers are
     * skipped.
     */
    private void calculateWinners() {
        List<PlayerTournamentData> topPlayers = getTopPlayers(activeTournament.positions);
        
        for (int i = 0; i < Math.min(topPlayers.size(), activeTournament.positions); i++) {
            PlayerTournamentData winner = topPlayers.get(i);
            int position = i + 1;
            
            List<String> rewards = activeTournament.getPositionRewards(position);
            if (rewards != null) {
                Player player = Bukkit.getPlayer(winner.playerId);
                if (player != null) {
                    for (String reward : rewards) {
                        String command = reward.replace("[PlayerName]", player.getName());
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
                    }
                }
            }
        }
    }
    
    /**
     * Runs the participation commands for each online player whose score in the tournament's type
     * is above zero, winners included, and only when the event enables them.
     */
    private void giveParticipationRewards() {
        if (!activeTournament.participationRewardEnabled) return;
        
        List<String> rewards = activeTournament.participationRewards;
        if (rewards == null || rewards.isEmpty()) return;
        
        for (UUID playerId : playerData.keySet()) {
            Player player = Bukkit.getPlayer(playerId);
            if (player != null) {
                // Check if player participated (has any score)
                PlayerTournamentData data = playerData.get(playerId);
                if (data != null && data.getScore(activeTournament.type, activeTournament.value) > 0) {
                    for (String reward : rewards) {
                        String command = reward.replace("[PlayerName]", player.getName());
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
                    }
                }
            }
        }
    }
    
    /**
     * Players with a positive score, highest first, at most count of them. Equal scores keep the
     * map's iteration order, which ConcurrentHashMap does not fix.
     */
    private List<PlayerTournamentData> getTopPlayers(int count) {
        if (activeTournament == null) return new ArrayList<>();
        
        return playerData.values().stream()
            .filter(data -> data.getScore(activeTournament.type, activeTournament.value) > 0)
            .sorted((a, b) -> Double.compare(
                b.getScore(activeTournament.type, activeTournament.value),
                a.getScore(activeTournament.type, activeTournament.value)
            ))
            .limit(count)
            .collect(Collectors.toList());
    }
    
    /**
     * 1-based rank among positive scorers, found by the same ordering as getTopPlayers; -1 when no
     * tournament runs or the player has no positive score. Example: scores 10, 7 and 4 give the
     * player with 7 position 2.
     */
    private int getPlayerPosition(UUID playerId) {
        if (activeTournament == null) return -1;
        
        PlayerTournamentData playerStats = playerData.get(playerId);
        if (playerStats == null || playerStats.getScore(activeTournament.type, activeTournament.value) <= 0) {
            return -1;
        }
        
        List<PlayerTournamentData> sortedPlayers = playerData.values().stream()
            .filter(data -> data.getScore(activeTournament.type, activeTournament.value) > 0)
            .sorted((a, b) -> Double.compare(
                b.getScore(activeTournament.type, activeTournament.value),
                a.getScore(activeTournament.type, activeTournament.value)
            ))
            .collect(Collectors.toList());
        
        for (int i = 0; i < sortedPlayers.size(); i++) {
            if (sortedPlayers.get(i).playerId.equals(playerId)) {
                return i + 1;
            }
        }
        
        return -1;
    }
    
    /**
     * Counts one job action: its type must equal the tournament's type, and a non-empty Value must
     * match the action's value ignoring case, so Value X accepts x, while an empty Value accepts
     * any.
     */
    public void onJobAction(Player player, TournamentType actionType, String value, int amount) {
        if (activeTournament == null) return;
        
        if (activeTournament.type != actionType) return;
        
        // Check if the value matches (if specified)
        if (activeTournament.value != null && !activeTournament.value.isEmpty() && 
            !activeTournament.value.equalsIgnoreCase(value)) {
            return;
        }
        
        // Add to player's score
        PlayerTournamentData data = playerData.computeIfAbsent(player.getUniqueId(), 
            k -> new PlayerTournamentData(player.getUniqueId(), player.getName()));
        
        // Adds amount to the one counter the type selects; getScore reads that same counter back.
        switch (actionType) {
            case MOSTMINED -> data.blocksMined += amount;
            case MOSTPLACED -> data.blocksPlaced += amount;
            case MOSTKILLED -> data.mobsKilled += amount;
            case MOSTCAUGHT -> data.itemsCaught += amount;
            case MOSTENCHANTED -> data.itemsEnchanted += amount;
            case MOSTXPGAINED -> data.xpGained += amount;
            case MOSTMONEYEARNED -> data.moneyEarned += amount;
        }
        
        // Add player to boss bar if not already there
        if (tournamentBossBar != null && !tournamentBossBar.getPlayers().contains(player)) {
            tournamentBossBar.addPlayer(player);
        }
    }
    
    public boolean isTournamentActive() {
        return activeTournament != null;
    }
    
    public List<String> getAvailableTournamentIds() {
        List<String> ids = new ArrayList<>();
        ConfigurationSection eventsSection = tournamentConfig.getConfigurationSection("MrUltimateJobs.Events");
        if (eventsSection != null) {
            Set<String> eventKeys = eventsSection.getKeys(false);
            ids.addAll(eventKeys);
        }
        return ids;
    }
    
    public Tournament getActiveTournament() {
        return activeTournament;
    }
    
    /**
     * Stops both tasks and hides the bar but leaves activeTournament and active-tournament.yml in
     * place: nothing is paid out, and the next startup resumes the countdown with scores starting
     * again from zero.
     */
    public void shutdown() {
        if (tournamentTask != null) {
            tournamentTask.cancel();
        }
        if (autoStartTask != null) {
            autoStartTask.cancel();
        }
        if (tournamentBossBar != null) {
            tournamentBossBar.removeAll();
            tournamentBossBar = null;
        }
    }
    
    /**
     * Each constant selects one counter of PlayerTournamentData, in onJobAction and in getScore
     * alike.
     */
    public enum TournamentType {
        MOSTMINED, MOSTPLACED, MOSTKILLED, MOSTCAUGHT, MOSTENCHANTED, MOSTXPGAINED, MOSTMONEYEARNED
    }
    
    /**
     * Settings of one event, read once from its section with defaults for missing keys; messages
     * and rewards are read later from the kept section.
     */
    public static class Tournament {
        public final int id;
        public final TournamentType type;
        public final String value;
        public final int positions;
        public final int timeToEnd;
        public final boolean bossbarEnabled;
        public final String bossbarType;
        public final String bossbarColor;
        public final String bossbarMessage;
        public final boolean participationRewardEnabled;
        public final List<String> participationRewards;
        
        private final ConfigurationSection config;
        
        public Tournament(int id, ConfigurationSection config) {
            this.id = id;
            this.config = config;
            
            // Type must name a TournamentType constant in any case, MOSTMINED when absent; an
            // unknown name makes valueOf throw IllegalArgumentException.
            this.type = TournamentType.valueOf(config.getString("Type", "MOSTMINED").toUpperCase());
            this.value = config.getString("Value", "");
            // Positions is how many places get paid; Time-to-End is the length in minutes.
            this.positions = config.getInt("Positions", 3);
            this.timeToEnd = config.getInt("Time-to-End", 15);
            
            ConfigurationSection bossbarConfig = config.getConfigurationSection("Bossbar");
            // Without a Bossbar section there is no bar; with one, the bar is on unless Enabled is
            // false.
            this.bossbarEnabled = bossbarConfig != null && bossbarConfig.getBoolean("Enabled", true);
            this.bossbarType = bossbarConfig != null ? bossbarConfig.getString("Type", "PROGRESS") : "PROGRESS";
            this.bossbarColor = bossbarConfig != null ? bossbarConfig.getString("Color", "PINK") : "PINK";
            this.bossbarMessage = bossbarConfig != null ? bossbarConfig.getString("Message", "") : "";
            
            ConfigurationSection participationConfig = config.getConfigurationSection("Participation-Reward");
            // Participation rewards are off unless enabled, and their commands sit under the
            // lowercase key rewards.
            this.participationRewardEnabled = participationConfig != null && participationConfig.getBoolean("Enabled", false);
            this.participationRewards = participationConfig != null ? participationConfig.getStringList("rewards") : new ArrayList<>();
        }
        
        /**
         * The manager passes Start, Progress or End, so this reads Messages.Start and so on.
         */
        public List<String> getMessages(String messageType) {
            return config.getStringList("Messages." + messageType);
        }
        
        /**
         * Places are 1-based, so the winner's commands sit at Positions-Rewards.1.rewards.
         */
        public List<String> getPositionRewards(int position) {
            return config.getStringList("Positions-Rewards." + position + ".rewards");
        }
    }
    
    /**
     * Running counters of one player, kept as doubles, which hold both onJobAction's whole amounts
     * and addScore's fractional XP or money.
     */
    public static class PlayerTournamentData {
        public final UUID playerId;
        public final String playerName;
        public double blocksMined = 0;
        public double blocksPlaced = 0;
        public double mobsKilled = 0;
        public double itemsCaught = 0;
        public double itemsEnchanted = 0;
        public double xpGained = 0;
        public double moneyEarned = 0;
        
        public PlayerTournamentData(UUID playerId, String playerName) {
            this.playerId = playerId;
            this.playerName = playerName;
        }
        
        /**
         * Returns the one counter the type picks, the same one onJobAction and addScore add to.
         */
        public double getScore(TournamentType type, String value) {
            return switch (type) {
                case MOSTMINED -> blocksMined;
                case MOSTPLACED -> blocksPlaced;
                case MOSTKILLED -> mobsKilled;
                case MOSTCAUGHT -> itemsCaught;
                case MOSTENCHANTED -> itemsEnchanted;
                case MOSTXPGAINED -> xpGained;
                case MOSTMONEYEARNED -> moneyEarned;
            };
        }
    }
    
    /**
     * Only an XP or money tournament of the score's kind counts it; any other type still creates
     * an entry with zero and adds the player to the bar.
     */
    public void addScore(Player player, double score, TournamentType kind) {
        if (activeTournament == null) return;
        
        // Only XP and money tournaments take a raw score
        PlayerTournamentData data = playerData.computeIfAbsent(player.getUniqueId(), 
            k -> new PlayerTournamentData(player.getUniqueId(), player.getName()));
        
        // During an XP tournament, kind MOSTXPGAINED with score 2.5 raises xpGained by 2.5; any
        // other pairing leaves every counter as it was.
        if (activeTournament.type == kind) switch (kind) {
            case MOSTXPGAINED -> data.xpGained += score;
            case MOSTMONEYEARNED -> data.moneyEarned += score;
            default -> {
            }
        }
        
        // Add player to boss bar if not already there
        if (tournamentBossBar != null && !tournamentBossBar.getPlayers().contains(player)) {
            tournamentBossBar.addPlayer(player);
        }
    }
}
